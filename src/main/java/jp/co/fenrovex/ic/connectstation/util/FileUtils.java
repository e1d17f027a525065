/*
 * Static file helpers. moveFile renames a file onto a free name chosen by resolveUniquePath, which
 * uses splitExtension to add "_N" suffixes. Other helpers delete single files and check free space
 * before writing.
 */
package jp.co.fenrovex.ic.connectstation.util;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class FileUtils {
    /**
     * The lock is on the class, so two moves never run at once between choosing the free name and
     * renaming onto it. Returns the final canonical path, or null when the source is missing or
     * the rename fails.
     */
    public static synchronized String moveFile(String sourcePath, String targetPath) {
        if (sourcePath == null || sourcePath.isEmpty() || targetPath == null || targetPath.isEmpty()) return null;
        String resolvedTarget = resolveUniquePath(targetPath);
        if (resolvedTarget == null || resolvedTarget.isEmpty()) return null;
        File source = new File(sourcePath);
        String result = null;
        if (source.exists()) {
            File target = new File(resolvedTarget);
            try {
                target.getParentFile().mkdirs();
                if (target.getParentFile().exists() && source.renameTo(target)) {
                    result = resolvedTarget;
                }
            } catch (SecurityException e) {}
        }
        return result;
    }

    /**
     * True when the path no longer exists or a regular file was deleted; false for directories and
     * for null or empty input.
     */
    public static boolean deleteFile(String filePath) {
        if(filePath == null || filePath.isEmpty())
            return false; // 失敗
        File delFile = new File(filePath);
        return (!delFile.exists() || (delFile.isFile() && delFile.delete()));
    }

    /**
     * Adds up the sizes of existing regular files and stops at the first point where the running
     * total exceeds the usable space. Example: with 100 bytes usable, files of 60 and 50 bytes
     * fail at 110. An empty list passes even with no storage path. Elements must be Strings.
     */
    public static boolean hasEnoughSpace(List filePaths, String storagePath) {
        if (filePaths.isEmpty()) return true;
        if (storagePath == null || storagePath.isEmpty()) return false;
        // storageFolderに必要な容量があるかチェック
        File storageFolder = new File(storagePath);
        if (storageFolder.isFile()) storageFolder = storageFolder.getParentFile();
        long useSize = 0;
        // getUsableSpace is 0 for a path that does not exist, so any non-empty file then fails the
        // check.
        long availableSize = storageFolder.getUsableSpace();
        Iterator it = filePaths.iterator();
        String path;
        while (it.hasNext()) {
            path = (String)it.next();
            if (path == null || path.isEmpty()) continue;
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                useSize += file.length();
                if (availableSize < useSize) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Splits at the last dot and keeps the dot in the extension. "a.tar.gz" gives ["a.tar",
     * ".gz"], ".bashrc" gives ["", ".bashrc"], "readme" gives ["readme", ""], and null gives ["",
     * ""].
     */
    public static String[] splitExtension(String source) {
        String name = (source == null) ? "" : source;
        // ファイル名とファイル拡張子を分離
        String filename;
        String extension;
        int pos = name.lastIndexOf(".");
        if (pos == 0) {
            filename = "";
            extension = name;
        } else if (pos > 0) {
            filename = name.substring(0, pos);
            extension = name.substring(pos);
        } else {
            filename = name;
            extension = "";
        }
        return new String[]{filename, extension};
    }

    /**
     * Returns a canonical path in the same folder that does not exist yet, after sanitising the
     * base name. Example: if "photo.jpg" exists, it tries "photo_1.jpg", then "photo_2.jpg", and
     * so on.
     */
    public static String resolveUniquePath(String targetPath) {
        if (targetPath == null || targetPath.isEmpty()) return null;
        String result = null;
        final int MAX_ATTEMPTS = Integer.MAX_VALUE;
        File source = new File(targetPath);
        File folder = source.getParentFile();
        String sourceName = source.getName();

        final String[] sep = FileUtils.splitExtension(sourceName);
        String filename = sep[0];
        String extension = sep[1];

        // 先頭のドットと "/" ":" を "_" に置換
        if (filename != null) {
            // Only a base name that still starts with '.' after splitting is changed. "..x" splits
            // into "." and ".x" and becomes "_.x".
            if (filename.startsWith(".")) {
                if (filename.length() > 1) {
                    filename = "_" + filename.substring(1);
                } else {
                    filename = "_";
                }
            }
            filename = filename.replace("/", "_");
            if (filename != null) filename = filename.replace(":", "_");
        }

        // A bare name with no parent folder resolves against the working directory.
        File target = new File(folder, filename + extension);
        if (target.exists()) {
            int attempts = 0;
            // 既存の場合は "_N" 形式で採番
            while (target.exists() && attempts < MAX_ATTEMPTS) {
                attempts++;
                target = new File(folder, filename + "_" + attempts + extension);
            }
        }
        if (!target.exists()) {
            try {
                result = target.getCanonicalPath();
            } catch (IOException e) {
                result = target.getPath();
            }
        }
        String debugLabel = sourceName + " → " + target.getName();

        return result;
    }

}
