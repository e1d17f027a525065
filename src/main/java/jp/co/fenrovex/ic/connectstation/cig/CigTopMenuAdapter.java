/*
 * List adapter for the CIG top menu. addItem appends CigTopMenuItem resources, and getView
 * inflates list_cig_top rows and fills them by position. Rows 0 and 2 query ShareManager on every
 * bind, so notifyDataSetChanged is enough to swap their notice icons when download or request
 * state changes.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;

/**
 * Listview で使うAdapter
 */
public final class CigTopMenuAdapter extends BaseAdapter {
    //
    // フィールド
    //
    private ArrayList items = new ArrayList();

    /**
     * Rows appear in call order, and getView and the click listener depend on that order.
     */
    public final void addItem(int iconRes, int titleRes) {
        this.items.add(new CigTopMenuItem(this, iconRes, titleRes));
    }

    @Override
    public final int getCount() {
        // リストビューに表示する数を返す
        return items.size();
    }

    @Override
    public final Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public final long getItemId(int arg0) {
        // Each ID equals its position, from 0 to getCount() minus 1.
        return arg0;
    }

    @Override
    public final View getView(int arg0, View arg1, ViewGroup arg2) {
        // 一行のセットアップを行う
        View view = arg1;
        CigTopMenuItem imageTitle = null;

        // A recycled arg1 is reused. A new row is inflated only when there is none and arg2 is
        // present, since its context is needed; with both null, null is returned.
        if(view == null && arg2 != null){
            // レイアウトとしてlist_cig_top.xmlを使う。
            view = LayoutInflater.from(arg2.getContext()).inflate(R.layout.list_cig_top, null);
        }

        if(view != null && arg2 != null){
            // 各行の表示情報と実体データとをくっつける
            ImageView image = (ImageView)view.findViewById(R.id.list_cig_top_view);
            TextView title  = (TextView) view.findViewById(R.id.list_cig_top_text);

            // A position past the end of items returns the row without filling it.
            if (this.items.size() > arg0) {

                imageTitle = (CigTopMenuItem) this.items.get(arg0);

                if (image != null && title != null) {

                    // Menu名をセット
                    title.setText(arg2.getResources().getText(imageTitle.titleRes));

                    // Cases follow the addItem order in CigTopFragment, where 0 is receive and 2
                    // is settings. For example, position 0 shows img_icon_rcv_notice while
                    // ShareManager reports pending downloads, and its own iconRes otherwise.
                    switch (arg0) {
                        case 0: // CIGメイントップメニュー : 投稿受信
                            if (ShareManager.getInstance().hasPendingDownloads()) {
                                // 未ダウンロード履歴あり 通知アイコン付きに差替え
                                image.setBackgroundResource(R.drawable.img_icon_rcv_notice);
                            }else{
                                // 通常アイコン
                                image.setBackgroundResource(imageTitle.iconRes);
                            }
                            break;
                        case 2: // CIGメイントップメニュー : 設定
                            // 未読の承認申請あり？
                            if (ShareManager.getInstance().shareInfoList.hasUnreadReceived()) {
                                // 通知アイコン付きに差替え
                                image.setBackgroundResource(R.drawable.img_icon_sttng_notice);
                            } else {
                                // 通常アイコン
                                image.setBackgroundResource(imageTitle.iconRes);
                            }
                            break;
                        default: // それ以外（左通常アイコン表示）
                            // アイコンをセット
                            image.setBackgroundResource(imageTitle.iconRes);
                            break;
                    }
                }
                if (arg0 != 0) {
                    // 各行背景をセット（先頭行は除く）
                    view.setBackgroundResource(R.drawable.selector_bottom_border);
                }
            }
        }
        // 各行の表示の設定が終わった view を返す
        return view;
    }
}
