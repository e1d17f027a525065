/*
 * Boolean callback bound to a DeviceActivity whose onResult discards the value it receives.
 */
package jp.co.fenrovex.ic.connectstation;

final class IgnoreResultListener implements BooleanCallback {
    final DeviceActivity activity;

    IgnoreResultListener(DeviceActivity deviceActivity) {
        this.activity = deviceActivity;
    }

    public final void onResult(Boolean ack) {
    }
}
