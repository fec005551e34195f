/*
 * A ViewPager that asks its parent to stop intercepting on every touch event it receives, so
 * horizontal drags reach the pager rather than an enclosing scroller.
 */
package com.elronor.baocms.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在ScrollView中的ViewPager，横向滑动不被父控件拦截
 */
public class ViewPagerForViewPager extends ViewPager {

    public ViewPagerForViewPager(Context context) {
        super(context);
    }

    public ViewPagerForViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This is repeated on each event because the parent clears the request at the start of
        // every new gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
