package jp.co.fenrovex.ic.connectstation.cig.session.http;

import java.net.URI;

import jp.co.fenrovex.ic.connectstation.cig.drs.request.DrsRequestBuilder;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Creates, configures and releases the HTTP clients used for uploads.
 */
public final class HttpSupport {

    /**
     * A client that answers authentication challenges of host with the given credentials.
     */
    public static DefaultHttpClient createClient(final String host, final String user, final String password) {
        DefaultHttpClient client = new DefaultHttpClient();
        // The host actually contacted, which the service setting may point elsewhere.
        String target = URI.create(DrsRequestBuilder.serviceBase("https://" + host)).getHost();
        client.getCredentialsProvider().setCredentials(new AuthScope(target, AuthScope.ANY_PORT),
                new UsernamePasswordCredentials(user, password));
        return client;
    }

    public static void configureClient(final DefaultHttpClient client) {
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
    }

    public static void release(final DefaultHttpClient client) {
        if (client != null) {
            client.getConnectionManager().shutdown();
        }
    }
}
