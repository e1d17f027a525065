/*
 * Handles the outcome of the reconnect that ActivityLifecycleHandler starts on return to the
 * foreground.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.Activity;

import jp.co.fenrovex.ic.connectstation.preview.ImageUtils;
import jp.co.fenrovex.ic.connectstation.preview.PreviewPageFragment;

final class LoginResultCallback implements IntegerCallback {
    final ActivityLifecycleHandler tracker;
    final Activity activity;

    LoginResultCallback(ActivityLifecycleHandler tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public final void onResult(Integer integer) {
        new StringBuilder("Login result").append(integer);
        // Whatever the result, a PreviewActivity's page fragment, found from its d() value, has
        // its loading cancelled; other screens are left alone.
        if (activity instanceof PreviewActivity) {
            PreviewPageFragment fragment = ImageUtils.findPageFragment(((PreviewActivity) activity).d());
            if (fragment != null) {
                fragment.cancelLoading();
            }
        }
    }
}
