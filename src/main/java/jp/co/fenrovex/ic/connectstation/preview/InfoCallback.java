/*
 * Receives the result of an existence check for a content item. On a true result it copies the
 * item's data into a PreviewInfo and then notifies a DoneListener.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import jp.co.fenrovex.ic.connectstation.ItemExistsCallback;
import jp.co.fenrovex.ic.connectstation.ContentItem;

final class InfoCallback implements ItemExistsCallback {
    final PreviewInfo info;
    final ContentItem item;
    final DoneListener listener;

    InfoCallback(PreviewInfo info, ContentItem item, DoneListener listener) {
        this.info = info;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void onBooleanResult(Boolean oper) {
        new StringBuilder("PreviewInfo#update() - onRetrieveInfoDone() result=").append(oper);
        // Only a true result updates the info and calls the listener; a false result produces no
        // callback at all, so callers cannot wait on onDone for failures.
        if (oper) {
            this.info.updateFrom(this.item);
            this.listener.onDone();
        }
    }
}
