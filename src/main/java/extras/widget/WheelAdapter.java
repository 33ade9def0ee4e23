/*
 * Supplies a wheel's items as strings, with item count and maximum length.
 */
package extras.widget;

public interface WheelAdapter {

	String getItem(int index);

	int getItemsCount();

	int getMaximumLength();
}
