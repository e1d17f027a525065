/*
 * Shows the albums waiting to be received, lets the user select some, and passes their UUIDs to
 * the activity through the toolbar's share button. The pending albums come from the ShareManager
 * singleton. The list view's adapter is built once when the view is set up, and refreshReceiveList
 * later reloads it in place: it restores the selection by UUID, updates the size label and
 * rewrites the UUID list stored in CigPreferences. The Reload button in the navigation bar starts
 * the ListLoadTask and DownloadTask chain, whose runnables call back into refreshReceiveList or
 * showErrorDialog on the UI thread. updateToolbar runs again after each selection change, both
 * here and in ReceiveItemClickListener, so the share button tracks the selection.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.download.Album;
import jp.co.fenrovex.ic.connectstation.cig.download.Record;
import jp.co.fenrovex.ic.connectstation.cig.download.XmlTag;
import jp.co.fenrovex.ic.connectstation.cig.drs.response.ErrorCode;
import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationItem;
import jp.co.fenrovex.ic.connectstation.view.Toolbar;

public final class CigReceiveFragment extends android.support.v4.a.u {

    /**
     * Sets one toolbar image: the normal image when one or more albums are selected, the disabled
     * image when none are. Nothing happens unless the object j() returns is a CigReceiveActivity
     * and both the toolbar and the adapter are found; the adapter is missing, for example, while
     * this fragment has no view.
     */
    final void updateToolbar() {
        if (j() instanceof CigReceiveActivity) {
            CigReceiveActivity activity = (CigReceiveActivity) j();
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            CigReceiveAdapter adapter = getReceiveAdapter();
            if (toolbar != null && adapter != null) {
                toolbar.setVisibility(View.VISIBLE);
                toolbar.setToolbarItems(new int[] {
                        (adapter.getSelectedItems().size() > 0) ? R.drawable.img_btn_rcv_nml : R.drawable.img_btn_rcv_dis});
                // Index 0 matches the single image passed above. A new listener replaces the
                // previous one on every call.
                ImageButton shareButton = (ImageButton) toolbar.getToolbarButtons().get(0);
                shareButton.setEnabled(adapter.getSelectedItems().size() > 0); // Only enable if there are selected items
                shareButton.setOnClickListener(new ShareSelectedClickListener(this, activity));
            }
        }
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_cig_receive, container, false);
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        if (null != view) {
            ListView listView = (ListView) view.findViewById(R.id.cig_receive_list);
            if (null != listView) {
                CigReceiveAdapter receiveAdapter = new CigReceiveAdapter(this.j());
                Map<String, Album> pendingDownloads = new HashMap<String, Album>(ShareManager.getInstance().getPendingDownloads());
                receiveAdapter.addItems(pendingDownloads);
                listView.setAdapter(receiveAdapter);
                receiveAdapter.notifyDataSetChanged();
                listView.setOnItemClickListener(new ReceiveItemClickListener(this, receiveAdapter));
                for (String key : pendingDownloads.keySet()) {
                    Album album = pendingDownloads.get(key);
                }
                // No album is selected yet, so the label starts at 0 bytes in Formatter's short
                // form.
                this.setDataSize(Formatter.formatShortFileSize(j(), 0));
            }

            // This runs even when the list view was not found; refreshReceiveList then only
            // switches the layouts and the toolbar, because getReceiveAdapter returns null.
            refreshReceiveList();
            Bundle bundle = h();
            // The dialog is skipped only when the arguments carry nextFragment set to true. With
            // no bundle, or with nextFragment false, fromReceiveInfo is true.
            boolean fromReceiveInfo = (bundle != null) ? !bundle.getBoolean("nextFragment", false) : true;

            // Warn about mobile data communication unless the user chose not to be asked again
            if (fromReceiveInfo
                    && !CigPreferences.getBooleanOrDefault(PreferenceKey.KEY_MOBILE_DATA_COMMUNICATION_WARNING_RECEIVE.key, false)
                    && j() instanceof CigReceiveActivity) {
                CigReceiveActivity activity = (CigReceiveActivity) j();
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View confirmView = inflater.inflate(R.layout.dialog_mobile_data_communication_warning, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setView(confirmView);
                dialogBuilder.setCancelable(false);
                Button okButton = (Button) confirmView.findViewById(R.id.caution_info_ok);
                // The not-ask control is a plain Button whose selected state serves as the checked
                // flag. WarningCheckBoxClickListener toggles it, and WarningOkClickListener saves
                // it under the preference read above.
                Button notAskCheckBox = (Button) confirmView.findViewById(R.id.not_ask_next_check);
                // The dialog is not cancelable, so the OK listener attached below is what
                // dismisses it. That listener needs the dialog returned by show(), so it is
                // attached after show().
                AlertDialog dialog = dialogBuilder.show();
                if (null != okButton && null != notAskCheckBox && null != dialog) {
                    okButton.setOnClickListener(new WarningOkClickListener(this, notAskCheckBox, dialog));
                    notAskCheckBox.setOnClickListener(new WarningCheckBoxClickListener(this, notAskCheckBox));
                }
            }
        }
    }

    /**
     * Reloads the adapter from ShareManager's current pending downloads and re-selects the albums
     * that were selected before, matching them by UUID. It then rewrites the stored UUID list and
     * refreshes the toolbar. It does nothing when there is no view or either layout is missing.
     * Without an adapter, it only switches the layouts and calls updateToolbar.
     */
    public final void refreshReceiveList() {
        View view = w();
        if (null != view) {
            FrameLayout layoutFull = (FrameLayout) view.findViewById(R.id.cig_receive_image_layout);
            RelativeLayout layoutNoReceive = (RelativeLayout) view.findViewById(R.id.cig_receive_no_receive_image_layout);
            if (null != layoutFull && layoutNoReceive != null) {
                if (ShareManager.getInstance().getPendingDownloads().size() > 0) { // Some contents to display
                    layoutFull.setVisibility(View.VISIBLE);
                    layoutNoReceive.setVisibility(View.GONE);
                } else { // The receive list is empty (0 items)
                    layoutFull.setVisibility(View.GONE);
                    layoutNoReceive.setVisibility(View.VISIBLE);
                }

                CigReceiveAdapter adapter = getReceiveAdapter();
                if (adapter != null) {

                    // --- Clear selection BEFORE updating the adapter data ---
                    List<Album> selectedItems = new ArrayList<Album>(adapter.getSelectedItems());
                    adapter.selectedPositions.clear();

                    // Update the adapter's data with new pending downloads.
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();

                    ShareManager shareManager = ShareManager.getInstance();
                    Map<String, Album> newData = shareManager.getPendingDownloads();
                    adapter.addItems(new HashMap<String, Album>(newData));

                    // Restore the previous selection by UUID
                    long dataSize = 0;
                    // Example: albums A and C were selected, and the reload returns B, C, D. Only
                    // index 1 (C) is selected again and dataSize becomes C's jpegSize. A is
                    // dropped because it is no longer pending.
                    for (int i=0; i<adapter.getCount(); i++) {
                        Album album = adapter.getItemAt(i);
                        for (Album selectedItemFromOld : selectedItems) {
                            // Every row is compared against every previously selected album, so
                            // the work grows with the row count times the selection count.
                            if (((Record) selectedItemFromOld).getAttribute(XmlTag.UUID).equals(((Record) album).getAttribute(XmlTag.UUID))) {
                                dataSize += album.jpegSize;
                                adapter.setSelected(i, true);
                            }
                        }
                    }
                    // The label reflects only the restored selection; when nothing is restored it
                    // shows zero bytes.
                    setDataSize(Formatter.formatShortFileSize(j(), dataSize));

                    // Delete received data list in SharedPreferences
                    String keyUuidAlbum = PreferenceKey.KEY_DOWNLOAD_ALBUM_INFO_READ_KEY.key;
                    // Stored UUIDs live under the prefix followed by 0, 1, 2 and so on. Removal
                    // walks upward from 0 and stops at the first index that has no entry.
                    int i = 0;
                    while (CigPreferences.contains(keyUuidAlbum + String.valueOf(i))) {
                        CigPreferences.remove(keyUuidAlbum + String.valueOf(i));
                        i++;
                    }
                    // The index is reset so that the new list again starts at the prefix followed
                    // by 0.
                    i = 0;

                    // Save received completed data in SharedPreferences
                    Map<String, Album> pendingMap = shareManager.getPendingDownloads();
                    // Entries are written in the map's iteration order. The index advances even
                    // for a null album, so that slot is left unused: for A, null, C the keys used
                    // are prefix+0 and prefix+2.
                    for (String key : pendingMap.keySet()) {
                        Album album = pendingMap.get(key);
                        if (album != null) {
                            CigPreferences.putString(keyUuidAlbum + String.valueOf(i), ((Record) album).getAttribute(XmlTag.UUID));
                        }
                        i++;
                    }

                    // This second notify makes the rows show the selection restored above.
                    adapter.notifyDataSetChanged();
                }

                // This runs after the restore so the share button's image and enabled state match
                // the restored selection.
                updateToolbar();
            }
        }
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public final void onConfigurationChanged(Configuration configration) {
        super.onConfigurationChanged(configration);
    }

    @Override
    public final void x() {
        super.x();

        if (j() instanceof CigReceiveActivity) {
            CigReceiveActivity activity = (CigReceiveActivity) j();
            NavigationBar navigationBar = (NavigationBar) activity.findViewById(R.id.navigation_bar);
            if (navigationBar != null) {
                ArrayList<NavigationItem> rightNavigationItemList = new ArrayList<NavigationItem>();

                // This right button is for Reload
                rightNavigationItemList.add(NavigationItem.create(k().getString(R.string.gl_Reload)));
                navigationBar.setRightNavigationItems(rightNavigationItemList);

                Button reloadButton = (Button) navigationBar.getRightNavigationButtons().get(0);
                if (reloadButton != null) {
                    // Reload shows the progress indicator and runs ListLoadTask. The chain ends in
                    // refreshReceiveList or in an error dialog, and both paths hide the progress
                    // again.
                    reloadButton.setOnClickListener(new ReloadClickListener(this, activity));
                }

                navigationBar.showBackButton();
                View backButton = navigationBar.getBackButton();
                // BackClickListener asks the activity to pop the fragment.
                backButton.setOnClickListener(new BackClickListener(this, activity));
                navigationBar.setTitle(k().getString(R.string.gl_Title_ImageReceiving));
            }
        }
        updateToolbar();
    }

    @Override
    public final void y() {
        super.y();
    }

    @Override
    public final void z() {
        super.z();
    }

    /**
     * Writes text that is already formatted into the size label. The call is ignored when the
     * fragment has no view or the label is not found.
     */
    public final void setDataSize(String dataSize) {
        View view = w();
        if (null != view) {
            TextView textDataSize = (TextView) view.findViewById(R.id.cig_receive_data_size);
            if (null != textDataSize) {
                textDataSize.setText(dataSize);
            }
        }
    }

    /**
     * The adapter is looked up through the list view instead of being kept in a field, so the
     * result is null whenever the view or the list is absent. The cast relies on the adapter that
     * was set when the view was set up.
     */
    public final CigReceiveAdapter getReceiveAdapter() {
        View view = this.w();
        CigReceiveAdapter ret = null;
        if (view != null) {
            ListView lv = (ListView) view.findViewById(R.id.cig_receive_list);
            if (lv != null) {
                ret = (CigReceiveAdapter) lv.getAdapter();
            }
        }
        return ret;
    }

    /**
     * Shows a message with a single OK button whose listener does nothing, so pressing OK just
     * closes the dialog. Nothing is shown unless the host is a CigReceiveActivity.
     */
    public final void showErrorDialog(String errMessage) {
        if (j() instanceof CigReceiveActivity) {
            CigReceiveActivity activity = (CigReceiveActivity) j();
            AlertDialog.Builder having = new AlertDialog.Builder(activity);
            having.setMessage(errMessage);
            having.setPositiveButton(a(R.string.gl_OK), new NoOpDialogClickListener(this));
            having.show();
        }
    }

    /**
     * CONNECTION_ERROR and SERVER_DB_ERROR share one message, and three other codes each have
     * their own. Every other value, including NO_ERROR and null, gets the general error text.
     */
    public final String getErrorMessage(ErrorCode error) {
        String retStr;
        if (error == ErrorCode.SERVER_MAINTENANCE_ERROR) {
            retStr = k().getString(R.string.ms_Error_UpdatingCiG);
        } else if ((ErrorCode.CONNECTION_ERROR == error) || (ErrorCode.SERVER_DB_ERROR == error)) {
            retStr = k().getString(R.string.ms_Error_NotConnectedCiG);
        } else if (error == ErrorCode.UPDATE_LICENSE_ERROR) {
            retStr = k().getString(R.string.ms_Error_UpdateLicense);
        } else if (error == ErrorCode.ACCOUNT_NOT_REGISTERED_ERROR) {
            retStr = k().getString(R.string.ms_Error_NotFoundAccount);
        } else {
            retStr = k().getString(R.string.ms_GeneralError);
        }
        return retStr;
    }
}
