package jp.co.fenrovex.ic.connectstation.tiles;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.tiling.DocumentInfo;
import jp.co.fenrovex.ic.connectstation.tiling.Page;
import jp.co.fenrovex.ic.connectstation.tiling.SpiralTraversal;
import jp.co.fenrovex.ic.connectstation.tiling.TileCursor;
import jp.co.fenrovex.ic.connectstation.tiling.TileGrid;
import jp.co.fenrovex.ic.connectstation.tiles.render.TileRenderer;
import jp.co.fenrovex.ic.connectstation.tiles.render.TileViewCallback;

/**
 * 使用线程来预读取 瓦片
 */
final class TilePrefetchTask extends TileRenderer {

	/**
	 * Construct a tile pre-fetch task.
	 *
	 * @param surfaceHolder Surface holder of the view
	 * @param docInfo The document to render
	 * @param pageNumber The document page to render
	 * @param matrix Pan/Zoom transform matrix (our render scale and offset)
	 * @param bounds Bounds of the view (we may ignore)
	 * @param offset Offset of the page within the view
	 * @param callback Private view callback for tile cache
	 * @param defaultViewState Default view options
	 */
	TilePrefetchTask(SurfaceHolder surfaceHolder, DocumentInfo docInfo, int pageNumber, Matrix matrix, 
			RectF bounds, PointF offset, TileViewCallback callback, TileDefaults defaultViewState) {
		super(surfaceHolder, docInfo, pageNumber, matrix, bounds, offset, callback, defaultViewState);
	}

	/**
	 * Fetch a tile on behalf of the prefetch callback.
	 */
	static Bitmap fetchTile(TilePrefetchTask task, TileGrid tileSpec, int level, int x, int y) {
		// Lets TilePrefetchCallback fetch through this task's getTile.
		return task.getTile(tileSpec, level, x, y, null);
	}
	
	/**
	 * Tiles inside the visible range are skipped. Each outside tile is fetched at most once per
	 * level, keyed "y_x" in viewedTiles. Returns false only on cancellation.
	 */
	private boolean prefetchTileIfOutside(TileGrid tileSpec, int level, int x, int y, int[] xRange, int[] yRange, List<String> viewedTiles) {
		
		// 如果不在原来的范围就加入Cache然后缓存
		if (y < yRange[0] || y > yRange[1] || x < xRange[0] || x > xRange[1]) {
			String tile =  y + "_" + x;
			
			if (!viewedTiles.contains(tile)) {
				if (isCancelled()) {
					return false;
				}
				
				getTile(tileSpec, level, x, y, null);					
				viewedTiles.add(tile);
			}
		}
				
		return true;
	}

