/*
 * Reports a tapped date to the SearchDialogListener returned by the fragment's j(). It finds the
 * list view inside the view returned by w() and reads the adapter's item at the tapped position.
 * Every step is null-checked, so a missing listener, view, list or adapter makes the tap do
 * nothing.
 */
package jp.co.fenrovex.ic.connectstation;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchDialogFragment fragment;

    SearchItemClickListener(SearchDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchDialogListener listener = (SearchDialogListener) fragment.j();
        
        if (listener != null) {
            View dialog = fragment.w();
            DateListAdapter adapter = null;
            
            if (dialog != null) {
                ListView view2 = (ListView) dialog.findViewById(R.id.uiid_search_listView);
                adapter = view2 == null ? null : (DateListAdapter) view2.getAdapter();
            }
            
            if (adapter != null) {
                listener.onSearchSelected((String) adapter.getItem(position));
            }
        }
    }
}
