/*
 * A vertical picker with three slots. The middle slot shows the current item, framed in
 * dispatchDraw; the other slots show its neighbours or blanks. rebuildItems lays the slots out
 * again on every change of adapter, data or current item, reusing the old child views. The wheel
 * takes all touches itself: a drag past the touch slop moves the current item one step per item
 * height, between scrolling-started and scrolling-finished calls, while a short touch reports the
 * tapped index. setCurrentItem is the only method that calls the changing listeners.
 */
package extras.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import extras.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: shows the adapter's items around the current one, which is framed. A
 * drag moves the current item one step for each item height; a tap on an item reports its index.
 */
public class WheelView extends LinearLayout {
	/**
	 * Odd, so one slot sits in the middle: index VISIBLE_ITEMS / 2, here 1.
	 */
	private static final int VISIBLE_ITEMS = 3;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

	private final Paint framePaint = new Paint();
	/**
	 * Distance in pixels the finger must move from the down point before a touch counts as a drag.
	 */
	private final int touchSlop;
	/**
	 * downY is where the touch started, lastY is the previous event's position, and scrolled is
	 * drag distance not yet turned into whole steps.
	 */
	private float downY, lastY, scrolled;
	private boolean isScrollingPerformed;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		framePaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
		framePaint.setStyle(Paint.Style.STROKE);
		// A stroke of 3 dp, turned into pixels by the screen density.
		framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Moves the observer from the old adapter to the new one, so only the adapter on show can
	 * trigger a rebuild.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the index, kept within the adapter's items, and tells the changing listeners. */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// With 2 items, 5 becomes 1 and -3 becomes 0. With no items, the clamp gives 0 and the
		// method returns without a change.
		index = Math.max(0, Math.min(index, count - 1));
		// Setting the index already shown does nothing, so listeners hear only real changes.
		if (count == 0 || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuildItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/** Lays out the item views around the current item, reusing the views already shown. */
	private void rebuildItems() {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// When the data shrinks, the current item drops to the last item without calling the
		// changing listeners: index 4 becomes 1 with 2 items, and 0 with none.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		List<View> old = new ArrayList<>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		// The old children are kept in the list so the adapter can refill them, as convertView, in
		// the same slots.
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		for (int slot = 0; slot < VISIBLE_ITEMS; slot++) {
			int index = firstIndex() + slot;
			View convertView = slot < old.size() ? old.get(slot) : null;
			// A slot before the first item or after the last gets a blank item; with the current
			// item at 0, the top slot is blank.
			View item = index >= 0 && index < count ? viewAdapter.getItem(index, convertView, this)
					: viewAdapter.getEmptyItem(convertView, this);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight()));
		}
	}

	private int firstIndex() {
		return currentItem - VISIBLE_ITEMS / 2;
	}

	private int itemHeight() {
		// 40 dp in pixels, for example 80 at density 2.
		return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View current = getChildAt(VISIBLE_ITEMS / 2);
		if (current != null) {
			canvas.drawRect(current.getLeft(), current.getTop(), current.getRight(), current.getBottom(), framePaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Claiming every touch keeps it from the item views, so onTouchEvent handles all drags and
		// taps.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			lastY = y;
			scrolled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrollingPerformed && Math.abs(y - downY) > touchSlop) {
				isScrollingPerformed = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (isScrollingPerformed) {
				// Moving the finger up brings the later items to the middle.
				scrolled += lastY - y;
				// Truncation toward zero leaves the remainder in scrolled. At 80 pixels per item,
				// 170 pixels upward gives two steps forward with 10 left over, and 170 downward
				// gives two steps back.
				int steps = (int) (scrolled / itemHeight());
				if (steps != 0) {
					scrolled -= steps * itemHeight();
					// setCurrentItem clamps at the ends, so further dragging there is used up
					// without moving the wheel.
					setCurrentItem(currentItem + steps);
				}
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The slot comes from the touch height, assuming the first slot starts at the top.
				// With the current item 0 and 80-pixel items, a tap at y 80 to 159 gives -1 + 1 =
				// 0, and a tap on the blank top slot gives -1, which is ignored. A cancel without
				// a drag reports nothing.
				int index = firstIndex() + (int) (y / itemHeight());
				if (index >= 0 && index < viewAdapter.getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			break;
		}
		return true;
	}
}
