/*
 * Whether any activity is started; ActivityLifecycleHandler switches between the two values.
 */
package jp.co.fenrovex.ic.connectstation;

public enum AppState {
    Background,
    Foreground
}
