/*
 * Callbacks raised by the preview screens: a local image chosen, a content file chosen along with
 * its cached path, or a plain tap.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import jp.co.fenrovex.ic.connectstation.ContentItem;
import jp.co.fenrovex.ic.connectstation.MediaItem;

public interface PreviewListener {

    void onImageSelected(MediaItem mediaitem);

    void onFileSelected(ContentItem contentitem, String path);

    void onScreenTapped();
}
