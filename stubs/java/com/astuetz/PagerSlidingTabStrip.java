// Stand-in for astuetz's PagerSlidingTabStrip (with the destroy() of the app's customised copy): a scrolling row
// of one text tab per page title; a tap selects its page and the current page's tab is shown bold and coloured.
package com.astuetz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabs;
    private ViewPager mPager;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        addView(mTabs);
    }

    /**
     * Tabs are built once from the adapter, and no underline indicator is drawn, unlike the
     * library's strip, which draws one. A pager without an adapter fails here with a
     * NullPointerException, where the library throws IllegalStateException. The listener is added
     * beside any others instead of replacing the pager's listener as the library does.
     */
    public void setViewPager(ViewPager pager) {
        destroy();
        mPager = pager;
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabs.addView(tab);
        }
        pager.addOnPageChangeListener(mPageListener);
        select(pager.getCurrentItem());
    }

    public void destroy() {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
            mPager = null;
        }
        mTabs.removeAllViews();
    }

    private void select(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            tab.setTextColor(i == position ? 0xFFFE8BA8 : Color.GRAY);
        }
        View current = mTabs.getChildAt(position);
        if (current != null) {
            smoothScrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
        }
    }
}
