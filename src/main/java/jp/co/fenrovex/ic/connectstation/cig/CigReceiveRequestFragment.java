/*
 * Shows the connection requests received by the current account, read from ShareManager's shared
 * shareInfoList. refreshContent switches between the list layout and the empty-state layout, then
 * populateRequestList rebuilds one row per request. Tapping a row opens the accept or reject
 * dialogs through ContactClickListener. x() sets up the navigation bar with reload and back
 * buttons. The accept, reject and reload result runnables call refreshContent on success and
 * getErrorMessage on failure, and the toolbar is hidden whenever the fragment sits in a
 * CigSettingActivity.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.os.Bundle;
import android.support.v4.a.u;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationItem;
import jp.co.fenrovex.ic.connectstation.view.NavigationStyle;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

/**
 * 受信した接続申請の一覧
 */
public final class CigReceiveRequestFragment extends u {

    // ---------------------------------------------------------------------------
    // ライフサイクル
    // ---------------------------------------------------------------------------
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false, so the view is not added to the container here.
        View fragmentView = inflater.inflate(R.layout.fragment_cig_receive_request_list, container, false);
        return fragmentView;
    }

    @Override
    public final void a(View fragmentView, Bundle savedInstanceState) {
        super.a(fragmentView, savedInstanceState);
        // refreshContent may already build the list. populateRequestList clears the container
        // first, so the second build leaves no duplicate rows.
        if (fragmentView != null) {
            // 自分のニックネーム
            TextView myId = (TextView) fragmentView.findViewById(R.id.cig_send_request_my_nickname);
            if (myId != null) {
                myId.setText(ShareManager.getInstance().account.nickName);
            }
            // 中身を更新
            refreshContent();
            // リスト作成
            populateRequestList();
        }
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public final void x() {
        super.x();
        // Navigation bar setup needs a CigSettingActivity. hideToolbar at the end runs in every
        // case but checks the same condition itself.
        if (j() instanceof CigSettingActivity) {
            CigSettingActivity activity = ((CigSettingActivity) j());

            NavigationBar navigationBar = (NavigationBar) activity.findViewById(R.id.navigation_bar);
            if (navigationBar != null) {
                // 表示
                navigationBar.setVisibility(View.VISIBLE);
                // スタイル
                navigationBar.setStyle(NavigationStyle.DEFAULT);
                // タイトル
                navigationBar.setTitle(k().getString(R.string.gl_ReceiveApprovalRequest));
                // リロードボタンを設定
                ArrayList<NavigationItem> rightItems = new ArrayList<NavigationItem>();
                // get(0) below finds the reload button because exactly one right item is set here.
                rightItems.add(NavigationItem.create(k().getString(R.string.gl_Reload)));
                navigationBar.setRightNavigationItems(rightItems);
                ((View) navigationBar.getRightNavigationButtons().get(0)).setOnClickListener(new ReceivedRequestsReloadClickListener(this, activity));
                // 戻るボタンを設定
                navigationBar.showBackButton();
                // The back listener calls markReceivedAsRead and then shows the settings menu.
                navigationBar.getBackButton().setOnClickListener(new ReceivedRequestsBackClickListener(this, activity));
            }
        }

        //CigSettingActivityでCigReceiveRequestFragmentを表示しているときはツールバーを隠す
        hideToolbar();
    }

    @Override
    public final void y() {
        super.y();
    }

    // ---------------------------------------------------------------------------
    // 一覧操作
    // ---------------------------------------------------------------------------
    /**
     * リスト作成
     */
    private void populateRequestList() {
        View fragmentView = w();
        if (fragmentView == null) return;

        ViewGroup contactsList = (ViewGroup) fragmentView.findViewById(R.id.cig_receive_request_list);
        // Cleared first so that each call, from refreshContent or after an accept, reject or
        // reload, replaces the rows instead of appending to them.
        contactsList.removeAllViews();

        LayoutInflater inflater = j().getLayoutInflater();

        // 受信した接続申請
        List<ShareInfo> relationList = ShareManager.getInstance().shareInfoList.getReceivedRequests();
        // Iterates over a copy, so changes to the shared list during the loop do not affect it.
        List<ShareInfo> requestList = new ArrayList<ShareInfo>(relationList);
        for (int i = 0; i < requestList.size(); i++) {
            ShareInfo friend = requestList.get(i);
            // 項目
            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.collection_item_contact_for_mock, null);
            TextView nickName = (TextView) item.findViewById(R.id.cig_contact_item_nickname);
            TextView mailAddress = (TextView) item.findViewById(R.id.cig_contact_item_mail_address);

            nickName.setText(friend.nickName);
            mailAddress.setText(friend.mailAddress);
            // The first row uses selector_borders and every later row uses selector_bottom_border.
            if (i == 0) {
                item.setBackgroundResource(R.drawable.selector_borders);
            } else {
                item.setBackgroundResource(R.drawable.selector_bottom_border);
            }
            // Each row keeps its own ShareInfo, which ContactClickListener uses for the limit
            // check and the dialogs.
            item.setOnClickListener(new ContactClickListener(this, friend));
            contactsList.addView(item);
        }
        TextView proposalDisplay = (TextView) fragmentView.findViewById(R.id.cig_receive_request_bottom_message);
        // The bottom message shows only when at least one row was built.
        proposalDisplay.setVisibility(requestList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    // ---------------------------------------------------------------------------
    // コントローラー動作
    // ---------------------------------------------------------------------------
    /**
     * エラーコードからメッセージを取得
     */
    public final String getErrorMessage(ErrorCode error) {
        // Example: SERVER_DB_ERROR shares the not-connected message with CONNECTION_ERROR.
        // UNEXPECTED_ERROR, which the accept and reject tasks report when the alias ID is empty,
        // falls through to the general error text.
        if (error == ErrorCode.SERVER_MAINTENANCE_ERROR) {
            // サーバーが更新中エラー
            return k().getString(R.string.ms_Error_UpdatingCiG);
        } else if (error == ErrorCode.CONNECTION_ERROR || error == ErrorCode.SERVER_DB_ERROR) {
            // 接続エラーやDBエラー
            return k().getString(R.string.ms_Error_NotConnectedCiG);
        } else if (error == ErrorCode.UPDATE_LICENSE_ERROR) {
            // ライセンス再取得エラー
            return k().getString(R.string.ms_Error_UpdateLicense);
        } else if (error == ErrorCode.ACCOUNT_NOT_REGISTERED_ERROR) {
            // アカウントが登録されていないエラー
            return k().getString(R.string.ms_Error_NotFoundAccount);
        } else {
            // その他のエラー
            return k().getString(R.string.ms_GeneralError);
        }
    }

    /**
     * 中身を更新
     */
    public final void refreshContent() {
        View fragmentView = w();
        // Both layouts are needed; if either is missing, nothing changes, including the row list
        // and the toolbar.
        if (fragmentView != null) {
            // 表示を切り替える
            FrameLayout haveLayout = (FrameLayout) fragmentView.findViewById(R.id.cig_receive_request_layout);
            RelativeLayout noLayout = (RelativeLayout) fragmentView.findViewById(R.id.cig_receive_request_no_receive_image_layout);
            if (haveLayout != null && noLayout != null) {
                // 受信した接続申請
                List<ShareInfo> relationList = ShareManager.getInstance().shareInfoList.getReceivedRequests();
                List<ShareInfo> requestList = new ArrayList<ShareInfo>(relationList);

                // Example: zero received requests shows the empty-state layout and hides the list
                // layout; one or more do the opposite.
                if (requestList.size() > 0) {
                    // 接続申請あり
                    haveLayout.setVisibility(View.VISIBLE);
                    noLayout.setVisibility(View.GONE);
                } else {
                    // 接続申請なし
                    haveLayout.setVisibility(View.GONE);
                    noLayout.setVisibility(View.VISIBLE);
                }
                // リスト作成
                populateRequestList();

                //CigSettingActivityを表示している場合はツールバーを隠す
                hideToolbar();
            }
        }
    }

    private void hideToolbar() {
        // Looks up the toolbar in the CigSettingActivity and hides it; with any other host,
        // nothing happens.
        if (j() instanceof CigSettingActivity) {
            Toolbar toolbar = (Toolbar) ((CigSettingActivity) j()).findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }
}
