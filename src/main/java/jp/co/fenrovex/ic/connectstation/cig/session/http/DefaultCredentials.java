package jp.co.fenrovex.ic.connectstation.cig.session.http;

import jp.co.fenrovex.ic.connectstation.cig.CigPreferences;
import jp.co.fenrovex.ic.connectstation.cig.PreferenceKey;

/**
 * The device credentials (access id and password) returned by device.registration.
 */
public final class DefaultCredentials {
    public String accessId;
    public String password;

    public DefaultCredentials() {
        // Starts from the values stored at the last registration.
        this.accessId = CigPreferences.getStringOrDefault(PreferenceKey.KEY_SESSION_INFO_ACCESS_ID.key, "");
        this.password = CigPreferences.getStringOrDefault(PreferenceKey.KEY_SESSION_INFO_PASSWORD_ID.key, "");
    }
}
