/*
 * Playback result handler for the preview screen: only result code 1006 shows the no-accept-play
 * message; null and every other code are ignored.
 */
package jp.co.fenrovex.ic.connectstation;

final class PreviewErrorListener implements PlaybackResultCallback {
    final PreviewActivity activity;

    PreviewErrorListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onIntegerResult(Integer errorCode) {
        Integer num = errorCode;
        if (num != null && num.intValue() == 1006) {
            PreviewActivity.showNoAcceptPlayMessage(this.activity);
        }
    }
}
