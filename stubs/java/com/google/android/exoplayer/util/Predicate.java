// Stand-in for ExoPlayer r1's Predicate (a player engine's filter type): a yes/no test.
package com.google.android.exoplayer.util;

public interface Predicate<T> {

    boolean evaluate(T input);
}
