/*
 * Orders grid cells so the center of a range comes first and cells further out follow ring by
 * ring.
 */
package jp.co.fenrovex.ic.connectstation.tiling;

public final class SpiralTraversal {
  // Visits the cells of the given range in a spiral starting at its center; stops when the visitor returns false.
  public static boolean visitSpiral(
      int minX, int maxX, int minY, int maxY,
      TileCursor cursor, TileVisitor visitor) {
    int xSize, ySize;

    xSize = maxX - minX + 1;
    ySize = maxY - minY + 1;
    if (xSize <= 0 || ySize <= 0) {
      return false;
    }
    int count = xSize * ySize;

    int i = 0;
    // The center rounds up: minX 0 and maxX 3 give ceil(1.5) = 2.
    int x = (int) Math.ceil((float) (minX + maxX) / 2.0f);
    int y = (int) Math.ceil((float) (minY + maxY) / 2.0f);

    if (!visitor.visit(i++, x, y, cursor)) {
      return false;
    }

    int boundSize = Math.max(xSize, ySize);

    for (int boundary = 1; boundary <= boundSize && i < count; ++boundary) {
      // Odd rings step left and then up, even rings step right and then down, with leg lengths 1,
      // 1, 2, 2, 3, 3, and so on.
      int s = (boundary % 2 == 0) ? 1 : -1;

      for (int j = 0; j < boundary; ++j) {
        x += s;
        // Positions outside the range are walked past without a visit, so i counts only visits and
        // the loop stops once it reaches count.
        if (minX <= x && x <= maxX && minY <= y && y <= maxY) {
          if (!visitor.visit(i++, x, y, cursor)) {
            return false;
          }
        }
      }
      for (int j = 0; j < boundary; ++j) {
        y += s;
        if (minX <= x && x <= maxX && minY <= y && y <= maxY) {
          if (!visitor.visit(i++, x, y, cursor)) {
            return false;
          }
        }
      }
    }
    // True means every cell was visited without the visitor stopping; an empty range returns false
    // before any visit.
    return true;
  }
}
