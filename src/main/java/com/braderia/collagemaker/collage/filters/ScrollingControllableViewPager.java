/*
 * A ViewPager whose touch paging can be switched off. setCurrentItem still changes pages from
 * code.
 */
package com.braderia.collagemaker.collage.filters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ScrollingControllableViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public ScrollingControllableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is disabled, the && short circuit skips ViewPager's handling. No touch is
        // then intercepted or consumed, and a drag does not move pages.
        return this.pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
