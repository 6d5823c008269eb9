/*
 * Holds the array a WheelView turns into its displayed strings, and gives the count and the text
 * at each position.
 */
package radio.chile.chilenas.Wheel;

import android.content.Context;

/**
 * The items a WheelView shows, one per position.
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItemText(int index) {
        // A null item shows as "null".
        return String.valueOf(items[index]);
    }
}
