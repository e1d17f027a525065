package jp.co.fenrovex.ic.connectstation;

final class FirmwareUpdateAck implements BooleanCallback {
    final DeviceListFirmwareCheckCallback parent;

    FirmwareUpdateAck(DeviceListFirmwareCheckCallback firmwareCheckCallback2) {
        this.parent = firmwareCheckCallback2;
    }

    /**
     * The logout result is ignored; the prompt is shown regardless.
     */
    public final void onResult(Boolean response) {
    }
}
