package radio.chile.chilenas.Wheel;

/**
 * Hears when the user starts scrolling a wheel and when the wheel settles on an item.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
