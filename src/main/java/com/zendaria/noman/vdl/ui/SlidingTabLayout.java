/*
 * setViewPager reads the pager's adapter at once, so the adapter must be set first. It fills the
 * inner TabStrip with one TextView per page and wires each tab's click to the matching page. It
 * then listens for page changes. Each change stores the index in TabStrip.selected, redraws the
 * strip and scrolls that tab toward the centre. TabStrip.onDraw reads that index and the shared
 * indicatorColors to paint the underline.
 */
package com.zendaria.noman.vdl.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of a ViewPager and titled by its adapter. The tab of the
 * selected page is underlined in the indicator colour and scrolled into view; tapping a tab opens
 * its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Colours cycle by tab index in onDraw; with one colour every tab uses it.
     */
    private int[] indicatorColors = {0xFF33B5E5};

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, so a few short tabs still fill the
        // row.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Tab index i uses colors[i % colors.length]; with two colours, tab 3 uses colors[1].
     */
    public void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // 16 dp in pixels; at density 2.0 this is 32 px of padding on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Seeds the underline with the current page, since onPageSelected fires only on later
        // changes.
        tabStrip.selected = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabStrip.selected = position;
                tabStrip.invalidate();
                View tab = tabStrip.getChildAt(position);
                if (tab != null) {
                    // Scroll x that centres the tab: a 400 px wide view and a 100 px tab whose
                    // left edge is at 500 give 350; negative values are clamped to the start.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    /**
     * Holds the tabs and draws the bar under the selected one.
     */
    private class TabStrip extends LinearLayout {
        int selected;
        private Paint paint = new Paint();
        /**
         * 3 dp in pixels, the height of the underline.
         */
        private int thickness = (int) (3 * getResources().getDisplayMetrics().density);

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default, so without this the underline would never be
            // drawn.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            if (tab != null) {
                paint.setColor(indicatorColors[selected % indicatorColors.length]);
                // Spans the tab's left to right edge across the bottom thickness pixels of the
                // strip.
                canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), paint);
            }
        }
    }
}
