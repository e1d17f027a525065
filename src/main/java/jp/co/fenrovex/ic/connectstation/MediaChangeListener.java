package jp.co.fenrovex.ic.connectstation;

/**
 * メディア変更リスナー
 * <p>
 * ギャラリーの変更が通知されるイベントリスナー
 * </p>
 */
public interface MediaChangeListener {
    /**
     * ギャラリーが変化したときに呼び出される
     */
    void onMediaChanged();
}
