/*
 * Binds the session's album list to list rows, filling each row's name, item count, comment,
 * thumbnail and selection checkbox. Missing data is requested while a row is drawn: an unknown
 * count, a null comment and an uncached thumbnail each start a request whose completion calls
 * notifyDataSetChanged, so the row is drawn again with the new data. Selection is stored as row
 * positions in this adapter, and selectionMode decides whether checkboxes are shown.
 */
package jp.co.fenrovex.ic.connectstation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class AlbumListAdapter extends BaseAdapter 
{
	/**
	 * Row positions as Integers; a membership test answers isSelected, and each change triggers a
	 * redraw.
	 */
	private ArrayList selectedPositions = new ArrayList();
	private ConnectSession session;
	boolean selectionMode;

	public final void clearSelection()
	{
		selectedPositions.clear();
		notifyDataSetChanged();
	}

	public final void setSelected(int position, boolean selected)
	{
		if(selected)
		{
			selectedPositions.add(Integer.valueOf(position));
		}
		else
		{
			selectedPositions.remove(Integer.valueOf(position));
		}
		notifyDataSetChanged();
	}

	public final boolean isSelected(int position)
	{
		return selectedPositions.contains(position);
	}

	public AlbumListAdapter(ConnectSession session)
	{
		super();
		this.session = session;
	}

	@Override
	public final int getCount() 
	{
		return session.albums.size();
	}

	@Override
	public final Object getItem(int i)
	{
		return session.albums.get(i);
	}

	@Override
	public final long getItemId(int i) 
	{
		// The row position doubles as the id.
		return i;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if(view == null)
		{
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_album, null);
		}

		List albums = session.albums;
		// Returns the view unfilled when the album list holds fewer entries than this position
		// needs.
		if(albums.size() < position + 1)
		{
			return view;
		}
		
		int btn_color = 0;
		Album album = (Album)getItem(position);
		boolean selected = isSelected(position);
		if(selected)
		{
			// Selected rows get a white tint at alpha 32 of 255; other rows get 0, which is fully
			// transparent.
			btn_color = Color.argb(32, 255, 255, 255);
		}
		view.setBackgroundColor(btn_color);
		
		ItemCountListener imagesCallback;
		
		// Name
		TextView nameLabel = (TextView)view.findViewById(R.id.uiid_albumthmb_nameLabel);
		nameLabel.setText(album.name);
		MediaUtils.ellipsizeToTwoLines(nameLabel, TextUtils.TruncateAt.MIDDLE);
		
		// Number of items
		TextView numItemsLabel = (TextView)view.findViewById(R.id.uiid_albumthmb_numberOfItemsLabel);
		long album_totalCount = album.totalCount;
		// An unknown count shows blank and requests the count. The refresh redraws the row, and
		// loadItemCount's flag keeps repeated draws from duplicating that request.
		if(album_totalCount != -1)
		{
			String text = String.format(view.getResources().getString(R.string.gl_lbl_ImageNums), album_totalCount);
			numItemsLabel.setText(text);
		}
		else
		{
			numItemsLabel.setText("");
			imagesCallback = new AdapterRefreshOnResult(this);
			album.loadItemCount(imagesCallback);
		}
		
		// Comment
		TextView commentLabel = (TextView)view.findViewById(R.id.uiid_albumthmb_commentLabel);
		String comment = album.comment;
		if(comment != null)
		{
			commentLabel.setText(comment);
			MediaUtils.ellipsizeToTwoLines(commentLabel, TextUtils.TruncateAt.MIDDLE);
		}
		else
		{
			commentLabel.setText("");
			AlbumCommentListener commentCallback = new AdapterRefreshOnDone(this);
			ConnectSession albumSession = (ConnectSession)album.contextRef.get();
			// With the session gone, the callback runs at once and only refreshes; otherwise album
			// info is requested, and AlbumCommentCallback receives the album, callback and
			// session.
			if(albumSession == null)
			{
				Boolean.valueOf(false);
				commentCallback.onComplete();
			}
			else
			{
				URL commentUrl = albumSession.urlBuilder.getAlbumInfoUrl(album.albumId);
				HttpRequestQueue.getInstance().enqueue(commentUrl, "GET", new AlbumCommentCallback(album, commentCallback, albumSession));
			}
		}
		
		// Album picture
		ImageView imageView = (ImageView)view.findViewById(R.id.uiid_albumthmb_thumbnailImageView);

		URL thumbUrl = album.getPathUrl();
		Bitmap cached = null;
		// The cache is keyed by URL and the album's orientation mode; a null URL skips the lookup.
		if(thumbUrl != null)
		{
			cached = AssetTransferManager.getInstance()
					.getCachedBitmap(thumbUrl, album.mode);
		}
		if(cached != null)
		{
			imageView.setImageBitmap(cached);
		}
		else
		{
			// The image is cleared so a recycled row does not show another album's picture; a null
			// URL just refreshes instead of downloading.
			imageView.setImageDrawable(null);

			URL thumbUrl2 = album.getPathUrl();
			CompletionListener assetListener = new AdapterRefreshOnLoaded(this);
			if(thumbUrl2 != null)
			{
				AssetTransferManager.getInstance().queueDownload(thumbUrl2, album.mode, new BitmapLoadCallback(album, assetListener));
			}
			else
			{
				assetListener.onComplete();
			}
		}
		
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.uiid_albumthmb_checkbox);
		checkBox.setChecked(selected);
		// Outside selection mode the checkbox is GONE, so it takes no space in the row.
		int visibilty = selectionMode ? View.VISIBLE : View.GONE;
		checkBox.setVisibility(visibilty);
		
		return view;
	}
}
