/*
 * Serves the owning fragment's previewList as an indexed source. Each index is turned into a cache
 * key built from its PreviewInfo and position, and that key resolves to a cached file path through
 * the PreviewCacheManager singleton. Streams come from the manager's full cache after a fetch into
 * it, are wrapped in FullSkipInputStream, and are closed through ImageUtils. A null list counts as
 * empty, and every lookup then returns null or 0.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import java.io.InputStream;

import jp.co.fenrovex.ic.connectstation.tiles.cancel.CancelSignal;
import jp.co.fenrovex.ic.connectstation.tiles.IndexedSource;

final class PreviewDataSource implements IndexedSource {

    final PreviewPageFragment owner;

    PreviewDataSource(PreviewPageFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final int getCount() {
        return this.owner.previewList != null ? this.owner.previewList.size() : 0;
    }

    @Override
    public final InputStream openStream(String item, String entry, CancelSignal signal) {
        // Returns null when entry is null, when the manager has no full cache, or when the cache
        // gives back no stream. The item argument is used only by the fetch.
        InputStream stream = null;
        PreviewCacheManager manager = PreviewCacheManager.getInstance();
        InputStream extra = null;
        // The cached file is only opened when the fetch reports 0
        if (entry != null && manager.fullCache != null
                && PreviewCacheManager.fetchIntoCache(manager.fullCache, item, entry, signal) == 0) {
            extra = manager.fullCache.openStream(entry);
        }
        if (extra != null) {
            stream = new FullSkipInputStream(extra);
        }
        return stream;
    }

    @Override
    public final String getName(int index) {
        if (this.owner.previewList != null) {
            // The index is not range-checked here, so callers must keep it between 0 and
            // getCount() - 1.
            PreviewInfo info = (PreviewInfo) this.owner.previewList.get(index);
            if (info != null) {
                String entry = PreviewCacheManager.buildCacheKey(info, index);
                return PreviewCacheManager.getInstance().getCachedPath(entry);
            }
        }
        return null;
    }

    @Override
    public final void closeStream(InputStream stream) {
        ImageUtils.closeInputQuietly(stream);
    }

    @Override
    public final String getPath(int index) {
        if (this.owner.previewList != null) {
            PreviewInfo info = (PreviewInfo) this.owner.previewList.get(index);
            if (info != null) {
                return PreviewCacheManager.buildCacheKey(info, index);
            }
        }
        return null;
    }

    @Override
    public final long getSize(int index) {
        if (this.owner.previewList != null) {
            PreviewInfo info = (PreviewInfo) this.owner.previewList.get(index);
            if (info != null) {
                String entry = PreviewCacheManager.buildCacheKey(info, index);
                // The path is resolved up front so that loadDimensions can use it, although it is
                // only needed when the stored value is not positive.
                String path = PreviewCacheManager.getInstance().getCachedPath(entry);
                if (info.widths != null && info.widths.length > 0) {
                    long value = info.widths[0];
                    if (value <= 0L) {
                        info.loadDimensions(path);
                        value = info.widths[0];
                    }
                    return value;
                }
                return 0L;
            }
        }
        return 0L;
    }

    @Override
    public final long getTimestamp(int index) {
        if (this.owner.previewList != null) {
            PreviewInfo info = (PreviewInfo) this.owner.previewList.get(index);
            if (info != null) {
                String entry = PreviewCacheManager.buildCacheKey(info, index);
                String path = PreviewCacheManager.getInstance().getCachedPath(entry);
                if (info.heights != null && info.heights.length > 0) {
                    long value = info.heights[0];
                    if (value <= 0L) {
                        info.loadDimensions(path);
                        value = info.heights[0];
                    }
                    return value;
                }
                return 0L;
            }
        }
        return 0L;
    }

    @Override
    public final String getTitle(int index) {
        if (this.owner.previewList != null) {
            PreviewInfo info = (PreviewInfo) this.owner.previewList.get(index);
            if (info != null) {
                return info.getPath(0);
            }
        }
        return null;
    }

    @Override
    public final int getLevel(int index) {
        if (this.owner.previewList != null) {
            PreviewInfo info = (PreviewInfo) this.owner.previewList.get(index);
            if (info != null) {
                return info.getOrientation(0);
            }
        }
        return 0;
    }
}
