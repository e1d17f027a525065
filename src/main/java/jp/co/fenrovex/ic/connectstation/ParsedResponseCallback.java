package jp.co.fenrovex.ic.connectstation;

import java.util.Map;

/**
 * Passes the Integer under "res" to the listener. Null is passed for no reply, an unparsable
 * reply, or a missing key. getContext runs only when some text arrived.
 */
final class ParsedResponseCallback implements ResponseCallback {
    final Album session;
    final PositionListener callback;

    ParsedResponseCallback(Album session2, PositionListener callback2) {
        super();
        this.session = session2;
        this.callback = callback2;
    }

    @Override
    public final void onResponse(String responseText) {
        if (responseText == null) {
            this.callback.onPositionChanged(null);
            return;
        }
        this.session.getContext();
        Map responseMap = StationJsonParser.parseBasicResult(responseText);
        if (responseMap == null) {
            this.callback.onPositionChanged(null);
            return;
        }
        this.callback.onPositionChanged((Integer) responseMap.get("res"));
    }
}
