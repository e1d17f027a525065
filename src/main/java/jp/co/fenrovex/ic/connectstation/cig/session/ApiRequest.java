package jp.co.fenrovex.ic.connectstation.cig.session;

import java.net.URL;
import java.util.HashMap;

/**
 * Container for an API request target and its parameters.
 */
public final class ApiRequest {
    public URL url = null;
    public String host = "";
    private String token = "";
    public String path = "";
    public HashMap params = new HashMap();

    public final void addParam(String key, String value) {
        params.put(key, value);
    }
}
