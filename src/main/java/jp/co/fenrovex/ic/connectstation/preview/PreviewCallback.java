/*
 * Events a PreviewFragment reports to its listener: swipe-up, error, tap and touch.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import java.lang.ref.WeakReference;

public interface PreviewCallback
{
    void onSwipeUp(PreviewInfo info); // 上方向にフリックされた
    void onError(int errorCode, String key);
    void onTap();
    void onTouched(WeakReference<PreviewFragment> ref);
};
