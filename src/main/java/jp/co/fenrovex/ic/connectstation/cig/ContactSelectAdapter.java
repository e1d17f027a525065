/*
 * Backs a list of ShareInfo contacts with a check box per row that shows the nickname. Selection
 * lives in selectedPositions as row positions. isSelected, getView and getSelectedItems all read
 * that list, while nothing in this class adds to it.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.R;

/**
 * 連絡先選択用のアダプター
 */
public final class ContactSelectAdapter extends BaseAdapter {
    // 連絡先のリスト
    private ArrayList items = new ArrayList();
    // 選択された位置のリスト
    ArrayList selectedPositions = new ArrayList();
    // positionに対応するアイテムを返す
    private ShareInfo getItemAt(int position) {
        // Throws for a position outside items, as ArrayList.get does.
        return (ShareInfo) items.get(position);
    }
    // 選択された項目のみを返す
    public final ArrayList getSelectedItems() {
        ArrayList selectedItems = new ArrayList();
        // Example: three items with selectedPositions 0, 2 and 5 return items 0 and 2. Position 5
        // is never checked because the loop stops at getCount.
        for(int i = 0; i < getCount(); i++) {
            if(isSelected(i)) {
                selectedItems.add(getItemAt(i));
            }
        }
        return selectedItems;
    }

    // 連絡先のリストを追加
    public final void addItems(List items) {
        for (Object item : items) {
            // Each element is cast to ShareInfo as it is added, so a non-ShareInfo element fails
            // here with a ClassCastException rather than later in getView.
            this.items.add((ShareInfo) item);
        }
    }
    // positionのアイテムの選択状態
    public final boolean isSelected(int position) {
        // position is boxed to an Integer, so contains matches Integer entries stored in
        // selectedPositions.
        return selectedPositions.contains(position);
    }

    // 項目数
    @Override
    public final int getCount() {
        return items.size();
    }
    // このadapterが持つデータ
    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }
    // positionをIDとして返す
    @Override
    public final long getItemId(int position) {
        return position;
    }
    // positionに対応するViewを生成
    @Override
    public final View getView(int position, View view, ViewGroup container) {
        // A recycled view is reused; with neither a view nor a container, the method returns null.
        if (view == null && container != null) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.list_select_send_destination, null);
        }
        boolean isSelected = isSelected(position);
        if (view != null) {
            // 背景を設定
            if (position == 0) {
                view.setBackgroundResource(R.drawable.selector_borders);
            } else {
                view.setBackgroundResource(R.drawable.selector_bottom_border);
            }
            // 表示する連絡先のニックネーム
            TextView nickNameLabel = (TextView) view.findViewById(R.id.uiid_select_send_nameLabel);
            // 連絡先の情報
            if (items.size() > position) {
                ShareInfo item = (ShareInfo) items.get(position);
                if (nickNameLabel != null) {
                    nickNameLabel.setText(item.nickName);
                }
            }
            // 選択状態に応じて、チェックボックスの状態を変更する
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.uiid_select_send_checkbox);
            checkBox.setChecked(isSelected);
            checkBox.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
