// Stand-in for the support library's PagerAdapter (android.support.v4.view.bf), which has no framework twin; ViewPager drives it.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class bf {
    ViewPager pager;

    public abstract boolean a(View view, Object object);

    public int c() {
        return 0;
    }

    /**
     * Abstract in the support PagerAdapter; here it gives c(), 0 by default.
     */
    public int getCount() {
        return c();
    }

    public abstract Object a(ViewGroup container, int position);

    public abstract void a(ViewGroup container, int position, Object object);

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    public final void d() {
        if (this.pager != null) {
            this.pager.dataSetChanged();
        }
    }
}
