/*
 * Runs the tutorial as swipeable pages in a ViewPager, with a circle indicator and next and
 * previous buttons. currentImage holds the 1-based page number and treats 6 as the last page. The
 * scroll listener and the button handlers both update it and use it to hide previous on page 1 and
 * next on page 6. The close button checks the shared firstTimeToutrial flag: on the first run it
 * clears the flag and opens MainActivity, and in every case it finishes the tutorial.
 */
package com.welviro.sportingbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;

import com.viewpagerindicator.CirclePageIndicator;

import extras.SingleToneObjects;
import extras.TestFragmentAdapter;

public class ToutrialActivity extends AppCompatActivity {

    HorizontalScrollView listview;
    ViewPager pager;
    Context context;
    /**
     * 1-based page number. Pages run from 1 to 6, and 6 is handled as the last.
     */
    int currentImage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toutrial);

        context = getApplicationContext();
        getSupportActionBar().hide();

        final ImageButton nextButton = (ImageButton) findViewById(R.id.nextButton);
        final ImageButton previousButton = (ImageButton) findViewById(R.id.previousButton);
        ImageButton closeButton = (ImageButton) findViewById(R.id.closeButton);

        // The tutorial opens on page 1, where there is no earlier page.
        previousButton.setVisibility(View.INVISIBLE);

        //get the pager
        pager = (ViewPager) findViewById(R.id.viewPager);
        //set pager adapter
        pager.setAdapter(new TestFragmentAdapter(getSupportFragmentManager()));

        //bind the indicator to the adapter
        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the zero-based index of the leftmost visible page, so adding 1 gives
                // the page number. For example, settling on index 5 gives 6, which hides next and
                // shows previous.
                currentImage = position + 1;
                if (currentImage == 6) {
                    nextButton.setVisibility(View.INVISIBLE);
                    previousButton.setVisibility(View.VISIBLE);
                } else {
                    if (currentImage == 1) {
                        nextButton.setVisibility(View.VISIBLE);
                        previousButton.setVisibility(View.INVISIBLE);
                    } else if (currentImage != 1 && currentImage != 6)

                    {
                        nextButton.setVisibility(View.VISIBLE);
                        previousButton.setVisibility(View.VISIBLE);
                    }


                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                MoveNext();
                // Clamped at 6, the last page, as in the scroll listener. onPageScrolled
                // normally overwrites this value right after setCurrentItem.
                if (currentImage < 6) {
                    currentImage++;

                }
                if (currentImage == 6) {
                    nextButton.setVisibility(View.INVISIBLE);
                }

                // After moving forward there is always a page behind, so previous is shown.
                previousButton.setVisibility(View.VISIBLE);


            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                MovePrevious();
                // Stops at 1, matching the clamp at 6 in the next handler. The scroll listener
                // normally corrects the value once the pager moves.
                if (currentImage > 1) {
                    currentImage--;

                }
                if (currentImage == 1) {
                    previousButton.setVisibility(View.INVISIBLE);
                }

                nextButton.setVisibility(View.VISIBLE);

            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // context holds the application context, so this cast reaches the same shared
                // object that the other screens use. After the flag is cleared, a later close only
                // finishes this activity.
                SingleToneObjects object = (SingleToneObjects) context;
                if (object.firstTimeToutrial) {
                    object.firstTimeToutrial = false;
                    Intent intent = new Intent(ToutrialActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                // finish runs on both paths. On the first run the tutorial leaves the back stack
                // and MainActivity stays on top.
                finish();

            }
        });


    }

    /**
     * Scrolls listview horizontally by scroll pixels. postDelayed runs the scroll on the view's
     * queue after 100 ms.
     */
    public void autoSmoothScroll(final int scroll) {
        listview.postDelayed(new Runnable() {
            @Override
            public void run() {
                listview.smoothScrollBy(scroll, 0);
            }
        }, 100L);
    }

    public void MoveNext() {
        // ViewPager clamps the index into the adapter's range, so calling this on the last page
        // leaves the pager where it is.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    public void MovePrevious() {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }
}
