package jp.co.fenrovex.ic.connectstation;

import java.util.Map;

/**
 * Callback executed when the total item count response is received.
 */
final class CountItemsCallback implements ResponseCallback {

    /**
     * Owning album instance.
     */
    final Album owner;

    /**
     * Listener notified after the count completes.
     */
    final ItemCountListener listener;

    /**
     * Session for the current operation.
     */
    final ConnectSession session;

    /**
     * Creates the callback.
     *
     * @param owner owning album
     * @param listener callback notified on completion
     * @param session active session
     */
    CountItemsCallback(Album owner, ItemCountListener listener, ConnectSession session) {
        this.owner = owner;
        this.listener = listener;
        this.session = session;
    }

    @Override
    /**
     * Parses the item count response and notifies the listener.
     */
    public final void onResponse(String response) {
        // The flag is cleared first, so every outcome, including a parse failure, ends the loading
        // state.
        this.owner.itemCountLoading = false;
        if (null == response) {
            this.listener.onResult(false, null);
        } else {
            Map map = StationJsonParser.parseItemCount(response);
            if (null == map) {
                this.listener.onResult(false, null);
            } else {
                // Every failure path reports false with null. totalCount changes only when itemNum
                // is present.
                Long itemNum = (Long) map.get("itemNum");
                if (null == itemNum) {
                    this.listener.onResult(false, null);
                } else {
                    this.owner.totalCount = itemNum;
                    // On success the listener also receives the parsed res value.
                    this.listener.onResult(true, (Integer) map.get("res"));
                }
            }
        }
    }
}
