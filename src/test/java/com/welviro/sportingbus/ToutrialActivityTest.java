package com.welviro.sportingbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToutrialActivityTest {

    @Test
    public void nextAndPreviousWalkTheSixPagesAndHideAtTheEnds() {
        ToutrialActivity activity = Robolectric.buildActivity(ToutrialActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        View next = activity.findViewById(R.id.nextButton);
        View previous = activity.findViewById(R.id.previousButton);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, previous.getVisibility());

        for (int page = 2; page <= 6; page++) {
            assertEquals("Next shown before page " + page, View.VISIBLE, next.getVisibility());
            next.performClick();
            shadowOf(activity.getMainLooper()).idle();
            assertEquals(page - 1, pager.getCurrentItem());
            assertEquals(View.VISIBLE, previous.getVisibility());
        }
        assertEquals(View.INVISIBLE, next.getVisibility());

        for (int page = 5; page >= 1; page--) {
            previous.performClick();
            shadowOf(activity.getMainLooper()).idle();
            assertEquals(page - 1, pager.getCurrentItem());
            assertEquals(View.VISIBLE, next.getVisibility());
        }
        assertEquals(View.INVISIBLE, previous.getVisibility());
    }

    @Test
    public void closeOnALaterRunOnlyFinishes() {
        ToutrialActivity activity = Robolectric.buildActivity(ToutrialActivity.class).setup().get();
        activity.findViewById(R.id.closeButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
