/*
 * Turns a view matrix and the visible rectangle into the tile index ranges of a TileGrid.
 */
package jp.co.fenrovex.ic.connectstation.tiling;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public final class TileRegionHelper {
  public int level = 0;
  public final Matrix matrix = new Matrix();
  public final RectF rect = new RectF();
  public final PointF point = new PointF();

  // Maps the visible rectangle through the view matrix into tile index ranges of the best-fitting level.
  public static void computeTileBounds(
      TileGrid page, Matrix matrix, RectF boundingBox, int[] outX, int[] outY) {
    RectF bbox;

    float[] values = new float[9];
    matrix.getValues(values);
    // Only the x scale entry is read; the y scale and skew affect neither the level nor the range.
    float scale = values[Matrix.MSCALE_X];

    bbox = new RectF(boundingBox);
    // The copy leaves the caller's rectangle unchanged; removing the translation puts it in scaled
    // image coordinates.
    bbox.offset(-values[Matrix.MTRANS_X], -values[Matrix.MTRANS_Y]);

    int level = page.getLevelForScale(scale);
    // Dividing by the level's scale gives a tile's on-screen scale: view scale 0.3 with maxLevel
    // 10 picks level 9 at 0.5, so the factor is 0.6.
    page.computeTileRange(level, bbox, scale / page.getScale(level), outX, outY);
  }
}
