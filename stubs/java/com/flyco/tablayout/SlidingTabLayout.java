/** Replacement for FlycoTabLayout's SlidingTabLayout: a scrollable row of text tabs bound to a
 *  ViewPager, titled from its adapter, with the selected tab coloured and underlined. */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Colours, text size, padding and underline size are fixed here. Flyco reads them from its tl_
     * XML attributes, which this stub passes only to the superclass and never reads.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#FF4081");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager viewPager;
    private int currentTab;

    /**
     * Only page selection is followed, so the underline jumps to the new tab instead of sliding
     * with the swipe as it does in Flyco.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    /** Binds the strip to the pager and builds one tab per page. */
    public void setViewPager(ViewPager vp) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = vp;
        viewPager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's current pages and titles. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // A pager without an adapter yields no tabs here, where Flyco's setViewPager throws
        // IllegalStateException for a null pager or adapter.
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            tabsContainer.addView(createTab(i, title == null ? "" : title),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        selectTab(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    private TextView createTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(dp(12), 0, dp(12), 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        return tab;
    }

    private void selectTab(int position) {
        currentTab = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        final View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so the selected tab sits in the middle once it has been laid out.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab != null) {
            // Underline beneath the selected tab; the canvas is already in scrolled coordinates.
            int bottom = getHeight();
            canvas.drawRect(tab.getLeft() + dp(8), bottom - indicatorHeight,
                    tab.getRight() - dp(8), bottom, indicatorPaint);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
