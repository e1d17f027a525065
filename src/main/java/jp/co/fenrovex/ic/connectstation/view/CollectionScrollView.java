package jp.co.fenrovex.ic.connectstation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView around a CollectionView. The CollectionView builds only the cells that meet its
 * visible band, so they are laid out again whenever the scroll position changes.
 */
public class CollectionScrollView extends ScrollView {

    public CollectionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(0);
        if (child instanceof CollectionView) {
            ((CollectionView) child).layoutVisibleItems();
        }
    }
}
