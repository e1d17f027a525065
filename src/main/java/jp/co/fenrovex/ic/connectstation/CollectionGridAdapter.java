/*
 * Adapts a MediaGroupList to the CollectionAdapter API for the grid gallery, with each month group
 * as a section and its items as rows. Counts and lookups read monthGroups directly and are indexed
 * by IndexPath section and row. bindItem fills a reused cell in four steps: the thumbnail (taken
 * from the item or loaded asynchronously through ThumbnailLoadCallback), the selection checkbox, a
 * fade overlay tied to MediaLibrary pendingItems and to an upload queued with
 * SelectionResultCallback, and the video duration. The item flags loading and ready keep repeated
 * binds from starting duplicate loads or uploads.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import jp.co.fenrovex.ic.connectstation.view.IndexPath;

/**
 * Our CollectionAdapter for the grid layout based gallery view.
 */
public final class CollectionGridAdapter extends CollectionAdapter {
    /**
     * mediaItems is the flat list behind the header total, and monthGroups holds the sections used
     * by every other lookup.
     */
    private MediaGroupList collectionData;
	Context context;
    boolean selectable = false;

    /**
     * Constructor for CollectionGridAdapter.
     * @param collectionData Media to be displayed.
     */
	public CollectionGridAdapter(MediaGroupList collectionData) {
		this.collectionData = collectionData;

        // These set inherited CollectionAdapter fields; the overlay alpha 192 of 255 is about 75%
        // opaque white.
        currentPosition = Color.BLACK;
        overlayColor = Color.argb(192, 255, 255, 255);
	}

    /**
     * Gets the total number of items.
     * @return The total number of items.
     */
    @Override
    public final long getItemTotal() {
        // A null mediaItems list counts as zero, so the header shows 0 instead of throwing.
        return this.collectionData.mediaItems == null ? 0 : this.collectionData.mediaItems.size();
    }

    /**
     * Gets the section for the index.
     * @param index Index.
     * @return Section associated with the index.
     */
    @Override
    public final Object getSection(int index) {
        // There is no bounds check, so an index outside monthGroups throws from the list.
        return this.collectionData.monthGroups.get(index);
    }

    /**
     * Gets the item for the index.
     * @param indexPath IndexPath.
     * @return Item associated with the IndexPath.
     */
    @Override
    public final Object getItem(IndexPath indexPath) {
        // The section picks the MonthGroup and the row picks the item within it; for example,
        // section 1 and row 3 give the fourth item of the second month.
        return ((MonthGroup) this.collectionData.monthGroups.get(indexPath.section)).items.get(indexPath.row);
    }

    /**
     * Populates the header.
     * @param headerView Header to be inflated.
     */
    @Override
    public final void bindHeader(View headerView) {
        TextView textView =
                (TextView) headerView.findViewById(R.id.collection_item_numberOfItemTextView);

        // A header layout without the count label is left unbound.
        if (textView != null) {
            long nums = getItemTotal();

            if (nums == -1) {
                textView.setText("");
            } else {
                Resources res = headerView.getResources();
                // The localized format string receives the total as a long.
                textView.setText(String.format(res.getString(R.string.gl_lbl_ImageNums), nums));
            }
        }
    }

    /**
     * Populates the items.
     * @param indexPath IndexPath.
     * @param cell Cell to be inflated.
     * @param parent Parent view group of the cell.
     */
    @Override
    public final void bindItem(IndexPath indexPath, View cell, ViewGroup parent) {
        MediaItem item = (MediaItem) getItem(indexPath);

        ImageView thumbView =
                (ImageView) cell.findViewById(R.id.collection_item_thumbnailImageView);
        // Tablets fit the whole image inside the cell, while phones crop it to fill the cell.
        thumbView.setScaleType(MediaUtils.isTablet(parent.getContext()) ?
                ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        thumbView.setBackgroundColor(Color.TRANSPARENT);
        Bitmap bitmap = item.getThumbnail();
        if (bitmap != null) {
            // The bitmap is applied only while the view has no drawable, so a cell that already
            // shows an image keeps it.
            if (thumbView.getDrawable() == null) {
                thumbView.setImageBitmap(bitmap);
                cell.setBackgroundColor(Color.WHITE);
            }
        } else {
            // No load starts while item.loading is set, so rebinding the same cell does not
            // request the thumbnail twice.
            if (!item.loading) {
                item.loadThumbnail(context, new ThumbnailLoadCallback(this, thumbView, cell));
            }
        }

        final ImageView checkboxView =
                (ImageView) cell.findViewById(R.id.collection_item_checkboxImageView);
        if (this.isItemSelected(indexPath)) {
            checkboxView.setVisibility(View.VISIBLE);
        } else {
            checkboxView.setVisibility(View.GONE);
        }

        View fadeView =
                cell.findViewById(R.id.collection_item_fadeViewForNotSupport);
        if (selectable) {
            // An item whose mediaId is listed in pendingItems is shown faded.
            if (!MediaLibrary.getInstance().pendingItems.contains(item.mediaId)) {
                fadeView.setVisibility(View.GONE);

                // ready marks an upload already queued for this item; SelectionResultCallback
                // clears it when the result arrives.
                if (!item.ready) {
                    item.ready = true;
                    AssetTransferManager.getInstance().queueUpload(item, new SelectionResultCallback(this, item, fadeView));
                }
            } else {
                fadeView.setVisibility(View.VISIBLE);
            }
        } else {
            fadeView.setVisibility(View.GONE);
        }

        // For video, the time label is filled by passing item.fileSize to formatDuration; other
        // media hide the movie icon.
        if (MediaType.VIDEO.equals(item.mediaType)) {
            final TextView textView = (TextView) cell.findViewById(R.id.collection_item_timeLabel);
            textView.setText(MediaUtils.formatDuration(item.fileSize));
        } else {
            final View videoImg =
                    cell.findViewById(R.id.collection_item_infoImageViewForMovie);
            videoImg.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getSectionCount() {
        // One section exists for each month group.
        return collectionData.monthGroups.size();
    }

    @Override
    public final int getItemCount(int section) {
        // Row count of the given section, read from that MonthGroup's item list.
        return ((MonthGroup) this.collectionData.monthGroups.get(section)).items.size();
    }

    @Override
    public final Date getSectionDate(int section)
    {
        // The date the grid uses to label this section.
        return ((MonthGroup) this.collectionData.monthGroups.get(section)).date;
    }
}
