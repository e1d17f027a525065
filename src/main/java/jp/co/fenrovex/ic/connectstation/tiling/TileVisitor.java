/*
 * Callback for each visited cell; returning false ends the walk.
 */
package jp.co.fenrovex.ic.connectstation.tiling;

public interface TileVisitor {
  boolean visit(int i, int x, int y, TileCursor cursor);
}
