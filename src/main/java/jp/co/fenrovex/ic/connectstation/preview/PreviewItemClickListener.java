/*
 * Turns a tap on the current preview into a selection callback. When the owner has no album, the
 * current page's local media item goes to onImageSelected. Otherwise its content item goes to
 * onFileSelected, together with the cached path looked up by the key built from the info and page
 * index.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.view.View;

import jp.co.fenrovex.ic.connectstation.ContentItem;
import jp.co.fenrovex.ic.connectstation.MediaItem;

final class PreviewItemClickListener implements View.OnClickListener {

    final PreviewPageFragment owner;

    PreviewItemClickListener(PreviewPageFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        MediaItem localItem = null;
        String path = null;
        PreviewInfo info;
        ContentItem item;
        if (this.owner.hasNoAlbum()) {
            // A negative currentPage or a null list means no page is shown, so localItem stays
            // null and nothing is reported.
            if (this.owner.currentPage >= 0 && this.owner.previewList != null) {
                // The entry at currentPage is dereferenced without a null check, so the list must
                // hold a PreviewInfo at that index.
                localItem = ((PreviewInfo) this.owner.previewList.get(this.owner.currentPage)).getLocalItem();
            }
            if (this.owner.listener != null && localItem != null) {
                this.owner.listener.onImageSelected(localItem);
            }
        } else {
            item = null;
            if (this.owner.currentPage >= 0 && this.owner.previewList != null) {
                info = (PreviewInfo) this.owner.previewList.get(this.owner.currentPage);
                item = info.getItem();
                String entry = PreviewCacheManager.buildCacheKey(info, this.owner.currentPage);
                path = PreviewCacheManager.getInstance().getCachedPath(entry);
            }
            // A callback is made only when both a listener and a content item exist.
            if (this.owner.listener != null && item != null) {
                this.owner.listener.onFileSelected(item, path);
            }
        }
    }
}
