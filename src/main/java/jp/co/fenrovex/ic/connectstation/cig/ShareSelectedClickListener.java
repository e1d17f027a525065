/*
 * Handles the toolbar's share button. It collects the UUID attributes of the adapter's selected
 * albums and passes the list to the activity's showReceiveFragment.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.cig.download.Album;
import jp.co.fenrovex.ic.connectstation.cig.download.Record;
import jp.co.fenrovex.ic.connectstation.cig.download.XmlTag;

final class ShareSelectedClickListener implements View.OnClickListener {

    final CigReceiveFragment fragment;
    final CigReceiveActivity activity;

    ShareSelectedClickListener(CigReceiveFragment parent, CigReceiveActivity caller) {
        this.fragment = parent;
        this.activity = caller;
    }

    @Override
    public void onClick(View view) {
        CigReceiveAdapter adapter = this.fragment.getReceiveAdapter();
        List<Album> selectedItemsCopy = new ArrayList<Album>(adapter.getSelectedItems());
        List<String> uuidList = new ArrayList<String>();
        for (Album item : selectedItemsCopy) {
            String uuid = ((Record) item).getAttribute(XmlTag.UUID);
            // Albums whose UUID is null or empty are left out, so the list can be shorter than the
            // selection. For example, three selected albums, one with an empty UUID, give two
            // entries.
            if (uuid != null && !uuid.isEmpty()) {
                uuidList.add(uuid);
            }
        }
        activity.showReceiveFragment(uuidList);
    }
}
