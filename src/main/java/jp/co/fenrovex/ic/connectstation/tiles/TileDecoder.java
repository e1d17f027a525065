/*
 * Decodes one tile of a page at a given level. When the tile covers only part of the page, it cuts
 * that region out of the page image. When the clipped tile equals the whole page, it decodes the
 * full image with downsampling. Region decoders are kept per page id in a DecoderCache, so later
 * tiles of the same page reuse them.
 */
package jp.co.fenrovex.ic.connectstation.tiles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.LruCache;

import java.io.InputStream;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;
import jp.co.fenrovex.ic.connectstation.tiling.DocumentInfo;
import jp.co.fenrovex.ic.connectstation.tiling.Page;
import jp.co.fenrovex.ic.connectstation.tiling.TileGrid;

public final class TileDecoder {

    /**
     * Holds BitmapRegionDecoder values keyed by page id; the raw type is why reads are cast.
     */
    final LruCache regionCache;

    public final Bitmap decodeTile(DocumentInfo idx, int pi, int lv, int dx, int dy,
                                   StreamOpener src, CancelSignal sig)
    {
        if(idx == null || pi < 0 || idx.getPageCount() <= pi) {
            return null;
        }

        Page ti = idx.getPage(pi);
        if(ti == null) {
            return null;
        }

        String dt = ti.timestamp;
        String id = ti.id;
        // The timestamp serves as the stream key. Only placeholder pages fall back to their path,
        // and a page with neither yields null.
        if(dt == null && ti.placeholder) {
            dt = ti.path;
        }
        if(dt == null) {
            return null;
        }

        // Each level below the page's top level halves the resolution. For example, a top level of
        // 12 requested at level 10 gives a sample size of 4.
        int dw = TileGrid.computeMaxLevel(ti.width, ti.height) - lv;
        int ss = (int) Math.pow(2, dw);

        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inSampleSize = ss;

        Rect rc = new Rect();
        // Tile coordinates are widened by the overlap on each side, scaled up to full-size pixels
        // and then clipped to the page. For tileSize 256, overlap 1, dx 2, dy 0 and sample size 2:
        // left is 1022 and right is 1022 + 258*2 = 1538. Top is -2, clamped to 0. Bottom is -2 +
        // 516 = 514, because bottom is computed before top is clamped.
        rc.left = (ti.tileSize * dx) - ti.overlap;
        rc.left *= ss;
        rc.top = (ti.tileSize * dy) - ti.overlap;
        rc.top *= ss;
        rc.right = rc.left + (((ti.tileSize) + (ti.overlap * 2)) * ss);
        rc.bottom = rc.top + (((ti.tileSize) + (ti.overlap * 2)) * ss);
        rc.left = rc.left > 0 ? rc.left : 0;
        rc.top = rc.top > 0 ? rc.top : 0;
        rc.right = rc.right < ti.width ? rc.right : ti.width;
        rc.bottom = rc.bottom < ti.height ? rc.bottom : ti.height;

        Bitmap at = null;
        // A rectangle smaller than the page needs the region decoder; a rectangle equal to the
        // whole page is decoded directly with the sample size.
        if(rc.left != 0 || rc.top != 0 ||
           rc.right != ti.width || rc.bottom != ti.height)
        {
            BitmapRegionDecoder ds = (BitmapRegionDecoder) regionCache.get(id);

            if(ds == null || ds.isRecycled())
            {
                // Decoder creation is serialized on this instance. A file name from an
                // IndexedSource is preferred over opening a stream.
                synchronized(this)
                {
                    InputStream ps = null;
                    String pt = null;
                    try {
                        if(src instanceof IndexedSource) {
                            pt = ((IndexedSource) src).getName(pi);
                        }

                        if(pt != null) {
                            ds = BitmapRegionDecoder.newInstance(pt, false);
                        } else {
                            ps = src.openStream(dt, id, sig);
                            if(ps != null) {
                                ds = BitmapRegionDecoder.newInstance(ps, false);
                            }
                        }

                        if(ds != null) {
                            regionCache.put(id, ds);
                        }
                    } catch(Throwable t) {
                        // fall through with whatever decoder is available
                    } finally {
                        src.closeStream(ps);
                    }
                }
            }

            if(ds != null) {
                try {
                    // This branch always returns here, so the cancellation check at the end
                    // applies only to whole-page decodes.
                    return ds.decodeRegion(rc, op);
                } catch(Throwable t) {
                    // a failed region decode yields no bitmap
                }
            }
            return null;
        }
        else
        {
            synchronized(this)
            {
                // one retry after an out-of-memory error, a second one gives up
                boolean fs = false;
                // The first OutOfMemoryError sets fs, so the loop tries again after a GC. A second
                // one clears fs, and the check below exits with null. Any other failure that comes
                // before an OutOfMemoryError also exits with null.
                while(true)
                {
                    InputStream pp = null;
                    String pt = null;
                    try {
                        if(src instanceof IndexedSource) {
                            pt = ((IndexedSource) src).getName(pi);
                        }

                        if(pt != null) {
                            at = BitmapFactory.decodeFile(pt, op);
                        } else {
                            pp = src.openStream(dt, id, sig);
                            if(pp != null) {
                                at = BitmapFactory.decodeStream(pp, null, op);
                            } else {
                                at = null;
                            }
                        }
                        break;
                    } catch(OutOfMemoryError e) {
                        System.gc();
                        if(!fs) {
                            fs = true;
                        } else {
                            fs = false;
                        }
                    } catch(Throwable t) {
                        // handled by the retry check below
                    } finally {
                        src.closeStream(pp);
                    }
                    if(!fs) {
                        at = null;
                        break;
                    }
                }
            }
        }

        // A bitmap that finishes after cancellation is recycled rather than returned.
        if(sig.isCancelled() && at != null) {
            at.recycle();
            at = null;
        }
        return at;
    }

    public TileDecoder()
    {
        this.regionCache = new DecoderCache(this);
    }
}
