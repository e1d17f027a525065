/*
 * After logout of a rejected old-firmware device, empties the shared device list and refreshes the
 * search UI, ignoring the logout result.
 */
package jp.co.fenrovex.ic.connectstation;

final class FirmwareUpdateDoneCallback implements BooleanCallback {
    final FirmwareCheckCallback parent;

    FirmwareUpdateDoneCallback(FirmwareCheckCallback outer) {
        super();
        this.parent = outer;
    }

    @Override
    public final void onResult(Boolean done) {
        DeviceManager.getInstance().devices.clear();
        this.parent.parent.fragment.updateSearchingState();
    }
}
