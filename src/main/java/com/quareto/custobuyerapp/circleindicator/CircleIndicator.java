/*
 * setViewPager binds the indicator to one pager at a time. It drops the page listener and data
 * observer of any earlier pager, registers both on the new one, then builds the dots. createDots
 * rebuilds every dot from the adapter's count whenever the adapter reports a change.
 * onPageSelected only recolors the existing dots through markCurrent. Each dot is a plain View,
 * and markCurrent recolors its GradientDrawable background.
 */
package com.quareto.custobuyerapp.circleindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled dark. It follows
 * page changes and changes of the adapter's page count.
 */
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Opaque ARGB colors: dark grey for the current page and light grey for the rest.
     */
    private static final int SELECTED_COLOR = 0xFF333333;
    private static final int UNSELECTED_COLOR = 0xFFBBBBBB;

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;

    /**
     * Kept in a field so the same instance can be unregistered when another pager is bound.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            createDots();
        }
    };

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows a dot per page of viewPager's current adapter. Call it after setAdapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager and adapter first stops their page changes and count
        // changes from redrawing these dots.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mViewPager = viewPager;
        // The adapter is read only here, so an adapter set on the pager afterwards is not
        // observed.
        mAdapter = viewPager.getAdapter();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        viewPager.addOnPageChangeListener(this);
        createDots();
    }

    private void createDots() {
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // 8 dp in pixels. At density 2.0 a dot is 16 px wide with 8 px margins on each side, which
        // leaves 16 px between neighbouring dots.
        int size = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            dot.setBackground(circle);
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(dot, params);
        }
        // Colors are set only in markCurrent, so it runs right after the dots are built.
        markCurrent(mViewPager == null ? 0 : mViewPager.getCurrentItem());
    }

    private void markCurrent(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because createDots gives every child a GradientDrawable background. A
            // position outside the dot range leaves every dot unselected.
            GradientDrawable circle = (GradientDrawable) getChildAt(i).getBackground();
            circle.setColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        markCurrent(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
