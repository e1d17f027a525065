// Stand-in for the support library's ViewPager (android.support.v4.view.ViewPager): shows one adapter page at a time, keeps the pages within the offscreen limit instantiated, pages on a horizontal swipe.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ViewPager extends ViewGroup {
    private bf adapter;
    private int currentItem;
    private int offscreenPageLimit = 1;
    // instantiated pages: position -> object returned by the adapter
    private final TreeMap<Integer, Object> pages = new TreeMap<Integer, Object>();
    private final List<cr> listeners = new ArrayList<cr>();
    private cr listener;
    private final int touchSlop;
    private final int minimumFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private boolean dragging;
    // as the support ViewPager: no pages are made before its first layout
    private boolean firstLayout = true;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(bf adapter) {
        if (this.adapter != null) {
            this.adapter.pager = null;
            for (Map.Entry<Integer, Object> page : this.pages.entrySet()) {
                if (page.getValue() != null) {
                    this.adapter.a(this, page.getKey(), page.getValue());
                }
            }
            this.adapter.finishUpdate(this);
            this.pages.clear();
        }
        this.adapter = adapter;
        this.currentItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.pager = this;
            populate();
        }
    }

    public bf getAdapter() {
        return this.adapter;
    }

    public void setCurrentItem(int item) {
        a(item, true);
    }

    /** setCurrentItem(item, smoothScroll); the page is shown at once either way. */
    public void a(int item, boolean smoothScroll) {
        if (this.adapter == null || this.adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, this.adapter.getCount() - 1));
        boolean changed = item != this.currentItem;
        this.currentItem = item;
        populate();
        scrollTo(item * getWidth(), 0);
        if (changed) {
            // Added listeners hear the change before the one from setOnPageChangeListener; the
            // support ViewPager calls that one first.
            for (cr l : new ArrayList<cr>(this.listeners)) {
                l.a(item);
            }
            if (this.listener != null) {
                this.listener.a(item);
            }
        }
    }

    public int getCurrentItem() {
        return this.currentItem;
    }

    public void a(cr listener) {
        this.listeners.add(listener);
    }

    public void setOnPageChangeListener(cr listener) {
        this.listener = listener;
    }

    public void setOffscreenPageLimit(int limit) {
        this.offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    /** bf.d(): pages keep their positions; pages past the new count go, missing ones are made. */
    void dataSetChanged() {
        // The support ViewPager asks the adapter's getItemPosition for each page and moves or
        // destroys pages by the answer; this stub never asks.
        int count = this.adapter.getCount();
        if (this.currentItem >= count) {
            this.currentItem = Math.max(0, count - 1);
        }
        populate();
        scrollTo(this.currentItem * getWidth(), 0);
    }

    private void populate() {
        if (this.adapter == null) {
            return;
        }
        if (this.firstLayout) {
            requestLayout();
            return;
        }
        // Unlike the support ViewPager, no startUpdate call opens this batch; bf has none, so
        // finishUpdate alone ends it.
        int count = this.adapter.getCount();
        int first = Math.max(0, this.currentItem - this.offscreenPageLimit);
        int last = Math.min(count - 1, this.currentItem + this.offscreenPageLimit);
        for (Iterator<Map.Entry<Integer, Object>> it = this.pages.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Integer, Object> page = it.next();
            if (page.getKey() < first || page.getKey() > last) {
                if (page.getValue() != null) {
                    this.adapter.a(this, page.getKey(), page.getValue());
                }
                it.remove();
            }
        }
        for (int position = first; position <= last; position++) {
            if (!this.pages.containsKey(position)) {
                this.pages.put(position, this.adapter.a(this, position));
            }
        }
        if (count > 0) {
            this.adapter.setPrimaryItem(this, this.currentItem, this.pages.get(this.currentItem));
        }
        this.adapter.finishUpdate(this);
        requestLayout();
    }

    private int positionOf(View child) {
        for (Map.Entry<Integer, Object> page : this.pages.entrySet()) {
            if (page.getValue() != null && this.adapter.a(child, page.getValue())) {
                return page.getKey();
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        if (this.firstLayout) {
            this.firstLayout = false;
            populate();
        }
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = this.adapter == null ? -1 : positionOf(child);
            if (position < 0) {
                // a page whose removal is still pending
                child.layout(0, 0, 0, 0);
            } else {
                // Each page takes the full width and height and padding is ignored; the support
                // ViewPager subtracts its padding and applies the adapter's page width.
                child.layout(position * width, 0, position * width + width, height);
            }
        }
        if (!this.dragging) {
            scrollTo(this.currentItem * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                this.dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - this.downX);
                // The support ViewPager starts this drag only when the horizontal travel is more
                // than twice the vertical; here it need only be larger.
                if (dx > this.touchSlop && dx > Math.abs(event.getY() - this.downY)) {
                    startDrag();
                }
                break;
            default:
                break;
        }
        return this.dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.adapter == null || this.adapter.getCount() == 0) {
            return false;
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        int width = getWidth();
        float dx = event.getX() - this.downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                this.dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.dragging && Math.abs(dx) > this.touchSlop) {
                    startDrag();
                }
                if (this.dragging) {
                    int x = this.currentItem * width - (int) dx;
                    scrollTo(Math.max(0, Math.min(x, (this.adapter.getCount() - 1) * width)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = this.currentItem;
                if (this.dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    this.velocityTracker.computeCurrentVelocity(1000);
                    float velocity = this.velocityTracker.getXVelocity();
                    // The support ViewPager's fling needs 400 dp per second and 25 dp of travel,
                    // scaled by density; this stub uses the system minimum fling velocity and any
                    // travel.
                    if (dx < -width / 3 || velocity < -this.minimumFlingVelocity && dx < 0) {
                        target++;
                    } else if (dx > width / 3 || velocity > this.minimumFlingVelocity && dx > 0) {
                        target--;
                    }
                }
                this.dragging = false;
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                a(target, true);
                scrollTo(this.currentItem * width, 0);
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag() {
        this.dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
