/*
 * Callback fired when a WheelView's value moves from oldValue to newValue.
 */
package extras.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
