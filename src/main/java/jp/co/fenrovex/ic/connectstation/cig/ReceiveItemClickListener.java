/*
 * Handles taps on rows of the receive list. When the tapped list's id is uiid_receive_info, the
 * activity is asked to show that album's details. Otherwise the tap toggles the row's selection,
 * refreshes the toolbar and recomputes the size label from the jpegSize of all selected albums.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.download.Album;

final class ReceiveItemClickListener implements AdapterView.OnItemClickListener {

    final CigReceiveFragment fragment;
    final CigReceiveAdapter adapter;

    ReceiveItemClickListener(CigReceiveFragment fragment, CigReceiveAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Part for displaying the detailed information about the received data
        if (parent != null && parent.getId() == R.id.uiid_receive_info) {
            if (this.fragment.j() instanceof CigReceiveActivity) {
                CigReceiveActivity activity = (CigReceiveActivity) this.fragment.j();
                activity.showReceiveDetail(adapter.getItemAt(position));
            }
        } else {
            // Initialize bool from the adapter's current state
            boolean bool = adapter.isSelected(position);

            adapter.setSelected(position, !bool);
            // This runs after the toggle so the share button's image and enabled state match the
            // new selection.
            this.fragment.updateToolbar();
            List<Album> currentSelectedItems = new ArrayList<Album>(adapter.getSelectedItems());
            // Example: with selected albums of 2,000,000 and 500,000 bytes, dataSize is 2,500,000,
            // which the label shows in Formatter's short form. Deselecting every album brings it
            // back to zero.
            long dataSize = 0;
            for (Album selectedAlbum : currentSelectedItems) {
                dataSize += selectedAlbum.jpegSize;
            }
            this.fragment.setDataSize(Formatter.formatShortFileSize(this.fragment.j(), dataSize));
        }
    }
}