	@Override
	public final void run() {
		// Ensure our page data is available
		final int pageIndex = this.pageIndex;
		// Page size and orientation below are resolved the same way as in TileDrawTask.
		final TileGrid spec = getTileSpec(pageIndex);
		final float scale = getScale();
		
		long pageWidth = 0L;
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
		final RectF pageRect = tileRect(pageIndex, scale, pageWidth, pageHeight, rotation, isMirror);
		final PointF pageOffset = getOffset();
		if (spec == null || pageRect == null || pageOffset == null) {
			return;
		}

		// Find the level corresponding to the render scale
		final int baseLevel = spec.getLevelForScale(scale);

		boolean success = true;

		// If we have view options, determine how many levels and how large an area to consider
		final TileDefaults viewState = getViewState();
		if (viewState != null) {
			// Levels considered run from topLevel, the coarsest, to bottomLevel, the finest.
			// Example: base level 5 with the defaults gives 3 to 7, clamped to the grid.
			final int topLevel = Math.max(spec.baseLevel, baseLevel + viewState.startLevelOffset);
			final int bottomLevel = Math.min(spec.maxLevel, baseLevel + viewState.endLevelOffset);
			
			// Covers baseLevel itself and then each coarser level down to topLevel.
			levelsLoop: for (int currentLevel = baseLevel; (currentLevel >= topLevel) && success; currentLevel--) {
				// Number of tile rings to prefetch around the visible range, halved for each coarser level
				final int radius = Math.max(1, (int) (viewState.levelStep *  Math.pow(0.5, (baseLevel - currentLevel))));
				if (radius <= 0) {
					continue levelsLoop;
				}

				// Find a bounding box of tile indices for the visible area
				if (isCancelled()) {
					success = false;
					break;
				}
				final float levelScale = (scale / spec.getScale(currentLevel));
				final int[] xRange = new int[2], yRange = new int[2];
				// A failed range stops all prefetching, including the finer levels below.
				success = spec.computeTileRange(currentLevel, pageRect, levelScale, xRange, yRange);
				if (!success) {
					break;
				}
				// Compute a bounding box expanded by our lookahead value, but limited to
				// the range of valid indexes for a level.
				final int[] xbRange = new int[2], ybRange = new int[2];
				final int xMax = spec.getTilesX(currentLevel);
				final int yMax = spec.getTilesY(currentLevel);
				// Expanded box clamped to valid indices. Example: xRange [3,5], radius 2, 7 tiles
				// across gives [1,6].
				xbRange[0] = Math.max(0, xRange[0] - radius);
				xbRange[1] = Math.min(xMax - 1, xRange[1] + radius);
				ybRange[0] = Math.max(0, yRange[0] - radius);
				ybRange[1] = Math.min(yMax - 1, yRange[1] + radius);
				// False when clamping leaves nothing outside the visible range, for example when
				// it already spans the whole level.
				final boolean edgeRadius = !( 
						(xbRange[0] == xRange[0]) && (xbRange[1] == xRange[1])
						&& (ybRange[0] == yRange[0]) && (ybRange[1] == yRange[1]) );

				if (!edgeRadius) {
					// no edge area for this level at this radius
					success = true;
				}
				else {
					// Visit tiles consecutively away from the visible area, but avoid refetching
					// partial rings

					// Remember everything we've tried
					ArrayList viewedTiles = new ArrayList();
					
					// k is the inset from the expanded box, so rings run from the one next to the
					// visible area outward to the box edge.
					for (int k = radius - 1; k >= 0; k--) {

						// Each ring is walked clockwise. The top and bottom rows include the
						// corners, and the right and left columns exclude them. The min and max
						// calls keep indices inside the box when k exceeds half its size.
						final int ym1 = Math.min(ybRange[1], ybRange[0] + k);
						int xStart = Math.min(xbRange[1], xbRange[0] + k);
						int xEnd = Math.max(xbRange[0], xbRange[1] - k);
						// top
						for (int x = xStart; x <= xEnd; x++) {
							success = prefetchTileIfOutside(spec, currentLevel, x, ym1, xRange, yRange, viewedTiles);
							if (!success) {
								break levelsLoop;
							}
						}

						// right - we're already done with one corner
						int xp1 = Math.max(xbRange[0], xbRange[1] - k);
						int yStart = Math.min(ybRange[1], ybRange[0] + k + 1);
						int yEnd = Math.max(ybRange[0], ybRange[1] - k - 1);
						for (int y = yStart; y <= yEnd; y++) {
							success = prefetchTileIfOutside(spec, currentLevel, xp1, y, xRange, yRange, viewedTiles);
							if (!success) {
								break levelsLoop;
							}
						}

						// bottom - we're already done with another corner
						int yp1 = Math.max(ybRange[0], ybRange[1] - k);
						xStart = Math.max(xbRange[0], xbRange[1] - k);
						xEnd = Math.min(xbRange[1], xbRange[0] + k);
						// The bottom row runs right to left, so the loop counts down.
						for (int x = xStart; x >= xEnd; x--) {
							success = prefetchTileIfOutside(spec, currentLevel, x, yp1, xRange, yRange, viewedTiles);
							if (!success) {
								break levelsLoop;
							}
						}

						// left - we're already done with yet another corner
						final int xm1 = Math.min(xbRange[1], xbRange[0] + k);
						yStart = Math.max(ybRange[0], ybRange[1] - k - 1);
						yEnd = Math.min(ybRange[1], ybRange[0] + k + 1);
						for (int y = yStart; y >= yEnd; y--) {
							success = prefetchTileIfOutside(spec, currentLevel, xm1, y, xRange, yRange, viewedTiles);
							if (!success) {
								break levelsLoop;
							}
						}
					}
				}
			}
			
			// Now consider the finer levels
			if (success) {
				
				// Runs only if the coarser pass succeeded. Each finer level prefetches a smaller
				// area.
				levelsLoop1: for (int currentLevel = baseLevel + 1; currentLevel <= bottomLevel && success; currentLevel++) {

					if (isCancelled()) {
						success = false;
						break;
					}
					
					if (baseLevel >= currentLevel) {
						continue levelsLoop1;
					}
					final int levelStack = currentLevel - baseLevel;

					// Find a bounding box of tile indices for the shrinking area around the page offset,
					// converted to indices for this level
					final float levelScale = (scale / spec.getScale(currentLevel));
					// The area halves per level step. Example: an 800-wide page rectangle gives
					// 400 at one level finer and 200 at two.
					final float testWidth = (float) (pageRect.width() * Math.pow(0.5, levelStack));
					final float testHeight = (float) (pageRect.height() * Math.pow(0.5, levelStack));
					// The area is centered on the page offset, not on the page rectangle's center.
					final float testCenterX = pageOffset.x;
					final float testCenterY = pageOffset.y;
					float testLeft = testCenterX - (testWidth / 2f);
					float testTop = testCenterY - (testHeight / 2f);
					float testRight = testCenterX + (testWidth / 2f);
					float testBottom = testCenterY + (testHeight / 2f);
					// Clipped to the page rectangle.
					RectF testPageRect = new RectF(Math.max(pageRect.left, testLeft), 
							Math.max(pageRect.top, testTop),
							Math.min(pageRect.right, testRight), 
							Math.min(pageRect.bottom, testBottom));
					final int[] xbRange = new int[2], ybRange = new int[2];
					success = spec.computeTileRange(currentLevel, testPageRect, levelScale, xbRange, ybRange);
					
					if (!success) {
						break levelsLoop1;
					}
					
					TileCursor cur = new TileCursor(spec, currentLevel);
					TilePrefetchCallback callback = new TilePrefetchCallback(this);
					// A false result, which comes from cancellation in the callback, ends the
					// finer-level loop.
					success = SpiralTraversal.visitSpiral(xbRange[0], xbRange[1], ybRange[0], ybRange[1], cur, callback);
				}
			}
		}
	}

}
