/*
 * Reacts to load-state updates for the fragment's own position, stepping its loads forward: state
 * 2 finishes the fallback and on success loads the large image and starts one tile load, state 1
 * clears the tile task and loads the small image, and state 0 finishes the preview load.
 */
package jp.co.fenrovex.ic.connectstation.preview;

// タイル読み込み
final class TileLoadStateHandler implements LoadListener
{
    final PreviewFragment owner;
    TileLoadStateHandler(PreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onLoadUpdate(int state, int position, int errorCode)
    {
        if (position != owner.position) {
            return;
        }

        if (state == 2) {
            owner.finishFallbackLoad();
            if (errorCode == 0) {
                owner.loadLargeImage();
                if ((owner.previewInfo != null) && (owner.cacheTask == null)) {
                    owner.cacheTask = PreviewCacheManager.getInstance().startTileLoad(owner.previewInfo, owner.position);
                }
            }
        }
        else if (state == 1) {
            owner.cacheTask = null;
            if (errorCode == 0) {
                owner.loadSmallImage();
            }
        }
        else if (state == 0) {
            owner.finishPreviewLoad();
            if (errorCode == 0) {
                owner.updateBottomBar();
                // The state is only raised here, e.g. 0 becomes 2 but 3 stays 3.
                owner.state = (owner.state >= 2) ? owner.state : 2;
            }
            else {
                owner.state = 0;
            }
        }

        // Any nonzero error code, whatever the state, is passed to isConnectable.
        if (errorCode != 0) {
            owner.isConnectable(errorCode);
        }
    }
};
