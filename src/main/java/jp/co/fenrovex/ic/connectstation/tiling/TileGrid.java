/*
 * Builds an image pyramid for one Page, where level maxLevel is full size and each lower level
 * halves it, down to level 0 at about one pixel. The scale, size and tile counts of each level are
 * kept in parallel lists indexed by level minus baseLevel. TileRegionHelper picks a level for a
 * view scale with getLevelForScale, then turns the visible rectangle into tile index ranges with
 * computeTileRange.
 */
package jp.co.fenrovex.ic.connectstation.tiling;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public final class TileGrid {
  public final Page page;
  public final int baseLevel;
  public final int maxLevel;

  /**
   * These are parallel lists with one boxed entry per level, from 0 to maxLevel, all filled in the
   * same loop.
   */
  final List scales = new ArrayList();
  final List widths = new ArrayList();
  final List heights = new ArrayList();

  final List tilesX = new ArrayList();
  final List tilesY = new ArrayList();

  public TileGrid(Page page) {
    this.page = page;

    int maxLevel = 0;

    // Each level halves the size of the next one; the top level holds the full-size image.
    if (!this.page.path.isEmpty() && this.page.tileSize > 0 && this.page.overlap >= 0
        && this.page.format != null && !this.page.format.isEmpty()) {
      int width = this.page.width;
      int height = this.page.height;

      int tileSize = this.page.tileSize;
      // For a 1000x600 page with tileSize 256, log2 of 1000 is about 9.97, so maxLevel is 10.
      // Level 10 is 1000x600 in 4x3 tiles, level 9 is 500x300 in 2x2, and level 0 is 1x1.
      maxLevel = computeMaxLevel(width, height);

      for (int level = 0; level <= maxLevel; ++level) {
        double scale = Math.pow(0.5, (double) (maxLevel - level));
        int levelWidth = (int) Math.ceil((double) width * scale);
        int levelHeight = (int) Math.ceil((double) height * scale);
        int levelTilesX = (int) Math.ceil((double) levelWidth / (double) tileSize);
        int levelTilesY = (int) Math.ceil((double) levelHeight / (double) tileSize);

        this.scales.add((float) scale);
        this.widths.add(levelWidth);
        this.heights.add(levelHeight);
        this.tilesX.add(levelTilesX);
        this.tilesY.add(levelTilesY);
      }
    }

    this.baseLevel = 0;
    // If the page failed the checks above, the lists stay empty, maxLevel is 0 and every getter
    // below returns its fallback.
    this.maxLevel = maxLevel;
  }

  public static int computeMaxLevel(int width, int height) {
    // Gives the smallest whole exponent of two that is at least the longer side, so one pixel
    // needs 0 halvings and 1000 needs 10.
    return (int) Math.ceil(Math.log(Math.max(width, height)) / Math.log(2.0));
  }

  public final int getTilesX(int level) {
    // A level outside the lists reports one tile instead of throwing.
    return
        level - this.baseLevel >= 0 && level - this.baseLevel < this.tilesX.size() ?
            ((Integer) this.tilesX.get(level - this.baseLevel)).intValue() :
            1;
  }

  public final int getTilesY(int level) {
    return
        level - this.baseLevel >= 0 && level - this.baseLevel < this.tilesY.size() ?
            ((Integer) this.tilesY.get(level - this.baseLevel)).intValue() :
            1;
  }

  public final int getLevelWidth(int level) {
    int width = this.page.width;
    // A level outside the lists falls back to the full page width.
    return
        level - this.baseLevel >= 0 && level - this.baseLevel < this.widths.size() ?
            ((Integer) this.widths.get(level - this.baseLevel)).intValue() :
            width;
  }

  public final int getLevelHeight(int level) {
    int height = this.page.height;
    // A level outside the lists falls back to the full page height.
    return
        level - this.baseLevel >= 0 && level - this.baseLevel < this.heights.size() ?
            ((Integer) this.heights.get(level - this.baseLevel)).intValue() :
            height;
  }

  public final float getScale(int level) {
    // A level outside the lists reports scale 1.
    return
        level - this.baseLevel >= 0 && level - this.baseLevel < this.scales.size() ?
            ((Float) this.scales.get(level - this.baseLevel)).floatValue() :
            1.0f;
  }

  public final int getLevelForScale(float scale) {
    // The cast truncates toward zero: scale 0.3 gives log2 of -1.74, which becomes -1, so level 9
    // when maxLevel is 10. Scale 2 gives 11 and clamps to 10. A negative scale gives NaN, which
    // casts to 0, so maxLevel.
    int level = (int) (Math.log(scale) / Math.log(2.0)) + this.maxLevel;

    return Math.min(this.maxLevel, Math.max(0, level));
  }

  public final boolean computeTileRange(
      int level, RectF boundsRect, float scaleFactor, int[] outX, int []outY) {
    int tileSize = this.page.tileSize;

    // Rejects a zero, negative or NaN scaleFactor, an empty rect, or arrays not of length 2, and
    // leaves the outputs untouched.
    if (!(scaleFactor > 0.0f) || tileSize <= 0 ||
        boundsRect.isEmpty() ||
        outX.length != 2 || outY.length != 2) {
      return false;
    }

    // tileSize * scaleFactor is one tile's size in bounds units; the start uses floor and the end
    // uses ceil, so partly covered tiles are included.
    outX[0] = (int) Math.floor((double) (boundsRect.left / (float) (tileSize * scaleFactor)));
    outY[0] = (int) Math.floor((double) (boundsRect.top / (float) (tileSize * scaleFactor)));

    outX[1] = (int) Math.ceil((double) (boundsRect.right / (float) (tileSize * scaleFactor)));
    outY[1] = (int) Math.ceil((double) (boundsRect.bottom / (float) (tileSize * scaleFactor)));

    // Both ends are clamped to valid indices. With left 300, right 900, tile 256 and factor 1, the
    // range is 1 to ceil(3.52) = 4, and 4 clamps to 3 when the level has 4 columns.
    outX[0] = Math.max(0, Math.min(outX[0], this.getTilesX(level) - 1));
    outX[1] = Math.max(0, Math.min(outX[1], this.getTilesX(level) - 1));

    outY[0] = Math.max(0, Math.min(outY[0], this.getTilesY(level) - 1));
    outY[1] = Math.max(0, Math.min(outY[1], this.getTilesY(level) - 1));

    return true;
  }

  public final int getTileOffset(int level) {
    // Argument 3 with tileSize 256 and overlap 1 gives 768 - 1 = 767; argument 0 gives 0.
    int offset = level == 0 ? 0 : this.page.overlap;

    return this.page.tileSize * level - offset;
  }
}
