/*
 * Adapts an Album's date groups to the collection view. Each section is a DateGroup from
 * source.groups and each row is one of its items. bindItem fills a single cell with its thumbnail,
 * selection checkbox, video mark and duration label. A thumbnail comes from the item's cached
 * bitmap if there is one, is otherwise loaded asynchronously through ThumbnailBinder, and when the
 * item has no URL the album's selectItem is called for that position. All lookups read
 * source.groups directly, so section and row indices must be in range.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import jp.co.fenrovex.ic.connectstation.view.IndexPath;

public final class AlbumCollectionAdapter extends CollectionAdapter {
  
  private Album source;
  
  public AlbumCollectionAdapter(Album source) {
    super();
    this.source = source;
  }

  @Override
  public final long getItemTotal() {
    // Returns the album's totalCount field rather than the sum of getItemCount over all sections.
    return this.source.totalCount;
  }

  @Override
  public final Object getSection(int section) {
    return this.source.groups.get(section);
  }

  @Override
  public final Object getItem(IndexPath index) {
    // Every group is cast to DateGroup; an out-of-range section or row makes get throw
    // IndexOutOfBoundsException.
    final DateGroup group = (DateGroup)this.source.groups.get(index.section);
    return group.items.get(index.row);
  }

  @Override
  public final void bindItem(final IndexPath index, final View view, ViewGroup parent) {
    ContentItem item = (ContentItem)this.getItem(index);
    ImageView thumbnailImageView = (ImageView)view.findViewById(R.id.collection_item_thumbnailImageView);
    // Tablets fit the whole thumbnail inside the cell; phones crop it to fill the cell.
    thumbnailImageView.setScaleType(MediaUtils.isTablet(parent.getContext()) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
    Bitmap bitmap = item.getThumbnail();
    if (bitmap != null) {
      // The cached bitmap is set only while the ImageView shows nothing, and the cell background
      // then becomes transparent (color 0).
      if (thumbnailImageView.getDrawable() == null) {
        thumbnailImageView.setImageBitmap(bitmap);
        view.setBackgroundColor(0);
      }
    }
    else {
      java.net.URL url = item.getThumbnailUrl();
      if (url == null) {
        // With no cached bitmap and no URL to load from, the album's selectItem is called for this
        // position instead.
        this.source.selectItem(index.section, index.row);
      }
      else {
        // ThumbnailBinder keeps the adapter, image view and cell so it can place the bitmap once
        // loading finishes.
        item.loadThumbnail(new ThumbnailBinder(this, thumbnailImageView, view));
      }
    }
    ImageView checkboxImageView = (ImageView)view.findViewById(R.id.collection_item_checkboxImageView);
    // The checkbox shows only in expanded mode and only for a selected item.
    checkboxImageView.setVisibility(this.expanded && this.isItemSelected(index) ? View.VISIBLE : View.GONE);
    View movieMark = view.findViewById(R.id.collection_item_infoImageViewForMovie);
    movieMark.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
    if (movieMark.getVisibility() == View.VISIBLE) {
      if (thumbnailImageView.getDrawable() != null) {
        Rect bounds = thumbnailImageView.getDrawable().getBounds();
        if (bounds.width() > 0) {
          if (bounds.width() > bounds.height()) {
            int width = thumbnailImageView.getWidth(); // アイテムの横幅
            int height = bounds.height(); // サムネの縦幅
            int bwidth = bounds.width(); // サムネの横幅
            int swidth = thumbnailImageView.getHeight(); // ビューの縦幅
          }
        }
      }
    }
    TextView timeLabel = (TextView)view.findViewById(R.id.collection_item_timeLabel);
    // Non-video items keep this empty label.
    String s = "";
    if (item.isVideo()) {
      int hour = 0;
      int min = 0;
      int sec = 0;
      // duration in the form "hh:mm:ss.xxx"
      String type = item.type;
      // The duration is read from item.type. For "01:02:03.500" the separators are at 2, 5 and 8,
      // giving "01:02:03"; "00:04:07.000" gives "04:07". If any separator is missing, all fields
      // stay 0 and "00:00" is shown. A non-numeric field throws NumberFormatException.
      if (type != null) {
        int pos1 = type.indexOf(':');
        int pos2 = type.indexOf(':', pos1 + 1);
        int pos3 = type.indexOf('.', pos2 + 1);
        if (pos1 >= 0 && pos2 >= 0 && pos3 >= 0) {
          hour = Integer.valueOf(type.substring(0, pos1));
          min = Integer.valueOf(type.substring(pos1 + 1, pos2));
          sec = Integer.valueOf(type.substring(pos2 + 1, pos3));
        }
      }
      // The hour field is dropped when it is zero.
      if (hour <= 0)
        s = String.format("%02d:%02d", min, sec);
      else
        s = String.format("%02d:%02d:%02d", hour, min, sec);
    }
    timeLabel.setText(s);
    View notSupportMark = view.findViewById(R.id.collection_item_fadeViewForNotSupport);
    // The not-supported overlay is hidden for every item bound here.
    notSupportMark.setVisibility(View.GONE);
  }

  @Override
  public final int getSectionCount() {
    return this.source.groups.size();
  }

  @Override
  public final int getItemCount(int section) {
    DateGroup group = (DateGroup)this.source.groups.get(section);
    return group.items.size();
  }

  @Override
  public final Date getSectionDate(int section) {
    DateGroup group = (DateGroup)this.source.groups.get(section);
    return group.date;
  }

}
