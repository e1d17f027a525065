// Stand-in for the support library's fragment pager adapter (android.support.v4.a.at): pages are fragments added to / removed from the pager through its fragment manager.
package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.bf;
import android.view.View;
import android.view.ViewGroup;

public abstract class at extends bf {
    private final ag manager;
    private au transaction;

    public at(FragmentManager manager) {
        this.manager = (ag) manager;
    }

    public Fragment getItem(int position) {
        return a(position);
    }

    public u a(int position) {
        return null;
    }

    @Override
    public Object a(ViewGroup container, int position) {
        u fragment = (u) getItem(position);
        if (fragment != null) {
            if (this.transaction == null) {
                this.transaction = this.manager.a();
            }
            this.transaction.a(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        if (this.transaction == null) {
            this.transaction = this.manager.a();
        }
        this.transaction.a((u) object);
    }

    @Override
    public boolean a(View view, Object object) {
        return ((u) object).w() == view;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (this.transaction != null) {
            // The pages are in place when the update ends, as the support library's adapter has them.
            this.transaction.commitNowAllowingStateLoss();
            this.transaction = null;
        }
    }
}
