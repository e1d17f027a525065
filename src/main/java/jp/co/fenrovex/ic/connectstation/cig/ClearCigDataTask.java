/*
 * Background task that clears stored CIG account data. doInBackground removes the login, account
 * and session keys, then the indexed share-info and download-album keys. It then empties the
 * downloader queue and deletes CigDownload.dat. onPostExecute returns to DeviceActivity and hides
 * the progress overlay, but only when the owner's j() is a CigSettingActivity.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;

import jp.co.fenrovex.ic.connectstation.DeviceActivity;
import jp.co.fenrovex.ic.connectstation.cig.session.ShareManager;
import jp.co.fenrovex.ic.connectstation.util.FileUtils;

public final class ClearCigDataTask extends AsyncTask {
    final AccountSettingFragment owner;

    public ClearCigDataTask(AccountSettingFragment accountSettingFragment) {
        this.owner = accountSettingFragment;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        CigPreferences.remove(PreferenceKey.KEY_LOGIN.key);
        CigPreferences.remove(PreferenceKey.KEY_ACCOUNT_ALIAS_ID.key);
        CigPreferences.remove(PreferenceKey.KEY_ACCOUNT_MAIL_ADDRESS.key);
        CigPreferences.remove(PreferenceKey.KEY_ACCOUNT_NICK_NAME.key);
        CigPreferences.remove(PreferenceKey.KEY_ACCOUNT_PASSWORD.key);

        CigPreferences.remove(PreferenceKey.KEY_SESSION_INFO_ACCESS_ID.key);
        CigPreferences.remove(PreferenceKey.KEY_SESSION_INFO_PASSWORD_ID.key);

        String key = "";
        int index = 0;
        // Share-info keys are a prefix plus an index counting from 0. The scan stops at the first
        // index with no alias ID key, so with indexes 0, 1 and 3 saved, only 0 and 1 are removed.
        key = PreferenceKey.KEY_SHARE_INFO_ALIAS_ID_KEY.key + String.valueOf(index);
        while (CigPreferences.contains(key)) {

            // エイリアスIDを削除
            CigPreferences.remove(key);

            // 更にインデックス値などのその他の情報も削除しておく
            String indexName = String.valueOf(index);
            // The sibling keys share the same index suffix, so index 2 removes the nickname, mail
            // address, request ID, status and read keys that end in 2.
            String removeKey = PreferenceKey.KEY_SHARE_INFO_NICK_NAME_KEY.key + indexName;
            if (CigPreferences.contains(removeKey)) {
                CigPreferences.remove(removeKey);
            }

            removeKey = PreferenceKey.KEY_SHARE_INFO_MAIL_ADDRESS_KEY.key + indexName;
            if (CigPreferences.contains(removeKey)) {
                CigPreferences.remove(removeKey);
            }

            removeKey = PreferenceKey.KEY_SHARE_INFO_REQUEST_ID.key + indexName;
            if (CigPreferences.contains(removeKey)) {
                CigPreferences.remove(removeKey);
            }

            removeKey = PreferenceKey.KEY_SHARE_INFO_REQUEST_STATUS_KEY.key + indexName;
            if (CigPreferences.contains(removeKey)) {
                CigPreferences.remove(removeKey);
            }

            removeKey = PreferenceKey.KEY_SHARE_INFO_READ_KEY.key   + indexName;
            if (CigPreferences.contains(removeKey)) {
                CigPreferences.remove(removeKey);
            }

            index++;
            key = PreferenceKey.KEY_SHARE_INFO_ALIAS_ID_KEY.key + String.valueOf(index);
        }

        // ダウンロードアルバム情報のクリア
        index = 0;
        // Download-album read flags use the same index scheme and also stop at the first missing
        // index.
        key = PreferenceKey.KEY_DOWNLOAD_ALBUM_INFO_READ_KEY.key + String.valueOf(index);
        while (CigPreferences.contains(key)) {
            CigPreferences.remove(key);
            index++;
            key = PreferenceKey.KEY_DOWNLOAD_ALBUM_INFO_READ_KEY.key + String.valueOf(index);
        }

        // キューで残っているダウンロード情報のクリア
        ShareManager lShareManager = ShareManager.getInstance();
        // The queue and its saved file are cleared only when a downloader exists; with none,
        // CigDownload.dat is left in place.
        if (lShareManager.downloader != null) {
            // 残っているキューのクリア
            lShareManager.downloader.albums.clear();
            FileUtils.deleteFile(CigPreferences.getFilesDirPath() + File.separator + "CigDownload.dat");
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute((Void)result);

        // 全て削除の後にDeviceActivityに遷移させる
        if (owner.j() instanceof CigSettingActivity) {
            CigSettingActivity parentActivity = (CigSettingActivity) owner.j();

            Intent intent = new Intent(parentActivity, DeviceActivity.class);
            // CLEAR_TOP together with SINGLE_TOP brings an existing DeviceActivity forward and
            // finishes the activities above it, instead of stacking a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            parentActivity.startActivity(intent);

            parentActivity.hideProgress();
        }
    }
}
