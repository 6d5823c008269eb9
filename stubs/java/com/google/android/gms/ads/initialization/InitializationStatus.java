// Stand-in for Google Mobile Ads' InitializationStatus (an ad service's start-up report): reports nothing.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
