package jp.co.fenrovex.ic.connectstation;

/**
 * View states of the device list (DeviceFragment.viewState).
 */
final class DeviceListState {
    static final int IDLE = 0;
    static final int CONNECTING = 1;
    static final int CONNECTED = 2;
}
