/*
 * Screen where the user picks destinations from ShareManager's confirmed requests and then moves
 * on to choosing images. Tapping a row goes through SendDestinationItemClickListener, which
 * toggles the adapter selection and calls updateNavigationBar to enable or disable the send
 * button. SendImageClickListener reads the same adapter through getDestinationAdapter. On setup, a
 * mobile-data warning dialog is shown first if not turned off. The caution dialog is shown either
 * directly or after the warning's OK, depending on the two stored preferences. The dialog and
 * navigation code runs only when j() returns a CigSendActivity.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.a.u;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationItem;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

/**
 * 送信先選択画面ウィンドウクラス
 */
public final class CigSelectSendDestinationFragment extends u {

    /**
     * ビューのインフレート処理
     * @param inflater レイアウトインフレータ
     * @param container コンテナビュー
     * @return ビュー
     */
    @Override
    public View a(final LayoutInflater inflater, final ViewGroup container) {
        // Inflated without attaching to the container. The layout must contain
        // cig_select_send_destination_menu_list, since both a(View, Bundle) and
        // getDestinationAdapter look the list up there.
        return inflater.inflate(R.layout.fragment_cig_select_send_destination, container, false);
    }

    /**
     * 送信先選択リストアダプタを取得します。
     * @return 送信先選択リストアダプタ
     */
    public ContactSelectAdapter getDestinationAdapter() {
        // The result stays null when w() returns null or the list is not found, so callers such as
        // getSelectedDestinations and SendImageClickListener must check for null.
        ContactSelectAdapter adapter = null;
        final View view = w();
        if (null != view) {
            final ListView contactListView = (ListView) view.findViewById(R.id.cig_select_send_destination_menu_list);
            if (null != contactListView) {
                // The cast holds because a(View, Bundle) sets a ContactSelectAdapter on this list.
                adapter = (ContactSelectAdapter) contactListView.getAdapter();
            }
        }
        return adapter;
    }

