/*
 * Draws one page onto a surface from tiles held in TileCache. run works out the page's size,
 * rotation and mirroring, using ViewerManager state when a Page field is zero, and maps (0, 0)
 * through the pan/zoom matrix to get the page origin. drawTileLevel then picks a one-tile backdrop
 * level and computes each level's visible tile range. It paints from the coarsest fully loaded
 * level up to the target level on a single locked canvas, then posts the canvas and calls
 * applyTransform.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import jp.co.fenrovex.ic.connectstation.tiles.cache.TileCache;
import jp.co.fenrovex.ic.connectstation.tiling.DocumentInfo;
import jp.co.fenrovex.ic.connectstation.tiling.Page;
import jp.co.fenrovex.ic.connectstation.tiling.TileGrid;
import jp.co.fenrovex.ic.connectstation.tiles.render.TileRenderer;
import jp.co.fenrovex.ic.connectstation.tiles.render.TileViewCallback;

/**
 * 绘制相关任务
 */
final class TileDrawTask extends TileRenderer {

	/**
	 * Default background color
	 */
	int backgroundColor = Color.GRAY;

	/**
	 * Construct a tile blit action.
	 *
	 * @param surfaceHolder Surface holder of the view
	 * @param docInfo The document to render
	 * @param pageNumber The page on the document to render
	 * @param matrix Pan/Zoom transform matrix
	 * @param bounds Bounds of the view
	 * @param offset Offset of the page within the view
	 * @param callback Private view callback for tile cache
	 * @param defaultViewState Default view options
	 */
	TileDrawTask(final SurfaceHolder surfaceHolder, final DocumentInfo docInfo, final int pageNumber, 
			final Matrix matrix, final RectF bounds, final PointF offset, 
			final TileViewCallback callback, final TileDefaults defaultViewState) {
		super(surfaceHolder, docInfo, pageNumber, matrix, bounds, offset, callback, defaultViewState);
	}

