/*
 * When an update finishes, refreshes the fragment's info and, if the page fragment's currentPage
 * equals this fragment's position, updates that page's title.
 */
package jp.co.fenrovex.ic.connectstation.preview;

final class PreviewUpdateListener implements DoneListener
{
    final PreviewFragment owner;
    PreviewUpdateListener(PreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onDone()
    {
        new StringBuilder("[").append(owner.previewInfo.key).append("], onUpdated");
        owner.updateInfo();
        // Nothing beyond updateInfo happens when j() or its d() is null or no PreviewPageFragment
        // is found.
        if (owner.j() != null) {
            if (owner.j().d() != null) {
                PreviewPageFragment pageFragment = ImageUtils.findPageFragment(owner.j().d());
                if (pageFragment != null) {
                    int position = owner.position;
                    if (pageFragment.currentPage == position) {
                        pageFragment.updateTitle(position);
                    }
                }
            }
        }
    }
};
