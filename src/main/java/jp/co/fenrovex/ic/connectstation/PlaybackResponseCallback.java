/*
 * Turns a raw playback reply into an integer result: a null reply or an acknowledgement the parser
 * rejects yields null, otherwise the parsed "res" value is passed on.
 */
package jp.co.fenrovex.ic.connectstation;

import java.util.Map;

final class PlaybackResponseCallback implements ResponseCallback {
  
  final ContentItem item;
  final PlaybackResultCallback callback;
  
  PlaybackResponseCallback(ContentItem item, PlaybackResultCallback callback) {
    super();
    this.item = item;
    this.callback = callback;
  }
  
  @Override
  public final void onResponse(String response) {
    if (response == null)
      this.callback.onIntegerResult(null);
    else {
      this.item.getBaseUrl();
      Map ret = StationJsonParser.parseAckResult(response);
      if (ret == null)
        this.callback.onIntegerResult(null);
      else {
        // The cast assumes the parser stores "res" as an Integer; a missing key gives null.
        Integer resValue = (Integer)ret.get("res");
        this.callback.onIntegerResult(resValue);
      }
    }
  }
  
}
