/*
 * Reports every touch on its view to the fragment's listener, passing a WeakReference to the
 * fragment.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/*
 * タッチされたことをリスナに通知する
 */
final class PreviewTouchListener implements View.OnTouchListener
{
    final PreviewFragment owner;
    PreviewTouchListener(PreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e)
    {
        if (owner.listener != null) {
            owner.listener.onTouched(new WeakReference<PreviewFragment>(owner));
        }
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false;
    }
}
