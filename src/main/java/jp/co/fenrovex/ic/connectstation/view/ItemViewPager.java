/*
 * ViewPager whose swiping can be switched off: while pagingEnabled is false both touch hooks
 * return false without calling the ViewPager logic, so the pager neither intercepts nor consumes
 * touches and stays on its current page until paging is enabled again.
 */
package jp.co.fenrovex.ic.connectstation.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ItemViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public ItemViewPager(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) 
        {
            return super.onInterceptTouchEvent(event);
        }
        
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) 
        {
            return super.onTouchEvent(event);
        }

        return false;
    }
    
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
