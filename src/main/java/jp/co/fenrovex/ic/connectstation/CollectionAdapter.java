/*
 * Base adapter for a sectioned CollectionView. Its content methods return zero or null here, so
 * findPosition, getSelectedItems and bindHeader only see items once a subclass overrides
 * getSectionCount, getItemCount and getItem. Selection is kept as a list of IndexPath values, and
 * each selection change asks the view to lay out again. Because of that, collectionView must be
 * set before setItemSelected or clearSelection is called.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import jp.co.fenrovex.ic.connectstation.view.CollectionView;
import jp.co.fenrovex.ic.connectstation.view.IndexPath;

public class CollectionAdapter {
    /**
     * Positions are matched through IndexPath.equals. Selecting the same position twice stores it
     * twice, and ArrayList.remove drops only one copy, so a single deselect then leaves it
     * selected.
     */
    private ArrayList selection = new ArrayList();
    public CollectionView collectionView;
    boolean expanded;
    public int currentPosition = -1;
    /**
     * Alpha 192 of 255 gives black at about 75 percent opacity.
     */
    public int overlayColor = Color.argb(192, 0, 0, 0);

    public final void setItemSelected(IndexPath position, boolean selected) {
        if (selected) {
            this.selection.add(position);
        } else {
            this.selection.remove(position);
        }

        this.collectionView.requestLayout();
    }

    /**
     * Scans sections and items in order and returns the first position whose item equals the
     * argument, or null when none does. The inner break only leaves the item loop, so the check
     * after it stops the section loop too. The argument must not be null.
     */
    public final IndexPath findPosition(Object item) {
        IndexPath position = null;

        for (int section = 0; section < this.getSectionCount(); ++section) {
            for (int item2 = 0; item2 < this.getItemCount(section); ++item2) {
                IndexPath testPosition = new IndexPath(section, item2);
                if (item.equals(this.getItem(testPosition))) {
                    position = testPosition;
                    break;
                }
            }

            if (position != null) {
                break;
            }
        }

        return position;
    }

    public long getItemTotal() {
        return 0L;
    }

    public int getSectionCount() {
        return 0;
    }

    public int getItemCount(int sectionIndex) {
        return 0;
    }

    public Object getItem(IndexPath position) {
        return null;
    }

    public final boolean isItemSelected(IndexPath position) {
        return this.selection.contains(position);
    }

    public Object getSection(int sectionIndex) {
        return null;
    }

    public Date getSectionDate(int sectionIndex) {
        return null;
    }

    public void bindHeader(View headerView) {
        TextView itemNumber = (TextView) headerView.findViewById(R.id.collection_item_numberOfItemTextView);
        if (itemNumber != null) {
            long numImages = this.getItemTotal();
            // A total of -1 or a list with no sections leaves the count label empty instead of
            // formatting the resource string with numImages.
            if (numImages == -1L || this.getSectionCount() == 0) {
                itemNumber.setText("");
            } else {
                itemNumber.setText(String.format(headerView.getResources().getString(R.string.gl_lbl_ImageNums), numImages));
            }
        }

    }

    public void bindItem(IndexPath position, View itemView, ViewGroup parent) {
    }

    public final void clearSelection() {
        this.selection.clear();
        this.collectionView.requestLayout();
    }

    public final ArrayList getSelectedItems() {
        ArrayList selected = new ArrayList();

        // The result follows section-then-item order, and selected positions that lie beyond the
        // current counts are left out.
        for (int section = 0; section < this.getSectionCount(); ++section) {
            for (int item = 0; item < this.getItemCount(section); ++item) {
                IndexPath position = new IndexPath(section, item);
                if (this.isItemSelected(position)) {
                    selected.add(this.getItem(position));
                }
            }
        }

        return selected;
    }
}
