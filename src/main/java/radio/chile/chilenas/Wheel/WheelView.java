/*
 * Wraps NumberPicker in a wheel-style API. The adapter's items become the picker's displayed
 * strings, the current item is the picker value, and scroll states are forwarded to an
 * OnWheelScrollListener.
 */
package radio.chile.chilenas.Wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Vertical picker of its adapter's items, on the framework's NumberPicker.
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        String[] texts = new String[adapter.getItemsCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = adapter.getItemText(i);
        }
        // Clearing the old strings first lets the new bounds be set even when the old array is
        // shorter than the new range, which NumberPicker would otherwise refuse.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void addScrollingListener(final OnWheelScrollListener listener) {
        // Replaces any earlier scroll listener, so only the last one added is called.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                // Every non-idle state (touch scroll or fling) reports a start, so a drag that
                // turns into a fling reports it twice before the one finish.
                if (scrollState == SCROLL_STATE_IDLE) {
                    listener.onScrollingFinished(WheelView.this);
                } else {
                    listener.onScrollingStarted(WheelView.this);
                }
            }
        });
    }
}
