/*
 * Pairs a tile grid with a level; the spiral walk passes it to every visit.
 */
package jp.co.fenrovex.ic.connectstation.tiling;

public final class TileCursor {
  public final TileGrid tiles;
  public final int level;

  public TileCursor(TileGrid tiles, int level) {
    this.tiles = tiles;
    this.level = level;
  }
}