	private boolean drawTileLevel(SurfaceHolder sfh, TileGrid tileSpec, int level, 
			float levelScale, int rotate, boolean isMirror, RectF pageBounds, PointF pageOffset) {
		
		final TileDefaults defaults = getViewState();
		if (defaults == null) {
			return false;
		}
		// With the default start offset of -2, drawing at level 7 searches for a backdrop from
		// level 5 downward, but never starts below the grid's baseLevel.
		final int levelStart = Math.max(tileSpec.baseLevel, defaults.startLevelOffset + level);
		final int levelEnd = level;
		
		// Find the best single image we can blit as an approximation
		int bestLevel;
		for (bestLevel = levelStart; bestLevel >= tileSpec.baseLevel; bestLevel--) {
			if (tileSpec.getTilesX(bestLevel) == 1 && tileSpec.getTilesY(bestLevel) == 1) {
				// Since this is an approximation, we don't worry about canceling in the middle
				getTile(tileSpec, bestLevel, 0, 0, null);
				break;
			}
		}

		// Draw from best approximation upward.
		final int nLevels = levelEnd - bestLevel + 1;
		// These arrays are indexed by l - bestLevel: with bestLevel 2 and level 5, index 0 holds
		// level 2 and index 3 holds level 5.
		final int[][] xRanges = new int[nLevels][2];
		final int[][] yRanges = new int[nLevels][2];
		final float[] levelScales = new float[nLevels];
		for (int l = bestLevel; l <= levelEnd; l++) {
			final int i = l - bestLevel;
			levelScales[i] = levelScale / tileSpec.getScale(l); // 知道当前显示的缩放系数了
			// A level whose range cannot be computed ends the draw before the canvas is locked, so
			// nothing is posted and applyTransform is not called.
			if (!tileSpec.computeTileRange(l, pageBounds, levelScales[i], xRanges[i], yRanges[i])) {
				return false;
			}
		}
		int topLevel = bestLevel;
		// The scan runs from finest to coarsest, so topLevel ends as the coarsest fully loaded
		// level, or as bestLevel when no level is full.
		for (int l = levelEnd; l >= bestLevel; l--) {
			int i = l - bestLevel;
			final int xStart = xRanges[i][0];
			final int xEnd = xRanges[i][1];
			final int yStart = yRanges[i][0];
			final int yEnd = yRanges[i][1];
			// Check whether every tile in the level's range is already marked as loaded
			ArrayList rows = (ArrayList) TileCache.getInstance().loadedFlags.get(pageIndex * 256 + l);
			boolean isLevelCacheFull = false;
			// These checks keep the get calls in range. A missing flag list, an empty or negative
			// range, or too few rows leaves the level counted as not full.
			if (rows != null && xStart >= 0 && xStart <= xEnd && yStart >= 0 && yStart <= yEnd
					&& rows.size() > yEnd) {
				isLevelCacheFull = true;
				rowLoop:
				for (int y = yStart; y <= yEnd; y++) {
					ArrayList row = (ArrayList) rows.get(y);
					if (row.size() <= xEnd) {
						isLevelCacheFull = false;
						break;
					}
					for (int x = xStart; x <= xEnd; x++) {
						if (!(Boolean) row.get(x)) {
							isLevelCacheFull = false;
							break rowLoop;
						}
					}
				}
			}
			if (isLevelCacheFull) {
				// 注意L 2，1 可能最终最大的Level
				topLevel = l;
			}
		}
		
		final RectF pageRect = new RectF();
		pageRect.left = pageOffset.x;
		pageRect.top = pageOffset.y;
		// This is the page rectangle in view coordinates. At 90 or 270 degrees width and height
		// swap, so a 1000x600 level at factor 0.5 gives a rectangle 300 wide and 500 tall.
		if ((rotate % 180) == 0) {
			pageRect.right = pageRect.left + (tileSpec.getLevelWidth(level) * levelScales[level - bestLevel]);
			pageRect.bottom = pageRect.top + (tileSpec.getLevelHeight(level) * levelScales[level - bestLevel]);
		}
		else {
			pageRect.right = pageRect.left + (tileSpec.getLevelHeight(level) * levelScales[level - bestLevel]);
			pageRect.bottom = pageRect.top + (tileSpec.getLevelWidth(level) * levelScales[level - bestLevel]);
		}

		final Matrix m = new Matrix(); // reused for every tile
		// A null canvas means the surface cannot be drawn on now. Returning before the try block
		// means there is no unlock and no applyTransform call.
		Canvas canvas = sfh.lockCanvas(null);
		if (canvas == null) {
			return false;
		}
		boolean drewAny = false;
		boolean drewAll = true;
		try {
			canvas.drawColor(backgroundColor);
			canvas.clipRect(pageRect);
			
			// After each pass the index jumps to levelStart if it is behind it: topLevel 1,
			// levelStart 3 and levelEnd 5 draw levels 1, 3, 4 and 5.
			for (int l = topLevel; l <= levelEnd; l = Math.max(l, levelStart - 1) + 1) {
				final int i = l - bestLevel;
				for (int y = yRanges[i][0]; y <= yRanges[i][1]; y++) {
					for (int x = xRanges[i][0]; x <= xRanges[i][1]; x++) {
						// Returning from here still runs the finally block, so a cancelled draw
						// posts whatever was painted so far.
						if (isCancelled()) {
							return false;
						}

						final TileCache cache = TileCache.getInstance();
						Bitmap bmp = null;
						String key = TileCache.tileKey(pageIndex, l, x, y);
						if (cache.bitmaps != null && key != null) {
							bmp = (Bitmap) cache.bitmaps.get(key);
						}
						
						if (bmp != null) {
							m.reset();
							m.postTranslate(tileSpec.getTileOffset(x), tileSpec.getTileOffset(y));
							m.postScale(levelScales[i], levelScales[i]);
							
							// postRotate(90) maps (x, y) to (-y, x), which pushes the tile into
							// negative x, so the level's scaled height shifts it back. The 180 and
							// 270 cases shift by the matching rotated extents.
							if (rotate == 90) {
								m.postRotate(90);
								m.postTranslate(tileSpec.getLevelHeight(l) * levelScales[i], 0);	
							}
							else if (rotate == 180) {
								m.postRotate(180);
								m.postTranslate(tileSpec.getLevelWidth(l) * levelScales[i], tileSpec.getLevelHeight(l) * levelScales[i]);	
							}
							else if (rotate == 270) {
								m.postRotate(270);
								m.postTranslate(0, tileSpec.getLevelWidth(l) * levelScales[i]);	
							}
							
							// Mirroring flips the tile vertically about y = 0, and the page
							// rectangle's height moves the flipped tile back into place.
							if (isMirror) {
								m.postScale(1, -1);
								m.postTranslate(0, pageRect.height());
							}
							
							m.postTranslate(pageOffset.x, pageOffset.y);
							
							canvas.drawBitmap(bmp, m, null);
							drewAny = true;
						}
						else {
							drewAll = false;
						}
					}
				}
			}
		}
		finally {
			// On every exit after the lock, including cancellation and exceptions, the canvas is
			// posted and drewAny and drewAll are reported.
			sfh.unlockCanvasAndPost(canvas);
			applyTransform(drewAny, drewAll);
		}
		return true;
	}
	
