/*
 * Content observer that MediaLibrary.loadMedia registers on the image and video stores. It passes
 * each change on to every MediaChangeListener in the library's listener list, on the thread of the
 * Handler given at construction.
 */
package jp.co.fenrovex.ic.connectstation;

import android.database.ContentObserver;
import android.os.Handler;

import java.util.Iterator;

final class MediaChangeObserver extends ContentObserver {
    final MediaLibrary owner;

    MediaChangeObserver(MediaLibrary library, Handler handler) {
        super(handler);
        this.owner = library;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Iterator iterator = this.owner.listeners.iterator();

        while (iterator.hasNext()) {
            ((MediaChangeListener) iterator.next()).onMediaChanged();
        }

    }
}
