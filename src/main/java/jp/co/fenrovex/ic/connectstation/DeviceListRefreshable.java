/*
 * Implemented by views that redraw when DeviceManager's device list changes.
 */
package jp.co.fenrovex.ic.connectstation;

public interface DeviceListRefreshable {
    void refresh();
}
