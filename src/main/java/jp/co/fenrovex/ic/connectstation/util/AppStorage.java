/*
 * Manages a fixed set of app folders indexed by folderNames. init resolves and creates every
 * folder once, then empties "/temp". getPath2 returns a folder's path and recreates it if needed.
 * release empties "/temp" again and forgets all paths. Paths are kept in static state guarded by
 * the ready flag, so getPath2 and clearFolder return or act on nothing until init has succeeded.
 */
package jp.co.fenrovex.ic.connectstation.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public final class AppStorage {
    /**
     * The index is the folder type passed to getPath2 and clearFolder. Entries 3 to 5 sit inside
     * "/temp" (index 2), so clearing index 2 also removes them.
     */
    private static final String[] folderNames = {
            "/Example Connect Station",
            "/.download",
            "/temp",
            "/temp/.temp",
            "/temp/.upload",
            "/temp/.movie",
    };

    private static final int folderCount = folderNames.length;

    // "/temp" のインデックス
    private static final int clearOnInit[] = new int[]{
            2
    };
    /**
     * Folder types emptied by release; the same index 2 is also emptied by init.
     */
    private static final int clearOnRelease[] = new int[]{
            2
    };

    /**
     * Set only by a successful _init and reset by release; while false, paths holds nulls.
     */
    private static boolean ready = false;

    private static final String paths[] = new String[folderCount];

    /**
     * Returns null for an out-of-range type or before init. Otherwise it calls mkdirs on every
     * call and returns the path even if mkdirs fails, as long as no SecurityException is thrown.
     */
    public static String getPath2(int folderType) {
        return resolvePath(folderType, true);
    }

    private static String resolvePath(int folderType, boolean create) {
        if (folderType < 0 || folderType >= folderCount) return null;
        String path = paths[folderType];
        // A null path, meaning not initialised, is returned as is, so callers get null.
        if (path == null || path.isEmpty()) return path;
        File folder = new File(path);
        if (create) {
            try {
                folder.mkdirs();
            } catch (SecurityException e) {
                return null;
            }
        } else if (!folder.exists()) {
            return null;
        }
        return path;
    }

    /**
     * Does nothing unless init succeeded. Clears the folders before dropping the paths, because
     * clearFolder needs them to resolve.
     */
    public static void release() {
        if (!ready) return;
        for (int clear : clearOnRelease) {
            clearFolder(clear);
        }
        clearPaths();
        ready = false;
    }

    /**
     * Once ready, repeated calls return true without touching the disk.
     */
    public static boolean init(Context context) {
        boolean ready = AppStorage.ready || _init(context);
        return ready;
    }

    // フォルダを作る。
    private static boolean ensureDir(String dirString) {
        if (dirString == null || dirString.isEmpty()) return false;

        File dirFile = new File(dirString);
        boolean result;
        if (!dirFile.exists()) {
            try {
                result = dirFile.mkdirs();
            } catch (SecurityException e) {
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }

    // 外部ファイルディレクトリのパスを取得する。
    private static String getExternalRoot(Context context) {
        if (context == null) return null;
        // getExternalFilesDir returns null when shared storage is unavailable, and init then
        // fails.
        File externalFile = context.getExternalFilesDir(null);

        String root;
        if (externalFile != null) {
            String r = null;
            try {
                r = externalFile.getCanonicalPath();
            } catch (IOException e) {
                r = externalFile.getPath();
            }
            root = r;
        } else root = null;
        if (root == null) return null;
        File rootFile = new File(root);
        try {
            root = rootFile.getCanonicalPath();
        } catch (IOException e) {
        }
        return root;
    }

    private static void clearPaths() {
        for (int i = 0; i < folderCount; i++) {
            paths[i] = null;
        }
    }

    // フォルダの中身を削除する。
    public static void clearFolder(int folderType) {
        // Removes a folder's contents but keeps the folder itself. A missing folder resolves to
        // null, so nothing happens.
        deleteRecursive(resolvePath(folderType, false));
    }

    // 再帰的に消去
    private static void deleteRecursive(String folderPath) {
        if (folderPath == null || folderPath.isEmpty()) return;
        File targetFolder = new File(folderPath);
        if (!targetFolder.exists()) return;
        File[] files = targetFolder.listFiles();
        // listFiles returns null for a non-directory or on an I/O error.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                try {
                    // Subfolders are emptied first, because File.delete only removes empty
                    // directories.
                    deleteRecursive(file.getCanonicalPath());
                } catch (IOException e) {
                }
                // The directory is renamed to its own name with the current millisecond time
                // appended, then deleted. If the rename fails, it is deleted under its original
                // name.
                File renameFile = new File(file.getAbsolutePath() + (new Date().getTime()));
                if (file.renameTo(renameFile)) {
                    renameFile.delete();
                } else {
                    file.delete();
                }
            } else if (file.isFile()) {
                file.delete();
            }
        }
    }

    private static boolean _init(Context context) {
        if (ready) return true;
        if (context == null) return false;
        String extRoot = getExternalRoot(context);
        if (extRoot == null) return false;
        // Clears any stale entries before the paths are rebuilt.
        clearPaths();

        for (int i = 0; i < folderCount; i++) {
            // ルートのみ外部ストレージ直下に置く
            if (i == 0)
                paths[i] = Environment.getExternalStorageDirectory().getPath() + AppStorage.folderNames[i];
            else
                paths[i] = extRoot + AppStorage.folderNames[i];
            // ensureDir's result is ignored, so init still succeeds if a folder could not be
            // created.
            ensureDir(paths[i]);
        }
        for (int i : clearOnInit) {
            clearFolder(i);
        }

        ready = true;
        return true;
    }
}
