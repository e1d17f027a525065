/*
 * Backs a list view with the given string list: count and item come straight from it, the id is
 * the position, and each row is a reused or newly inflated platform one-line text layout.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the month labels of the search dialog, one text row each.
 */
final class DateListAdapter extends BaseAdapter {
    private final ArrayList<String> dates;

    DateListAdapter(ArrayList<String> dates) {
        this.dates = dates;
    }

    public final int getCount() {
        return this.dates.size();
    }

    public final Object getItem(int position) {
        return this.dates.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A row is inflated only when no recycled one is passed in, but its text is set every time
        // because a reused row still holds an older string.
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(this.dates.get(position));
        return row;
    }
}
