/*
 * Lays out a sectioned grid of square item cells under fixed-height date headers, followed by a
 * footer, and keeps as children only the views that intersect the visible rectangle. onMeasure
 * computes every section, item and footer rectangle from the adapter and the width, and stores
 * them in maps keyed by the adapter's section and item objects. layoutVisibleItems runs from
 * onLayout, reads those maps, inflates or reuses cached views, positions them and asks the adapter
 * to bind them. Tap hit testing, indexPathAt and scrolling through the parent scroll view all use
 * the same maps, so an adapter must be set and a measure pass must have run before they give
 * results. When a section's header has scrolled above the visible top while its items are still
 * visible, that header is overlaid as a sticky header.
 */
package jp.co.fenrovex.ic.connectstation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.fenrovex.ic.connectstation.CollectionAdapter;
import jp.co.fenrovex.ic.connectstation.R;

public class CollectionView extends ViewGroup 
{
	private CollectionListener              listener = null;

	/**
	 * Filled only by onMeasure and keyed by the adapter's section or item object, so two equal
	 * objects share one entry and the later put wins. ConcurrentHashMap rejects null keys, so the
	 * adapter must not return null sections or items.
	 */
	private final ConcurrentHashMap<Object, Rect> sectionRects = 
				new ConcurrentHashMap<Object, Rect>();
	private final ConcurrentHashMap<Object, Rect> itemRects = 
				new ConcurrentHashMap<Object, Rect>();

	/**
	 * View caches keyed the same way; a view removed from the hierarchy stays here and is reused
	 * when it scrolls back into view, and only clear() empties them.
	 */
	private final ConcurrentHashMap<Object, View> sectionViews = 
				new ConcurrentHashMap<Object, View>();
	private final ConcurrentHashMap<Object, View> itemViews = 
				new ConcurrentHashMap<Object, View>();

	/**
	 * Built by onMeasure; layoutVisibleItems reads footerRect without a null check, so a measure
	 * pass must come before any layout pass.
	 */
	private Rect  footerRect = null;
	private View  footerView = null;

	private CollectionAdapter adapter = null;

	public CollectionView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CollectionView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	// スクロール
	private void scrollToRect(Rect rect)
	{
		// The direct parent must be a CollectionScrollView or the cast throws; only the vertical
		// position changes, since x is always 0.
		CollectionScrollView parent = (CollectionScrollView)getParent();

		if (parent != null)
		{
			parent.scrollTo(0, rect.top);
		}
	}

	// セクションの矩形を取得する
	private Rect sectionRect(int section)
	{
		// Returns null until onMeasure has registered a rect for this section object.
		Object object = adapter.getSection(section);

		return sectionRects.get(object);
	}

	// アイテムの矩形を取得する
	private Rect itemRect(IndexPath indexPath)
	{ 
		Object object = adapter.getItem(indexPath);

		return itemRects.get(object);
	}

	// セクションのViewを取得する
	private View sectionView(int section)
	{
		Object object = adapter.getSection(section);

		return sectionViews.get(object);
	}

	// アイテムのViewを取得する
	private View itemView(IndexPath indexPath)
	{
		Object object = adapter.getItem(indexPath);

		return itemViews.get(object);
	}

	// セクションのViewを取得する(なければ生成)
	@SuppressWarnings("deprecation")
	private View obtainSectionView(int section)
	{
		// セクションのビューを取得する
		View view = sectionView(section);
		if (view == null)
		{
			CollectionAdapter adapter = this.adapter;

			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Inflated with a null root, so the view has no layout params until addView supplies
			// defaults; its size comes only from the exact measure specs applied later.
			view = inflater.inflate(R.layout.collection_item_section, null);

			TextView dateTextView = (TextView)view.findViewById
								(R.id.collection_item_dateTextView);
			Date date = adapter.getSectionDate(section);
			// An epoch Date is treated as the marker for "no date" and shows the gl_NoDate string
			// instead of a formatted year and month.
			if (new Date(0).equals(date))
			{
				dateTextView.setText(view.getResources().getString(R.string.gl_NoDate));
			}
			else
			{
				String format = "yyyy/M";
				CharSequence sequence = DateFormat.format(format, date);

				if (sequence != null)
				{
					dateTextView.setText(sequence);
				}
			}

			dateTextView.setTextColor(adapter.currentPosition);

			// セクションのビューを登録する
			Object object = this.adapter.getSection(section);
			// Caching under the section object means later calls for the same section return this
			// view instead of inflating a new one.
			sectionViews.put(object, view);
		}

		return view;
	}

