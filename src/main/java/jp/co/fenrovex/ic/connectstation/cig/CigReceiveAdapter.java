/*
 * List adapter for received albums. Each row shows a nickname, three media counts and a size, plus
 * a selection check box and an info icon that opens the album's detail. Albums are appended
 * through addItems and kept in insertion order. Selection is tracked separately as a list of row
 * positions, which getSelectedItems turns back into albums. Row text is resolved at bind time by
 * matching the album's alias ID against ShareManager's confirmed share requests.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.Activity;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.connectstation.R;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.cig.download.Album;
import jp.co.fenrovex.ic.connectstation.cig.download.Record;
import jp.co.fenrovex.ic.connectstation.cig.download.XmlTag;

public final class CigReceiveAdapter extends BaseAdapter {
    // Constructors
    public CigReceiveAdapter(Activity activity_param) {
        this.selectedPositions = new ArrayList<Integer>();
        this.items = new ArrayList<Album>();
        this.dateFormat = "yyyy/MM/dd HH:mm";
        this.savedKeys = new ArrayList();

        this.activity = activity_param;
        int i = 0;
        // Reads downloadAlbumInfoRead0, downloadAlbumInfoRead1 and so on, and stops at the first
        // missing index. With keys 0, 1 and 3 stored, only 0 and 1 are read. Empty values are
        // skipped.
        for (String miniatureKey = PreferenceKey.KEY_DOWNLOAD_ALBUM_INFO_READ_KEY.key + String.valueOf(0); CigPreferences.contains(miniatureKey); i++, miniatureKey = PreferenceKey.KEY_DOWNLOAD_ALBUM_INFO_READ_KEY.key + String.valueOf(i)) {
            String string = CigPreferences.getString(miniatureKey);
            if (string != null && !string.isEmpty()) {
                this.savedKeys.add(string);
            }
        }
    }

    // Methods

    public final ArrayList getSelectedItems() {
        // Walks positions 0 to getCount()-1, so albums come back in row order whatever order they
        // were selected in. A stored position at or beyond getCount is never reached.
        ArrayList selectedItems = new ArrayList();
        for (int i = 0; i < getCount(); i++) {
            if (isSelected(i)) {
                selectedItems.add(getItemAt(i));
            }
        }
        return selectedItems;
    }

    public final Album getItemAt(int i) {
        // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return (Album) this.items.get(i);
    }

    /**
     * Selecting the same position twice stores it twice, and one deselect then removes only one
     * copy.
     */
    public final void setSelected(int i, boolean isSelectd) {
        if (isSelectd) {
            this.selectedPositions.add(Integer.valueOf(i));
        } else {
            // Integer.valueOf makes Java pick remove(Object), which drops one matching entry;
            // remove(int) would delete by index instead.
            selectedPositions.remove(Integer.valueOf(i));
        }
        // Redraws the rows so check boxes follow the new state.
        notifyDataSetChanged();
    }

    /**
     * Appends each non-null album in the map's key iteration order. It does not clear earlier
     * items and does not call notifyDataSetChanged. Keys are cast to String, so any other key type
     * throws ClassCastException.
     */
    public final void addItems(Map map) {
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            Album album = (Album) map.get((String) it.next());
            if (album != null) {
                this.items.add(album);
            }
        }
    }

    public final boolean isSelected(int i) {
        // i is autoboxed and compared by value, so a position counts as selected while at least
        // one copy of it is stored.
        return selectedPositions.contains(i);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public final long getItemId(int i) {
        // IDs follow row positions, not albums.
        return (long) i;
    }

    @Override
    public final View getView(int i, final View view, ViewGroup viewGroup) {
        View inflate = view;
        ViewGroup viewGroup2 = viewGroup;
        // A new row is inflated only when no recycled view is given and a parent exists; with
        // neither, the method returns null.
        if (inflate == null && viewGroup2 != null) {
            // Inflated with a null parent, so no layout params from the list are applied at
            // inflate time.
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_cig_receive, null);
        }
        TextView textView = null;
        TextView textView2 = null;
        TextView textView3 = null;
        CheckBox checkBox = null;
        ImageView imageView = null;
        TextView textView4 = null;
        TextView textView5 = null;
        if (inflate != null) {
            // The background is set on every bind because rows are recycled: row 0 gets
            // selector_borders and every later row selector_bottom_border.
            if (i == 0) {
                inflate.setBackgroundResource(R.drawable.selector_borders);
            } else {
                inflate.setBackgroundResource(R.drawable.selector_bottom_border);
            }
            TextView textView6 = (TextView) inflate.findViewById(R.id.uiid_receive_nickname);
            textView5 = (TextView) inflate.findViewById(R.id.uiid_receive_photo);
            TextView textView7 = (TextView) inflate.findViewById(R.id.uiid_receive_raw);
            TextView textView8 = (TextView) inflate.findViewById(R.id.uiid_receive_move);
            TextView textView9 = (TextView) inflate.findViewById(R.id.uiid_receive_size);
            checkBox = (CheckBox) inflate.findViewById(R.id.uiid_list_cig_receive_check);
            textView2 = textView7;
            textView3 = textView8;
            textView = textView6;
            textView4 = textView9;
            imageView = (ImageView) inflate.findViewById(R.id.uiid_receive_info);
        }
        // A position beyond the item list leaves a recycled row's old content in place.
        if (this.items.size() > i) {
            Album item = (Album) this.items.get(i);
            // Text is filled only when the four checked text views and the parent are present;
            // textView5 is the photo view.
            if (!(textView == null || textView2 == null || textView3 == null || textView4 == null || viewGroup2 == null)) {
                String aliasId = ((Record) item).getAttribute(XmlTag.T_ALIAS_ID);
                // エイリアスIDが一致する共有情報を検索
                Iterator it = new ArrayList(ShareManager.getInstance().shareInfoList.getConfirmedRequests()).iterator();
                ShareInfo shareInfo = null;
                while (it.hasNext()) {
                    ShareInfo next = (ShareInfo) it.next();
                    if (next.aliasId.equals(aliasId)) {
                        shareInfo = next;
                        break;
                    }
                }

                if (shareInfo != null) {
                    textView.setText(shareInfo.nickName);

                    int movieNum = item.imageCount;
                    int photoNum = item.tiffPngCount;
                    int picNum = item.videoCount;


                    // By view ID, the photo view gets imageCount, the raw view gets tiffPngCount
                    // and the move view gets videoCount. The size view shows dataSize as a short,
                    // unit-scaled string for the parent's context.
                    String jpegStr = String.valueOf(movieNum);
                    String rawStr = String.valueOf(photoNum);
                    String moveStr = String.valueOf(picNum);

                    textView5.setText(jpegStr);
                    textView2.setText(rawStr);
                    textView3.setText(moveStr);

                    textView4.setText(Formatter.formatShortFileSize(viewGroup.getContext(), item.dataSize));
                } else {
                    // With no matching confirmed request, the row is blanked rather than left
                    // showing a recycled row's text.
                    textView.setText("");
                    textView5.setText("");
                    textView2.setText("");
                    textView3.setText("");
                    textView4.setText("");
                }
            }
            if (checkBox != null) {
                // Set on every bind so a recycled check box shows this position's selection.
                checkBox.setChecked(isSelected(i));
            }
            if (imageView != null) {
                // A new listener bound to this position replaces any listener left from the row's
                // earlier use.
                imageView.setOnClickListener(new ItemClickListener(this, i));
            }
        }
        return inflate;
    }

    // Fields
    Activity activity;
    /**
     * Albums in insertion order; both row positions and selectedPositions index into this list.
     */
    List items;
    /**
     * Holds row positions, not albums, so an entry refers to whatever item sits at that index.
     */
    ArrayList selectedPositions;
    private final String dateFormat;
    private List savedKeys;
}
