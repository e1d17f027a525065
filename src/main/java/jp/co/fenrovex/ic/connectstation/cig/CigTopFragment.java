/*
 * Builds the top CIG menu as a four-row ListView. a(View, Bundle) fills the adapter with icon and
 * title resources for receive, send, settings and about, and sends row clicks to
 * CigTopMenuItemClickListener. In x(), when j() is a CigTopActivity, it shows the navigation bar
 * close button with a listener, sets the title and hides the toolbar. It then calls refreshMenu so
 * the rows redraw and the adapter can swap in notice icons.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class CigTopFragment extends android.support.v4.a.u {

    //「メイントップCIG」のメニューIDを指定
    int[] menuIds = {
            0, //「受信」
            1, //「送信」
            2, //「設定」
            3  //「CIG共有サービスについて」
    };

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // Passing false inflates the layout without attaching it to container, leaving that to the
        // caller of this method.
        View view = inflater.inflate(R.layout.fragment_cig_top, container, false);

        return view;
    }

    /**
     * Called from x() so that each return to this screen rebinds every row through
     * CigTopMenuAdapter.getView, which checks ShareManager again for pending downloads and unread
     * requests. It does nothing if w() is null, the list is missing or the adapter is of another
     * type.
     */
    public final void refreshMenu() {
        // メニュー再セットアップ
        View view = this.w();
        if (view != null) {
            ListView list = (ListView) view.findViewById(R.id.cig_top_menu_list);
            if (list != null) {
                if (list.getAdapter() instanceof CigTopMenuAdapter) {
                    ((CigTopMenuAdapter) list.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a (view, savedInstanceState);

        // メイントップにつくるメニューの数だけ追加
        if (view != null) {
            ListView list = (ListView) view.findViewById(R.id.cig_top_menu_list);
            // The order of the four addItem calls fixes row positions 0 to 3, matching menuIds,
            // which CigTopMenuAdapter.getView and CigTopMenuItemClickListener.onItemClick switch
            // on. Reordering them changes which row gets a notice icon and which screen a tap
            // opens.
            if (list != null) {
                // メインメニュー用アダプター作成
                CigTopMenuAdapter adapter = new CigTopMenuAdapter();

                // 「受信」
                adapter.addItem(R.drawable.img_icon_rcv, R.string.gl_ReceiveImage);

                // 「送信」
                adapter.addItem(R.drawable.img_icon_snd, R.string.gl_SendImage);

                // 「設定」
                adapter.addItem(R.drawable.img_icon_sttng, R.string.gl_Setting);

                // 「CIG共有サービスについて」
                adapter.addItem(R.drawable.img_icon_about_image_sharing,
                        R.string.gl_AboutImageSharing);

                // リスト画面にアダプタをセット
                list.setAdapter(adapter);
                // リスト画面を再描画
                adapter.notifyDataSetChanged();
                // リストがクリックされたときのリスナーを設定
                list.setOnItemClickListener(new CigTopMenuItemClickListener(this));
            }
        }
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        //
        // 画面向きが変わった時に呼ばれる
        //
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void x() {
        super.x();

        // ナビゲーションバーの閉じるボタンに関数を登録
        if (j() instanceof CigTopActivity) {
            CigTopActivity parentActivity = (CigTopActivity) j();
            NavigationBar navigationBar = (NavigationBar) parentActivity.findViewById(R.id.navigation_bar);
            if (navigationBar != null) {
                // ナビゲーションバーの×（閉じる）ボタンの表示
                navigationBar.showCloseButton();
                //
                navigationBar.getCloseButton().setOnClickListener(new CigTopCloseListener(this, parentActivity));
                // ナビゲーションバーのタイトルを設定
                navigationBar.setTitle(k().getString(R.string.gl_Title_Menu));
            }
        }

        // toolbarを明示的に消す
        if (j() instanceof CigTopActivity) {
            // Checked separately from the navigation bar step, so the toolbar is hidden even when
            // no navigation bar is found.
            Toolbar toolbar = (Toolbar) ((CigTopActivity)j()).findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }

        // メニューを再セットアップ
        this.refreshMenu();
    }

    @Override
    public final void y() {
        super.y();
    }

    @Override
    public final void z() {
        super.z();
    }
}
