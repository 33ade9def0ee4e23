package extras.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.TextView;

import extras.widget.adapters.ListWheelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    private WheelView wheel;
    private ListWheelAdapter adapter;
    private final List<String> heard = new ArrayList<>();

    /** Sends a touch gesture: the finger goes down at the first y and up at the last. */
    public static void touch(WheelView wheel, float... ys) {
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, ys[i], 0));
        }
    }

    public static float itemHeight(WheelView wheel) {
        return 40 * wheel.getResources().getDisplayMetrics().density;
    }

    private String shown(int slot) {
        return ((TextView) wheel.getChildAt(slot)).getText().toString();
    }

    @Before
    public void setUp() {
        wheel = new WheelView(RuntimeEnvironment.getApplication());
        adapter = new ListWheelAdapter(RuntimeEnvironment.getApplication());
        adapter.setNames(Arrays.asList("a", "b", "c", "d", "e", "f"));
        wheel.setViewAdapter(adapter);
        wheel.addChangingListener((w, oldValue, newValue) -> heard.add("changed " + oldValue + ">" + newValue));
        wheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView w) {
                heard.add("started");
            }

            public void onScrollingFinished(WheelView w) {
                heard.add("finished");
            }
        });
        wheel.addClickingListener((w, index) -> heard.add("clicked " + index));
    }

    @Test
    public void aDragMovesTheItemAndTellsTheScrollAndChangeListeners() {
        float h = itemHeight(wheel);
        assertEquals("", shown(0));
        assertEquals("a", shown(1));

        touch(wheel, 3 * h, 2 * h, h - 1, h - 1);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("c", shown(1));
        assertEquals(Arrays.asList("started", "changed 0>1", "changed 1>2", "finished"), heard);

        heard.clear();
        touch(wheel, h, 20 * h, 20 * h);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals(Arrays.asList("started", "changed 2>0", "finished"), heard);
    }

    @Test
    public void aTapTellsTheClickListenerWhichItemWasHit() {
        float h = itemHeight(wheel);
        touch(wheel, 2 * h + 2, 2 * h + 2);
        touch(wheel, h / 2, h / 2);
        assertEquals(Arrays.asList("clicked 1"), heard);
        assertEquals(0, wheel.getCurrentItem());
    }

    @Test
    public void newNamesRedrawTheWheelWithinItsItems() {
        wheel.setCurrentItem(5);
        adapter.setNames(Arrays.asList("x", "y"));
        assertEquals(1, wheel.getCurrentItem());
        assertEquals("x", shown(0));
        assertEquals("y", shown(1));
        assertEquals("", shown(2));
    }
}
