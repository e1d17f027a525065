/*
 * Receives whether a version check succeeded, as a Boolean.
 */
package jp.co.fenrovex.ic.connectstation;

public interface VersionCallback {
    void onVersionChecked(Boolean bool);
}
