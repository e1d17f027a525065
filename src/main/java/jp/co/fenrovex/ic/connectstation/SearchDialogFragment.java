/*
 * Shows a list of date strings in a fixed-size square window and tells a SearchDialogListener when
 * the window closes. The view is inflated from fragment_search. The dates come from the
 * dateStrings list of the Bundle returned by h(), and the list gets a DateListAdapter plus a
 * SearchItemClickListener for taps. The window size is set on the Dialog returned by c(). The
 * object returned by j() is cast to SearchDialogListener for the dismiss and selection callbacks.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;

public final class SearchDialogFragment extends android.support.v4.a.t {
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

	@Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        a();
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        ArrayList<String> dates = h().getStringArrayList("dateStrings");
        
        // Without a dateStrings list, neither an adapter nor a click listener is attached, so the
        // list stays empty.
        if (dates != null) {
            DateListAdapter adapter = new DateListAdapter(dates);
            ListView listView = (ListView) view.findViewById(R.id.uiid_search_listView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new SearchItemClickListener(this));
        }
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        Dialog dialog = c();
        // The cast truncates scaledDensity times 300 to whole pixels: 1.5 gives 450, and 2.625
        // gives 787.
        DisplayMetrics metrics = k().getDisplayMetrics();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        
        // The dialog is 300 scaled pixels wide and high.
        params.width = (int) (metrics.scaledDensity * 300.0F);
        params.height = (int) (metrics.scaledDensity * 300.0F);
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The cast happens before the null check, so an object that does not implement
        // SearchDialogListener throws ClassCastException.
        SearchDialogListener parent = (SearchDialogListener) j();
        
        if (parent != null) {
            parent.onDismissed();
        }
    }
}
