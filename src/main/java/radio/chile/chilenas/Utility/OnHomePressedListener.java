/*
 * Callback contract for a home key press, with separate short-press and long-press events.
 */
package radio.chile.chilenas.Utility;

public interface OnHomePressedListener  {

    public void onHomePressed();
    public void onHomeLongPressed();
}
