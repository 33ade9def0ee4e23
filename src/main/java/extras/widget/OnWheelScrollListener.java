/*
 * Callback pair fired at the start and end of WheelView scrolling.
 */
package extras.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