	// インデックスパスを取得する
	public final IndexPath indexPathAt(int x, int y)
	{
		// Sections are tested top-down: a y above a section's header bottom yields that header
		// (row -1); otherwise its items are tested in order and the first with x < right and y <
		// bottom wins. Example with 178-px items, 2-px gaps and a 64-px header: point (300, 100)
		// misses item 0 (right 178) and hits item 1 (right 358, bottom 242).
		for (int section = 0; section < adapter.getSectionCount(); section++)
		{
			// セクションを判定する
			Rect sectionRect = sectionRect(section);
			if (sectionRect != null)
			{
				if (y < sectionRect.bottom)
				{
					return new IndexPath(section, -1);
				}

				// アイテムを判定する
				for (int item = 0; item < adapter.getItemCount(section); item++)
				{
					IndexPath indexPath = new IndexPath(section, item);
					Rect itemRect = itemRect(indexPath);

					if (itemRect != null)
					{
						if (x < itemRect.right && y < itemRect.bottom)
						{
							return indexPath;
						}
					}
				}
			}
		}

		// Null when the point lies below every registered rect or the adapter has no sections.
		return null;
	}

	// コレクションビューをクリアする
	public final void clear()
	{
		// Rects and views are dropped together so no stale view can be looked up by an object that
		// is no longer laid out.
		sectionRects.clear();
		itemRects.clear();

		sectionViews.clear();
		itemViews.clear();

		// footerView stays in its field after removeAllViews and is re-added on the next layout
		// pass.
		removeAllViews();
	}

	// セクションへスクロールする
	public final void scrollToSection(int section)
	{
		// セクションの矩形を取得する
		Rect rect = sectionRect(section);
		if (rect != null)
		{
			// 矩形にスクロールする
			scrollToRect(rect);
		}
	}

	// オブジェクトへスクロールする
	public final void scrollToObject(Object object)
	{
		// インデックスパスを検索する
		IndexPath indexPath = null;
		// The label lets a match inside the item loop leave both loops; the plain break at a
		// header match already sits in the outer loop and exits it directly.
		search:
		for (int section = 0; section < adapter.getSectionCount(); section++)
		{
			Object sectionObject = adapter.getSection(section);

			if (sectionObject != null && sectionObject.equals(object))
			{
				indexPath = new IndexPath(section, -1);
				break;
			}

			for (int item = 0; item < adapter.getItemCount(section); item++)
			{
				IndexPath itemIndexPath = new IndexPath(section, item);
				Object itemObject = adapter.getItem(itemIndexPath);

				if (itemObject != null && itemObject.equals(object))
				{
					indexPath = itemIndexPath;
					break search;
				}
			}
		}

		// 矩形を取得する
		if (indexPath != null)
		{
			// Either lookup returns null before the first measure pass, in which case nothing
			// scrolls.
			Rect rect = null;
			// Row -1 marks a header path.
			if (indexPath.row == -1)
			{
				rect = sectionRect(indexPath.section);
			}
			else
			{
				rect = itemRect(indexPath);
			}

			if (rect != null)
			{
				// 矩形にスクロールする
				scrollToRect(rect);
			}
		}
	}

	// アイテムをバインドする	
	public final void bindItem(IndexPath indexPath)
	{
		// アイテムビューを取得する
		View view = itemView(indexPath);
		// Only items that already have a cached view (laid out at least once) are rebound; others
		// are bound when they become visible.
		if (view != null)
		{
			// アイテムをバインドする
			adapter.bindItem(indexPath, view, this);
		}
	}

