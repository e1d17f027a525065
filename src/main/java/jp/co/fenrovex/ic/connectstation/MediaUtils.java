/*
 * Static helpers for media screens: duration formatting, number grouping, two-line ellipsizing,
 * recursive deletion, free-space lookup, device checks and case-insensitive name tests. Every
 * case-insensitive helper lowercases both strings with Locale.ENGLISH, so results do not change
 * with the device language. The extension checks match suffixes against fixed tables holding .jpg,
 * .jpeg and .mp4.
 */
package jp.co.fenrovex.ic.connectstation;

import android.content.Context;
import android.content.res.Configuration;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

public final class MediaUtils {
    private static final String[] JPEG_EXTENSIONS = new String[] {".jpg", ".jpeg"};
    private static final String[] VIDEO_EXTENSIONS = new String[] {".mp4"};

    /**
     * Splits a non-negative second count and passes the parts to formatTime; negative input
     * returns null. Example: 3725 gives 1 hour, 3725 % 3600 = 125 → 2 minutes, and 3725 % 60 = 5
     * seconds, so 01:02:05. An input of 125 gives 02:05.
     */
    public static String formatDuration(long durationSeconds) {
        String duration = null;
        if (durationSeconds >= 0) {
            // 3600 seconds are 1 hour.
        	long hours = durationSeconds / (60 * 60);
            // 60 seconds are 1 minute.
        	long minutes = durationSeconds % (60 * 60) / 60;
        	long seconds = durationSeconds % 60;
            duration = formatTime(hours, minutes, seconds);
        }
        return duration;
    }

    /**
     * Returns null if any part is negative, and leaves out the hour field when hours is 0. Minutes
     * and seconds are not range-checked, so formatTime(0, 75, 3) gives 75:03.
     */
    public static String formatTime(long hours, long minutes, long seconds) {
        String duration = null;
        if (hours >= 0 && minutes >= 0 && seconds >= 0) {
            if (hours < 1) {
                duration = String.format("%02d:%02d", minutes, seconds);
            } else {
                duration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
        }
        return duration;
    }

    /**
     * Acts only when the text wraps past two lines. It sums the widths of the first two laid-out
     * lines and has TextUtils.ellipsize cut the whole text to that total width, so the result
     * roughly fills two lines.
     */
    public static void ellipsizeToTwoLines(TextView textView, TextUtils.TruncateAt at) {
        if (textView != null) {
            int lineCount = textView.getLineCount();
            // Check if string is longer than 2 lines.
            if (2 < lineCount) {
                // Get length of 2 lines.
                float textWidth = 0;
                for (int lineNo = 0; lineNo < 2; lineNo++) {
                    textWidth += textView.getLayout().getLineMax(lineNo);
                }
                textView.setText(TextUtils.ellipsize(textView.getText(),
                        textView.getPaint(), textWidth, at));
            }
        }
    }

    /**
     * Deletes depth first, children before their directory, because File.delete fails on a
     * non-empty directory. If listFiles returns null the directory stays in place. A thrown
     * exception is printed and ends the work at that level.
     */
    public static void deleteRecursively(File file) {
        if (file.exists()) {
            try {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File child : files) {
                            deleteRecursively(child);
                        }
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A smallest screen width of 600 dp or more counts as a tablet. This value stays the same when
     * the device rotates.
     */
    public static boolean isTablet(Context context) {
        return 600 <= context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static boolean isJpegFileName(String str) {
        boolean result = false;
        for (String endsWith : JPEG_EXTENSIONS) {
            if (endsWithIgnoreCase(str, endsWith)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Two nulls count as equal; exactly one null counts as unequal.
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
        boolean result = false;
        if (str1 == null && str2 == null) {
            result = true;
        } else if (str1 != null && str2 != null) {
            result = str1.toLowerCase(Locale.ENGLISH).equals(str2.toLowerCase(Locale.ENGLISH));
        }
        return result;
    }

    /**
     * Uses the default locale's grouping separator and pads to at least three characters: 1234567
     * gives 1,234,567, and 5 gives two spaces followed by 5.
     */
    public static String formatWithCommas(long value) {
        return String.format("%1$,3d", value);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isMp4FileName(String fileName) {
        boolean result = false;
        for (String endsWith : VIDEO_EXTENSIONS) {
            if (endsWithIgnoreCase(fileName, endsWith)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Only str is null-checked; a null target throws NullPointerException.
     */
    public static boolean startsWithIgnoreCase(String str, String target) {
        boolean result;

        if (str == null) {
            result = false;
        } else {
            result = str.toLowerCase(Locale.ENGLISH).startsWith(target.toLowerCase(Locale.ENGLISH));
        }

        return result;
    }

    /**
     * Returns -1 when path is not an existing directory. Otherwise it returns the blocks available
     * to the app multiplied by the block size, in bytes.
     */
    public static long getAvailableBytes(String path) {
        long result = -1;
        File pathFile = new File(path);
        if (pathFile.isDirectory()) {
            StatFs stat = new StatFs(path);
            result = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }

        return result;
    }

    /**
     * A null on either side returns false, which is how both extension checks handle null names.
     */
    private static boolean endsWithIgnoreCase(String str, String endsWith) {
        return (str != null && endsWith != null) &&
                str.toLowerCase(Locale.ENGLISH).endsWith(endsWith.toLowerCase(Locale.ENGLISH));
    }
}
