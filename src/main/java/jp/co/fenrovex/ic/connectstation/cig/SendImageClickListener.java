/*
 * Send-image handler for the destination screen. It collects the aliasId of each selected item and
 * starts ImagePickerActivity with the flag "cigSend" set to true and that ID list under
 * "cigSendAliasIdList". Nothing happens when no adapter is found.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.ImagePickerActivity;

/**
 * 送信先選択画面の写真を送信ボタン処理
 */
final class SendImageClickListener implements View.OnClickListener {

    private final CigSelectSendDestinationFragment fragment;
    private final CigSendActivity activity;

    SendImageClickListener(CigSelectSendDestinationFragment fragmentIn, CigSendActivity activityIn) {
        this.fragment = fragmentIn;
        this.activity = activityIn;
    }

    @Override
    public void onClick(View v) {
        // 選択されている送信先をIntentに指定して
        // 写真選択画面を表示する
        ContactSelectAdapter contactSelectAdapter = fragment.getDestinationAdapter();
        if (null != contactSelectAdapter) {
            List<Object> selectedItems = contactSelectAdapter.getSelectedItems();
            List<String> idList = new ArrayList<>();
            for (Object item : selectedItems) {
                // This cast requires every selected item to be a ShareInfo. Unlike
                // getSelectedDestinations, items of other types are not filtered out first.
                ShareInfo shareInfo = (ShareInfo)item;
                idList.add(shareInfo.aliasId);
            }
            final Intent intent = new Intent(activity, ImagePickerActivity.class);
            intent.putExtra("cigSend", true);
            // Copied into an ArrayList because putStringArrayListExtra takes that type.
            intent.putStringArrayListExtra("cigSendAliasIdList", new ArrayList<>(idList));
            activity.startActivity(intent);
        }
    }
}
