/*
 * Unregisters itself before calling resetPreviewView so it fires a single time, and returns false
 * to cancel the current draw pass so the reset preview is drawn on the next one.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.view.ViewTreeObserver;

// layout後に1度のみ、プレビューを再設定するリスナ
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    final PreviewFragment owner;
    PreDrawListener(PreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreDraw()
    {
        owner.previewView.getViewTreeObserver().removeOnPreDrawListener(this);
        owner.resetPreviewView();
        return false;
    }
};
