/*
 * Reacts to a new page being selected in the preview pager. It stores the index as the owner's
 * current page, then refreshes the title and items. If the pager's touch fragment is still
 * available, it also resets that fragment's preview view.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.support.v4.view.cr;

final class PageChangeListener implements cr {

    final PreviewPageFragment owner;

    PageChangeListener(PreviewPageFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void a(int position) {
        this.owner.currentPage = position;
        this.owner.updateTitle(position);
        this.owner.reloadItems();
        if (this.owner.pager != null) {
            PreviewPager pager = this.owner.pager;
            if (pager.touchFragment != null) {
                PreviewFragment fragment = (PreviewFragment) pager.touchFragment.get();
                if (fragment != null) {
                    fragment.resetPreviewView();
                }
            }
        }
    }
}
