/*
 * Callback reporting which item index of a WheelView was clicked.
 */
package extras.widget;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