	// ビュー更新
	@SuppressWarnings("deprecation")
	public final void layoutVisibleItems()
	{
		// 可視矩形を取得する
		Rect visibleRect = new Rect();
		// Inside a scrolling parent this gives the scrolled window in this view's own coordinates,
		// the same space as the stored rects.
		this.getLocalVisibleRect(visibleRect);

		// Visible height in pixels is compared with the screen height in dp times the scaled
		// density; when the visible rect is taller than that, nothing is added, moved or removed
		// in this pass.
		float scale = this.getResources().getDisplayMetrics().scaledDensity;
		final float FONT_SCALE = scale;

		// 可視矩形が画面の高さを超える場合は何もしない
		if (visibleRect.height() > (FONT_SCALE * 
				this.getResources().getConfiguration().screenHeightDp))
		{
			return;
		}

		// すべてのセクションとアイテムを判定する
		for (int section = 0; section < adapter.getSectionCount(); section++)
		{
			// セクションの可視性を判定する
			Rect preSectionRect = sectionRect(section);
			// Sections without a rect (not yet measured) are skipped, together with their items
			// and overlay.
			if (preSectionRect == null)
			{
				continue;
			}
			Rect sectionRect = preSectionRect;

			// Strict overlap test: a header whose bottom equals the visible top counts as hidden
			// and is removed.
			if (sectionRect.bottom > visibleRect.top && sectionRect.top < visibleRect.bottom)
			{
				// セクションのビューを取得する
				View view = obtainSectionView(section);

				// セクションのビューを追加する
				if (view.getParent() == null)
				{
					// addView only for detached views, since adding a view that already has a
					// parent throws.
					this.addView(view);
				}

				// セクションのビューを配置する
		     	view.measure(MeasureSpec.makeMeasureSpec(sectionRect.width(),
		     			MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(sectionRect.height(),
						MeasureSpec.EXACTLY));
				// Coordinates come straight from the measured rect because children are positioned
				// in this view's own coordinate space.
				view.layout(sectionRect.left, sectionRect.top,
						sectionRect.right, sectionRect.bottom);

				// セクションの背景色を設定する
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			else
			{
				// セクションのビューを取得する
				View view = sectionView(section);

				// セクションのビューを削除する
				if (view != null && view.getParent() != null)
				{
					this.removeView(view);
				}
			}

			// セクションはビューの上端を越えている？
			boolean isSectionVisible = (sectionRect.top >= visibleRect.top);

			// セクションの最初と最後のインデックスパスを取得する
			IndexPath firstIndexPath = new IndexPath(section, 0);
			// For an empty section this path has row -1; if either end has no rect,
			// isItemRangeVisible stays true and the per-item loop below decides.
			IndexPath lastIndexPath = new IndexPath(section, (adapter.getItemCount(section) - 1));

			// セクションのアイテムが可視範囲にかかっているか？
			boolean isItemRangeVisible = true;
			Rect preFirstRect = itemRect(firstIndexPath);
			Rect preLastRect = itemRect(lastIndexPath);
			if (preFirstRect != null && preLastRect != null)
			{
				Rect firstRect = preFirstRect;
				Rect lastRect = preLastRect;

				// Inclusive range test over the whole section block, letting a fully off-screen
				// section skip its per-item work; its views are then neither removed nor rebound
				// in this pass.
				if (!(firstRect.top <= visibleRect.bottom && lastRect.bottom >= visibleRect.top))
				{
					isItemRangeVisible = false;
				}
			}

			// アイテムが可視範囲にかかっている時はアイテムを配置する
			if (isItemRangeVisible)
			{
				// Keeps the last visible item's rect so the sticky header can be pushed up when
				// the section's items are running out.
				Rect lastVisibleItemRect = null;

				for (int item = 0; item < adapter.getItemCount(section); item++)
				{
					// アイテムの矩形を取得する
					IndexPath indexPath = new IndexPath(section, item);
					Rect preItemRect = itemRect(indexPath);

					if (preItemRect != null)
					{
						// アイテムの可視性を判定する
						Rect itemRect = preItemRect;

						if (itemRect.bottom > visibleRect.top && itemRect.top < visibleRect.bottom)
						{
							// アイテムのビューを取得する
							View view = itemView(indexPath);

							// Item views are inflated lazily, on first visibility, and cached by
							// item object.
							if (view == null)
							{
								LayoutInflater inflater = LayoutInflater.from(getContext());
								view = inflater.inflate(R.layout.collection_item, null);

								Object object = adapter.getItem(indexPath);
								itemViews.put(object, view);
							}

							// アイテムのビューを追加する
							boolean isViewAdded = (view.getParent() != null);
							if (!isViewAdded)
							{
								this.addView(view);
							}

							// アイテムのビューを配置する
							view.measure(MeasureSpec.makeMeasureSpec(itemRect.width(),
									MeasureSpec.EXACTLY),
									MeasureSpec.makeMeasureSpec(itemRect.height(),
									MeasureSpec.EXACTLY));
							// Binding runs on every layout pass for each visible item, not just
							// when the view is first created.
							view.layout(itemRect.left, itemRect.top,
									itemRect.right, itemRect.bottom);

							// アイテムをバインドする
							adapter.bindItem(indexPath, view, this);

							// 最後に可視になったアイテムを保存する
							lastVisibleItemRect = itemRect;
						}
						else
						{
							// アイテムのビューを取得する
							View view = itemView(indexPath);

							// アイテムのビューを削除する
							boolean isViewAdded = (view != null && view.getParent() != null);
							if (isViewAdded)
							{
								// サムネイル画像を解放する
								if (view != null) 
								{
									// The thumbnail drawable is released before detaching, while
									// the view itself stays cached for reuse.
									ImageView imageView = (ImageView) view.findViewById
													(R.id.collection_item_thumbnailImageView);
									imageView.setImageDrawable(null);
								}

								this.removeView(view);
							}
						}
					}
				}

				// 最後に可視になったアイテムの位置にセクションのビューをオーバーレイする
				boolean isOverlaid = (isSectionVisible == false && lastVisibleItemRect != null);
				// Overlay only when the section's header top is above the visible top and at least
				// one of its items is visible.
				if (isOverlaid)
				{
					// セクションのビューを取得する
					View view = obtainSectionView(section);

					// セクションのビューを追加する
					boolean isViewAdded = (view.getParent() != null);
					if (isViewAdded)
					{
						// Removing and re-adding moves the header to the end of the child list, so
						// it is drawn after, and therefore on top of, the item views.
						this.removeView(view);
					}
					this.addView(view);

					// セクションのビューを配置する
					view.measure(MeasureSpec.makeMeasureSpec(sectionRect.width(),
									MeasureSpec.EXACTLY),
							     MeasureSpec.makeMeasureSpec(sectionRect.height(),
							    		MeasureSpec.EXACTLY));

					// The sticky header is pinned to the visible top but clamped so its bottom
					// does not pass the last visible item. Example: visible top 500, header height
					// 64, last item bottom 540; bottom 564 > 540 gives bottom 540 and top 476,
					// pushing the header up.
					int left = sectionRect.left;
					int top = (visibleRect.top);
					int right = sectionRect.right;

					int bottom = (top + sectionRect.height());
					if (bottom > (lastVisibleItemRect.bottom))
					{
						bottom = (lastVisibleItemRect.bottom);
						top = (bottom - sectionRect.height());
					}

					view.layout(left, top, right, bottom);

					// セクションの背景色を設定する
					view.setBackgroundColor(adapter.overlayColor);
				}
			}
		}

		// フッターの可視性を判定する
		if (footerRect.bottom > visibleRect.top && footerRect.top < visibleRect.bottom)
		{
			// フッターのビューを取得する
			if (footerView == null)
			{
				// The footer is inflated once and kept in its field for every later pass.
				LayoutInflater inflater = LayoutInflater.from(getContext());
				footerView = inflater.inflate(R.layout.collection_item_footer, null);
			}

			// フッターのビューを追加する
			boolean isViewAdded = (footerView.getParent() != null);
			if (!isViewAdded)
			{
				this.addView(footerView);
			}

			// フッターのビューを配置する
			int widthMeasureSpec = 
					MeasureSpec.makeMeasureSpec(footerRect.width(),MeasureSpec.EXACTLY);

			int heightMeasureSpec = 
					MeasureSpec.makeMeasureSpec(footerRect.height(),MeasureSpec.EXACTLY);

			// The footer is bound through the adapter's bindHeader on each pass in which it is
			// visible.
			footerView.measure(widthMeasureSpec, heightMeasureSpec);
			footerView.layout(footerRect.left, footerRect.top,
					footerRect.right, footerRect.bottom);

			// フッターをバインドする
			adapter.bindHeader(footerView);
		}
		else
		{
			// フッターのビューを削除する
			boolean isViewAdded = (footerView != null && footerView.getParent() != null);
			// Removed only while attached; the view stays in footerView for reuse.
			if (isViewAdded)
			{
				this.removeView(footerView);
			}
		}
	}

	// アダプターを返す
	public CollectionAdapter getAdapter()
	{ 
		return adapter;
	}

	// リスナーを返す
	public CollectionListener getListener()
	{
		return listener;
	}

	// 列数
	public int getNumberOfColumns()
	{
		float scale = this.getResources().getDisplayMetrics().scaledDensity;
		// Same column formula as onMeasure. Example: width 720 px at scaled density 2 gives
		// floor(720 / 160) = 4 columns.
		return (int)(Math.floor((getWidth() / (80.0f * scale))));
	}

	// 可視インデックスパス取得
	public ArrayList getVisibleIndexPaths()
	{
		// 可視矩形を取得する
		Rect visibleRect = new Rect();
		// Uses the same visibility test as layoutVisibleItems but returns only item paths, never
		// headers.
		this.getLocalVisibleRect(visibleRect);
			
		// すべてのセクションとアイテムを判定する
		ArrayList visibleIndexPaths = new ArrayList();
		
		for (int section = 0; section < adapter.getSectionCount(); section++)
		{
			for (int item = 0; item < adapter.getItemCount(section); item++)
			{
				// アイテムの可視性を判定する
				Rect preItemRect = itemRect(new IndexPath(section, item));
				// Unmeasured items are skipped rather than counted as visible.
				if (preItemRect == null)
				{
					continue;
				}
				Rect itemRect = preItemRect;

				if (itemRect.bottom > visibleRect.top && itemRect.top < visibleRect.bottom)
				{
					// インデックスパスを追加する
					visibleIndexPaths.add(new IndexPath(section, item));
				}
			}
		}

		return visibleIndexPaths;
	}

	// レイアウト
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Child views are placed on every layout pass, before the listener hears of it, so the
		// listener sees children already positioned.
		this.layoutVisibleItems();

		// デリゲートを呼び出す
		if (listener != null)
		{
			listener.onLayoutChanged(changed, left, top, right, bottom);
		}
	}

	// サイズ測定
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Called first, then overridden by setMeasuredDimension below once the content height is
		// known.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 横幅と縦幅を取得する
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// コレクションを破棄する
		sectionRects.clear();
		// Rects are rebuilt from scratch on every measure, so objects removed from the adapter
		// lose their rects; cached views are kept.
		itemRects.clear();

		// ビューの大きさを測定する
		float scale = this.getResources().getDisplayMetrics().scaledDensity;
		final int SECTION_HEIGHT = (int)(32.0f * scale);
		final int ITEM_GAP = (int)(1.0f * scale);
		final int ITEM_WIDTH = (int)(80.0f * scale);
		final int FOOTER_HEIGHT = (int)(44.0f * scale);

		// Columns are 80 sp-scaled wide. Example: width 720, scale 2 gives 4 columns, and
		// itemWidth = (720 - 3 * 2) / 4 = 178 after integer division.
		int numberOfColumns = (int)(Math.floor(width / (80.0f * scale)));
		int itemWidth = ITEM_WIDTH;
		// With zero columns (width under one base cell) the base width is kept and each item gets
		// its own row.
		if (numberOfColumns > 0)
		{
			itemWidth = ((width  - (numberOfColumns - 1) * ITEM_GAP) / numberOfColumns);
		}

		// すべてのセクションとアイテムの矩形を生成する
		int cursorY = 0;

		for (int section = 0; section < adapter.getSectionCount(); section++)
		{
			// セクションの矩形を生成する
			Rect sectionRect = new Rect();
			sectionRect.left = (0);
			sectionRect.top = (cursorY);
			sectionRect.right = (width);
			// Each header spans the full width with a fixed 32 sp-scaled height directly at the
			// cursor.
			sectionRect.bottom = (cursorY + SECTION_HEIGHT);

			// セクションの矩形を登録する
			Object sectionObject = adapter.getSection(section);
			sectionRects.put(sectionObject, sectionRect);

			// アイテムの配置座標を計算する
			int cursorX = 0;
			// Items start at the header's bottom with no gap.
			cursorY = sectionRect.bottom;

			Rect itemRect = null;
			for (int item = 0; item < adapter.getItemCount(section); item++)
			{
				// アイテムの矩形を生成する
				itemRect = new Rect();
				itemRect.left = cursorX;
				itemRect.top = cursorY;
				itemRect.right = cursorX + itemWidth;
				// Items are square: height equals the computed width.
				itemRect.bottom = itemRect.width() + cursorY;

				// アイテムの矩形を登録する
				IndexPath indexPath = new IndexPath(section, item);
				Object itemObject = adapter.getItem(indexPath);
				itemRects.put(itemObject, itemRect);

				// カーソル位置を更新する
				cursorX = itemRect.right + ITEM_GAP;
				// Wraps when the next item would overflow the width. Example: with 178-px items
				// and 2-px gaps, after the fourth item cursorX is 720 and 720 + 178 > 720, so the
				// next row starts at x 0, 2 px below this row.
				if (cursorX + itemWidth > width)
				{
					cursorX = 0;
					cursorY = itemRect.bottom + ITEM_GAP;
				}
			}

			if (itemRect != null)
			{
				// The cursor drops to the last item's bottom without the row gap, so the next
				// header sits right under the last row; an empty section leaves the cursor at its
				// header's bottom.
				cursorY = itemRect.bottom;
			}
		}

		// フッターの矩形を生成する
		footerRect = new Rect();
		footerRect.left = (0);
		footerRect.top = (cursorY);
		footerRect.right = (width);
		footerRect.bottom = (cursorY + FOOTER_HEIGHT);

		// ビューの大きさを設定する
		if (footerRect != null)
		{
			// The content height is forced to the footer's bottom, making the view exactly as tall
			// as all sections plus the footer.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(footerRect.bottom, MeasureSpec.EXACTLY);
		}
		this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	// タッチ
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only ACTION_UP is handled; other actions fall through to the unconditional true.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_UP:
			// タッチ位置を取得する
			int x = (int)event.getX();
			int y = (int)event.getY();

			// すべてのインデックスパスを判定する
			for (int section = 0; section < adapter.getSectionCount(); section++)
			{
				for (int item = 0; item < adapter.getItemCount(section); item++)
				{
					// アイテムの矩形を取得する
					IndexPath indexPath = new IndexPath(section, item);
					Rect itemRect = itemRect(indexPath);

					if (itemRect != null)
					{
						// Every item whose rect contains the point is reported, not just the
						// first.
						if (itemRect.contains(x, y))
						{
							// デリゲートを呼び出す
							if (listener != null)
							{
								listener.onItemClicked(indexPath);
							}
						}
					}
				}
			}
			break;
		}

		// Returning true also for ACTION_DOWN is what keeps the later events, including ACTION_UP,
		// coming to this view.
		return true;
	}

	// アダプターを設定する
	public void setAdapter(CollectionAdapter adapter)
	{
		this.adapter = adapter;
		// The adapter keeps a back reference to this view; the argument must be non-null and
		// should be set before the first measure, since onMeasure reads it directly.
		this.adapter.collectionView = this;
	}

	// リスナーを設定する
	public void setListener(CollectionListener listener)
	{
		this.listener = listener;
	}
}
