/*
 * Empties the shared device list when the logout started for the top screen reports, whatever its
 * result.
 */
package jp.co.fenrovex.ic.connectstation;

final class ClearTasksCallback implements BooleanCallback {
    final ActivityLifecycleHandler tracker;

    ClearTasksCallback(ActivityLifecycleHandler tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onResult(Boolean _boolean) {
        DeviceManager.getInstance().devices.clear();
    }
}
