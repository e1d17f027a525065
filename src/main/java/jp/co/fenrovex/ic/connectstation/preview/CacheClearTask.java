/*
 * Clears the preview caches on a background thread, choosing how much to clear from the first
 * Integer passed to execute, and returns that same Integer as the task result.
 */
package jp.co.fenrovex.ic.connectstation.preview;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

final class CacheClearTask extends AsyncTask
{
    final PreviewCacheManager owner;
    private final Context context;
    public CacheClearTask(PreviewCacheManager owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        Integer[] types = (Integer[])params;
        // Nothing is cleared while PreviewCacheManager has no instance yet.
        if (PreviewCacheManager.instance != null) {
            switch (types[0]) {
                case 0:
                    PreviewCacheManager.clearCaches(PreviewCacheManager.instance);
                    break;
                // Type 1 also empties the .preview directory on disk but keeps the directory
                // itself; types other than 0 and 1 clear nothing.
                case 1:
                    PreviewCacheManager.clearCaches(PreviewCacheManager.instance);
                    String path;
                    if ((path = PreviewCacheManager.getCacheDirectory(context, ".preview")) != null) {
                        ImageUtils.deleteRecursively(new File(path), false);
                    }
                    break;
                default:
                    break;
            }
        }
        return types[0];
    }
};
