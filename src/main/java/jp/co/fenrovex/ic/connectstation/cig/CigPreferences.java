/*
 * Static wrapper around one SharedPreferences instance that holds account, session and share
 * values. It encrypts every value whose key starts with one of the sensitive key strings. Callers
 * must assign the public preferences and context fields first; until then each read returns its
 * default (null, false or 0) and each write returns false. Encrypted values are stored as
 * CryptoHelper output in URL-safe Base64 without line breaks, and reads undo the two steps in
 * reverse order. Writes use commit, so they finish synchronously and report the commit result.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class CigPreferences {

    // Public Methods

    /**
     * 内部ストレージの格納地を取得
     */

    public static String getFilesDirPath() {
        // Returns null while context is unset. The canonical form resolves symbolic links, and if
        // that fails with an IOException the plain files-dir path is used instead.
        String path = null;

        if (context != null) {
            try {
                path = context.getFilesDir().getCanonicalPath();
            } catch (IOException e) {
                path = context.getFilesDir().getPath();
            }
        }

        return path;
    }

    public static String getString(String key) {

        String value = null;
        try {
            if (preferences != null) {
                // A null default lets a missing key be told apart from a stored empty string.
                value = preferences.getString(key, null);
                //暗号化対象の場合は処理を行う
                if (isEncryptedKey(key)) {
                    byte[] decryptedValue = null;
                    if (value != null && !value.isEmpty()) {
                        byte[] encryptedValue = Base64.decode(value, Base64.URL_SAFE | Base64.NO_WRAP);
                        decryptedValue = CryptoHelper.decrypt(encryptedValue);
                    }
                    value = decryptedValue != null ? new String(decryptedValue, "UTF-8") : null;
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * For a plain key this returns the stored value or the supplied default. For an encrypted key,
     * the default is kept when the stored text is empty or decryption gives null. When an
     * encrypted key is missing, the default itself goes through the Base64 decode and decrypt
     * steps.
     */
    public static String getStringOrDefault(String key, String value) {

        String _value = value;
        try {
            if (preferences != null) {
                String stored = preferences.getString(key, value);
                //暗号化対象の場合は処理を行う
                if (isEncryptedKey(key)) {
                    if (!stored.isEmpty()) {
                        // 文字列から暗号化されたbyte列を生成
                        byte[] encryptedValue = Base64.decode(stored, Base64.URL_SAFE | Base64.NO_WRAP);
                        // 復号化
                        byte[] decryptedValue = CryptoHelper.decrypt(encryptedValue);

                        // ここでvalueを書き換え
                        if (decryptedValue != null) {
                            _value = new String(decryptedValue, "UTF-8");
                        }
                    }
                } else {
                    _value = stored;
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return _value;
    }

    /**
     * A stored value of another type is printed and the default is returned.
     */
    public static boolean getBooleanOrDefault(String key, boolean value) {

        boolean _value = value;
        try {
            if (preferences != null) {
                _value = preferences.getBoolean(key, value);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return _value;
    }

    /**
     * Returns the commit result, so false means either that preferences is unset or that the write
     * failed.
     */
    public static boolean putLong(String key, long value) {

        boolean result = false;
        SharedPreferences.Editor editor = null;
        if (preferences != null) {
            editor = preferences.edit();
        }
        if (editor != null) {
            editor.putLong(key, value);
            result = editor.commit();
        }
        return result;
    }

    public static long getLong(String key) {

        // Zero comes back both for a missing key and for a stored zero; call contains to tell them
        // apart.
        long value = 0;
        try {
            if (preferences != null) {
                value = preferences.getLong(key, 0);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A null value is reported as false and leaves the stored entry untouched, so clearing a key
     * needs remove.
     */
    public static boolean putString(String key, String value) {

        boolean result = false;
        if (value != null) {
            SharedPreferences.Editor editor = null;
            if (preferences != null) {
                editor = preferences.edit();
            }
            if (editor != null) {
                // The plain bytes are encrypted and stored with the same Base64 flags that the
                // getters decode with. If encrypt returns null, the entry is left unchanged, yet
                // commit still runs and decides the result.
                if (isEncryptedKey(key)) {
                    byte[] encryptedResult = CryptoHelper.encrypt(value.getBytes());
                    if (encryptedResult != null) {
                        editor.putString(key, Base64.encodeToString(encryptedResult, Base64.URL_SAFE | Base64.NO_WRAP));
                    }
                } else {
                    editor.putString(key, value);
                }
                result = editor.commit();
            }

        }
        return result;
    }

    public static boolean putBoolean(String key, boolean value) {

        boolean result = false;
        SharedPreferences.Editor editor = null;
        if (preferences != null) {
            editor = preferences.edit();
        }
        if (editor != null) {
            editor.putBoolean(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * As with getLong, a missing key and a wrongly typed value both give 0.
     */
    public static int getInt(String key) {

        int value = 0;
        try {
            if (preferences != null) {
                value = preferences.getInt(key, 0);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Deletes the key through a committed edit and returns the commit result.
     */
    public static boolean remove(String key) {

        boolean result = false;
        SharedPreferences.Editor editor = null;
        if (preferences != null) {
            editor = preferences.edit();
        }
        if (editor != null) {
            editor.remove(key);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Checks presence only and never decrypts; returns false while preferences is unset.
     */
    public static boolean contains(String key) {

        boolean result = false;
        if (preferences != null) {
            result = preferences.contains(key);
        }
        return result;
    }

    // Public Fields
    public static SharedPreferences preferences;
    /**
     * Read only by getFilesDirPath; both static fields are assigned from outside and shared by
     * every caller.
     */
    public static Context context;

    /**
     * Matching is by prefix, so a numbered variant such as shareInfoRead0 or shareInfoRead12 is
     * encrypted too. downloadAlbumInfoRead0 stays plain because no listed string is its prefix.
     * The list is rebuilt on every call.
     */
    private static boolean isEncryptedKey(String key) {
        //暗号化対象のキーリスト
        List<String> encrptyKeyList = new ArrayList<String>();
        encrptyKeyList.add(PreferenceKey.KEY_ACCOUNT_MAIL_ADDRESS.key);
        encrptyKeyList.add(PreferenceKey.KEY_ACCOUNT_PASSWORD.key);
        encrptyKeyList.add(PreferenceKey.KEY_ACCOUNT_NICK_NAME.key);
        encrptyKeyList.add(PreferenceKey.KEY_SESSION_INFO_ACCESS_ID.key);
        encrptyKeyList.add(PreferenceKey.KEY_SESSION_INFO_PASSWORD_ID.key);
        encrptyKeyList.add(PreferenceKey.KEY_SHARE_INFO_ALIAS_ID_KEY.key);
        encrptyKeyList.add(PreferenceKey.KEY_SHARE_INFO_NICK_NAME_KEY.key);
        encrptyKeyList.add(PreferenceKey.KEY_SHARE_INFO_MAIL_ADDRESS_KEY.key);
        encrptyKeyList.add(PreferenceKey.KEY_SHARE_INFO_REQUEST_ID.key);
        encrptyKeyList.add(PreferenceKey.KEY_SHARE_INFO_REQUEST_STATUS_KEY.key);
        encrptyKeyList.add(PreferenceKey.KEY_SHARE_INFO_READ_KEY.key);
        //暗号化対象のキーがリストに含まれているかチェック
        for (String encrptyKey : encrptyKeyList) {
            if (key.startsWith(encrptyKey)) {
                return true;
            }
        }
        return false;
    }
}