	@Override
	public final void run() {
		final SurfaceHolder surfaceHolder = (SurfaceHolder) this.surfaceHolder.get();
		final int pageIndex = this.pageIndex;
		final TileGrid tileSpec = getTileSpec(pageIndex);
		final float scale = getScale();
		long pageWidth = 0L;
		// A zero width counts as unknown. It is read from ViewerManager state and written back to
		// the Page as text, so later lookups reuse it.
		final Page page = getTileInfo(pageIndex);
		if (page != null) {
			pageWidth = page.width;
			if (pageWidth == 0) {
				pageWidth = ViewerManager.getInstance().state.getWidth(pageIndex);
				page.setWidth(String.valueOf(pageWidth));
			}
		}
		long pageHeight = 0L;
		
		final Page page1 = getTileInfo(pageIndex);
		if (page1 != null) {
			pageHeight = page1.height;
			if (pageHeight == 0) {
				pageHeight = ViewerManager.getInstance().state.getHeight(pageIndex);
				page1.setHeight(String.valueOf(pageHeight));
			}
		}

		int rotation = 0;
		final Page page2 = getTileInfo(pageIndex);
		if (page2 != null) {
			int orientation = page2.orientation;
			if (orientation == 0) {
				orientation = ViewerManager.getInstance().state.getRotation(pageIndex);
				page2.setOrientation(String.valueOf(orientation));
			}
			rotation = Page.orientationToDegrees(orientation);
		}
		boolean isMirror = false;
		final Page page3 = getTileInfo(pageIndex);
		if (page3 != null) {
			int orientation = page3.orientation;
			if (orientation == 0) {
				orientation = ViewerManager.getInstance().state.getRotation(pageIndex);
				page3.setOrientation(String.valueOf(orientation));
			}
			isMirror = Page.isMirrored(orientation);
		}
		RectF pageRect = tileRect(pageIndex, scale, pageWidth, pageHeight, rotation, isMirror);
		final PointF origin;
		final Matrix matrix = (Matrix) this.matrix.get();
		final RectF bounds = (RectF) this.bounds.get();
		if (matrix == null || bounds == null) {
			origin = null;
		}
		else {
			// The pan/zoom matrix maps (0, 0) to the page origin in view coordinates; a matrix
			// that translates by (40, -20) gives origin (40, -20).
			float f[] = new float[] {0, 0};
			matrix.mapPoints(f);
			origin = new PointF();
			origin.offset(f[0], f[1]);
		}
		if (surfaceHolder == null || tileSpec == null || pageRect == null || origin == null) {
			return;
		}
		final int level = tileSpec.getLevelForScale(scale);
		drawTileLevel(surfaceHolder, tileSpec, level, scale, rotation, isMirror, pageRect, origin);
	}
}
