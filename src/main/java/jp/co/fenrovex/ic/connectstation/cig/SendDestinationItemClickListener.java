/*
 * Toggles a tapped row's position in the adapter's selectedPositions. It then redraws the list and
 * calls updateNavigationBar, so the send button's enabled state follows the selection.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;
import android.widget.AdapterView;

/**
 * 送信先リストタップ処理
 */
final class SendDestinationItemClickListener implements AdapterView.OnItemClickListener {

    private final CigSelectSendDestinationFragment fragment;
    private final ContactSelectAdapter adapter;

    SendDestinationItemClickListener(final CigSelectSendDestinationFragment fragmentIn,
                                     final ContactSelectAdapter adapterIn) {
        this.fragment = fragmentIn;
        this.adapter = adapterIn;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // 選択/選択解除通知
        if (!adapter.isSelected(position)) {
            adapter.selectedPositions.add(Integer.valueOf(position));
        } else {
            adapter.selectedPositions.remove(Integer.valueOf(position));
        }
        adapter.notifyDataSetChanged();
        // 表示更新
        fragment.updateNavigationBar();
    }
}
