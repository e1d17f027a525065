/*
 * On each tick of the session's keep-alive timer, queues a GET of the getRstsestmrUrl address, the
 * same one LoginDoneCallback requests, with a new KeepAliveCallback. It returns without waiting
 * for the answer.
 */
package jp.co.fenrovex.ic.connectstation;

import java.net.URL;
import java.util.TimerTask;

final class KeepAliveTask extends TimerTask {
    final ConnectSession session;

    KeepAliveTask(ConnectSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
        URL url = session.urlBuilder.getRstsestmrUrl();
        HttpRequestQueue.getInstance().enqueue(url, "GET", new KeepAliveCallback(this));
    }
}
