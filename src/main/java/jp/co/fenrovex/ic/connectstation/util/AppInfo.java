/*
 * Lazily created, app-wide holder of mutable display and device fields, plus static helpers for
 * reading package metadata and for checking or filtering user-entered strings. getInstance creates
 * the single instance on first call with fixed defaults. isValidEmail builds on isPrintableAscii.
 */
package jp.co.fenrovex.ic.connectstation.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfo {
    /**
     * The defaults apply only when getInstance first creates the instance; deviceName stays null.
     */
    private AppInfo(){
        currencySymbol = "¥";
        version = "0.0.0";
        macAddress = defaultMacAddress;
        label = "";
    }
    /**
     * Creates the instance on first use and returns that same object afterwards.
     */
    public static AppInfo getInstance() {
        if (instance == null  ) {
            instance = new AppInfo();
        }
        return instance;
    }

    /**
     * Returns null when the package manager cannot find this app's own package name.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo;
    }

    private final String defaultMacAddress = "00:00:00:00:00:00";
    public String currencySymbol;
    public String version;
    public String macAddress;
    public String label;
    public String deviceName;

    public static AppInfo instance;

    /**
     * True only if every character is a letter, a digit, a space or ASCII punctuation, so an empty
     * string passes. str must not be null.
     */
    public static boolean isPrintableAscii(String str) {
        StringBuilder sb = new StringBuilder(str);
        String pattern = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ !\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~" + "0123456789";
        boolean b = true;
        for (int i = 0; i < str.length(); i++)
            if (pattern.indexOf(sb.charAt(i)) == -1) {
                b = false;
                break;
            }
        return b;
    }

    /**
     * Keeps only letters, digits, '-', '.', backslash and '_', dropping everything else. Example:
     * "a b/c.txt" becomes "abc.txt".
     */
    public static String stripUnsafeChars(String str) {
        StringBuilder sb = new StringBuilder(str);
        String pattern = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-.\\_" + "0123456789";
        String s = "";
        for (int i = 0; i < str.length(); i++) {
            char c = sb.charAt(i);
            if (pattern.indexOf(c) != -1) {
                s += c;
            }
        }
        return s;
    }

    public static boolean isValidEmail(String email) {
        if (!AppInfo.getInstance().isPrintableAscii(email)) return false;

        int i = email.indexOf("@");
        if (i == -1) return false;

        String local = email.substring(0, i);
        String domain = email.substring(i + 1);

        if (local.isEmpty() || domain.isEmpty()) return false;
        if (domain.indexOf(".") == -1) return false;

        return true;
    }

}
