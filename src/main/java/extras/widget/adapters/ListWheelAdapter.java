/*
 * Feeds a WheelView from a list of strings, one centred text line per item, and notifies the
 * registered observers when the list is swapped, so the wheel rebuilds. The wheel calls getItem
 * for indexes that exist and getEmptyItem for blank slots. Both reuse a TextView the wheel hands
 * back.
 */
package extras.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of names on a WheelView, one text line an item.
 */
public class ListWheelAdapter implements WheelViewAdapter {
	private final Context context;
	private final DataSetObservable observers = new DataSetObservable();
	private List<String> names = new ArrayList<>();

	public ListWheelAdapter(Context context) {
		this.context = context;
	}

	/** Replaces the names and tells the wheel to redraw. */
	public void setNames(List<String> names) {
		// The caller's list itself is kept, so changing it later changes what the wheel shows at
		// its next rebuild.
		this.names = names;
		observers.notifyChanged();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText(names.get(index));
		return view;
	}

	@Override
	public int getItemsCount() {
		return names.size();
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = textView(convertView);
		view.setText("");
		return view;
	}

	private TextView textView(View convertView) {
		// A view of another type, or null, is replaced by a new centred TextView with 18 sp text.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(18);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}
}