    /**
     * ビューの登録が終わった段階で呼ばれる
     * @param view ビュー
     * @param savedInstanceState 状態保存
     */
    @Override
    public void a(final View view, final Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // 送信先リスト設定
        if (null != view) {
            final ListView contactListView = (ListView) view.findViewById(R.id.cig_select_send_destination_menu_list);
            if (null != contactListView) {
                // A new adapter is filled from a copy of the confirmed requests. Which entries
                // appear is fixed here until the view is set up again.
                final ContactSelectAdapter contactSelectAdapter = new ContactSelectAdapter();
                contactSelectAdapter.addItems(new ArrayList<>(
                        ShareManager.getInstance().shareInfoList.getConfirmedRequests()));
                contactListView.setAdapter(contactSelectAdapter);
                contactSelectAdapter.notifyDataSetChanged();
                // Item taps toggle selection in this same adapter instance and then refresh the
                // navigation bar.
                contactListView.setOnItemClickListener(new SendDestinationItemClickListener(
                        this, contactSelectAdapter));
            }

            // モバイルデータ通信備忘録
            if (!CigPreferences.getBooleanOrDefault(
                    PreferenceKey.KEY_MOBILE_DATA_COMMUNICATION_WARNING_SEND.key, false)) {
                // Reached when the warning preference is false or absent. The caution dialog is
                // not opened here; MobileDataWarningOkListener opens it after OK if its own
                // preference is still false.
                if (j() instanceof CigSendActivity) {
                    final CigSendActivity activity = (CigSendActivity) j();
                    final LayoutInflater inflater =
                            (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View layout =
                            inflater.inflate(R.layout.dialog_mobile_data_communication_warning, null);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(layout);
                    // Not cancelable, so the dialog can only be left through OK, and OK is what
                    // writes the preference.
                    builder.setCancelable(false);
                    final Button okBtn = (Button) layout.findViewById(R.id.caution_info_ok);
                    final Button checkBox = (Button) layout.findViewById(R.id.not_ask_next_check);
                    // ダイアログ表示
                    AlertDialog dialog = builder.show();
                    if ((null != okBtn) && (null != checkBox) && (null != dialog)) {
                        // The OK and checkbox listeners share checkBox, whose selected state is
                        // the stored "don't show again" value.
                        okBtn.setOnClickListener(new MobileDataWarningOkListener(this, checkBox, dialog));
                        checkBox.setOnClickListener(new MobileDataWarningCheckboxListener(this, checkBox));
                    }
                }
            // スマートフォンへの送信に関する諸注意
            } else if (!CigPreferences.getBooleanOrDefault(
                    PreferenceKey.KEY_SEND_TO_MOBILE_CAUTION_INFO.key, false)) {
                // Reached only when the warning preference is true but the caution preference is
                // not.
                showCautionDialog();
            }
        }
    }

    /**
     * スマートフォンへの送信に関する諸注意
     */
    void showCautionDialog() {
        // Does nothing unless j() returns a CigSendActivity. It follows the same layout,
        // non-cancelable, then attach-listeners-after-show pattern as the warning dialog, using
        // the caution layout and the caution listeners.
        if (j() instanceof CigSendActivity) {
            final CigSendActivity activity = (CigSendActivity) j();
            final LayoutInflater inflater =
                    (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout =
                    inflater.inflate(R.layout.dialog_send_mobile_caution_information, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(layout);
            builder.setCancelable(false);
            final Button okBtn = (Button) layout.findViewById(R.id.caution_info_ok);
            final Button checkBox = (Button) layout.findViewById(R.id.not_ask_next_check);
            // ダイアログ表示
            AlertDialog dialog = builder.show();
            if ((null != okBtn) && (null != checkBox) && (null != dialog)) {
                okBtn.setOnClickListener(new CautionOkClickListener(this, checkBox, dialog));
                checkBox.setOnClickListener(new CautionCheckboxListener(this, checkBox));
            }
        }
    }

    /**
     * ナビゲーションバー設定
     */
    void updateNavigationBar() {
        // Called from x() and after every list tap. Each call replaces both navigation items and
        // re-reads the current selection.
        if (j() instanceof CigSendActivity) {
            final CigSendActivity activity = (CigSendActivity) j();
            final NavigationBar navigationBar = (NavigationBar) activity.findViewById(R.id.navigation_bar);
            if (null != navigationBar) {
                // 左ボタン：キャンセル
                ArrayList<NavigationItem> leftItems = new ArrayList<>();
                leftItems.add(NavigationItem.create(k().getString(R.string.gl_Cancel)));
                navigationBar.setLeftNavigationItems(leftItems);
                // get(0) relies on setLeftNavigationItems creating one button for the single item.
                final Button leftButton = (Button) navigationBar.getLeftNavigationButtons().get(0);
                leftButton.setOnClickListener(new CancelClickListener(this, activity));
                // 右ボタン：写真を送信
                ArrayList<NavigationItem> rightItems = new ArrayList<>();
                rightItems.add(NavigationItem.create(k().getString(R.string.gl_GotoSendImage)));
                navigationBar.setRightNavigationItems(rightItems);
                final Button rightButton = (Button) navigationBar.getRightNavigationButtons().get(0);
                if (null != rightButton) {
                    rightButton.setOnClickListener(new SendImageClickListener(this, activity));
                    // With two rows selected the list has size 2, so the button is enabled with
                    // #007aff text. With none selected, or with no adapter (null), it is disabled
                    // with #707070 text.
                    final ArrayList<ShareInfo> selectedDestinations = getSelectedDestinations();
                    if ((null == selectedDestinations) || (0 >= selectedDestinations.size())) {
                        rightButton.setTextColor(Color.parseColor("#707070"));
                        rightButton.setEnabled(false);
                    } else {
                        rightButton.setTextColor(Color.parseColor("#007aff"));
                        rightButton.setEnabled(true);
                    }
                }
                // タイトル
                final String drsTitle = k().getString(R.string.gl_Title_SelectAddress);
                navigationBar.setTitle(drsTitle);
            }
        }
    }

    /**
     * 送信先リストアダプタから、現在選択されている送信先のリストを取得します。
     * @return 選択されている送信先のリスト(nullの可能性有)
     */
    private ArrayList<ShareInfo> getSelectedDestinations() {
        // Stays null if no adapter is found. Otherwise it is a list, possibly empty, holding only
        // the selected items that are ShareInfo instances.
        ArrayList<ShareInfo> shareList = null;
        ContactSelectAdapter contactSelectAdapter = getDestinationAdapter();
        if (null != contactSelectAdapter) {
            List<Object> selectedItems = contactSelectAdapter.getSelectedItems();
            shareList = new ArrayList<>();
            for (Object obj : selectedItems) {
                // Selected items of any other type are skipped rather than cast.
                if (obj instanceof ShareInfo) {
                    shareList.add((ShareInfo) obj);
                }
            }
        }
        return shareList;
    }

    /**
     * UIの処理
     */
    @Override
    public void x() {
        // The navigation bar is refreshed so the send button matches the current selection. The
        // toolbar is then hidden with INVISIBLE, which keeps its layout space.
        super.x();
        updateNavigationBar();
        if (j() instanceof CigSendActivity) {
            final CigSendActivity activity = (CigSendActivity) j();
            final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            if (null != toolbar) {
                toolbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public void y() {
        super.y();
    }

    @Override
    public void z() {
        super.z();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
