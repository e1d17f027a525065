package jp.co.fenrovex.ic.connectstation;

final class ConnectResultCallback implements ConnectResultListener {
    final DiscoveryFragment fragment;
    final ConnectSession device;

    ConnectResultCallback(DiscoveryFragment outer, ConnectSession device2) {
        super();
        this.fragment = outer;
        this.device = device2;
    }

    /**
     * On failure the session list is cleared, after logout when a sessionId exists and at
     * once otherwise. On success, isNewerVersion("2.4") decides between direct selection and the
     * firmware dialog.
     */
    @Override
    public final void onConnectFinished(Boolean success, Integer resCode) {
        DeviceActivity act = (DeviceActivity) this.fragment.j();
        if (act != null) {
            if (!success.booleanValue()) {
                act.showConnectionError(resCode, this.device, new ConnectCancelAction(this));
                this.fragment.alertShowing = true;
                this.fragment.setSearchStopped(false);
                if (this.device.sessionId != null) {
                    this.device.logout(new ConnectDoneCallback(this));
                    return;
                }
                DeviceManager.getInstance().devices.clear();
                this.fragment.updateSearchingState();
            } else if (this.device.isNewerVersion("2.4")) {
                act.selectDevice(this.device);
            } else {
                act.showFirmwareCheckDialog(new FirmwareCheckCallback(this, act));
            }
        }
    }
}
