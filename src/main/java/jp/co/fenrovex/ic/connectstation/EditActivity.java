/*
 * Edit screen for the comment of an album or an item on a connected device, and for the album's
 * name. onCreate resolves the device, album and item from intent extras, builds OK and Cancel
 * navigation buttons, disables both text fields and enqueues a GET whose callback receives the
 * views. saveProperty checks length and allowed characters, which depend on the firmware version,
 * and then enqueues a GET to a set-info URL from the device's urlBuilder. Validation and other
 * errors are shown through showError.
 */
package jp.co.fenrovex.ic.connectstation;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.connectstation.view.NavigationBar;
import jp.co.fenrovex.ic.connectstation.view.NavigationItem;

/**
 * プロパティ編集
 */
public class EditActivity extends android.support.v7.a.s {
	
	/**
	 * Set in onCreate from the "mode" extra; it decides whether the name field is shown, validated
	 * and sent.
	 */
	EditTarget mode = EditTarget.Album;			// 編集タイプ
	/**
	 * Null when the deviceId extra is missing or unknown; onCreate then sets up nothing further.
	 */
	ConnectSession device = null;	// 表示中のデバイス
	Album album = null;			// 選択中のアルバム
	ContentItem item = null;	// 選択中のアイテム
	
	/**
	 * Returns false at the first character outside the allowed set: letters, digits, space, '_',
	 * '-', ':', '/' and also '.' unless the firmware starts with "1.0" or "1.1". Example: "Trip.2"
	 * passes on "2.0" but fails on "1.1". An empty string returns true because the loop never
	 * runs.
	 */
	private Boolean isValidText(String text) {
		
		StringBuilder sb = new StringBuilder(text);
		
		Boolean ret = true;
				
		for(int i = 0; i < text.length(); i++){
			
			char ch = sb.charAt(i);
			String chStr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ._-:/0123456789";
			if (device.firmwareVersion.startsWith("1.0") || device.firmwareVersion.startsWith("1.1")) {
				// ver1.0 or 1.1は "."が欠落
				chStr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ _-:/0123456789";
			}
			if (chStr.indexOf(ch) == -1) {
				ret = false;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * 入力を検証してプロパティを保存
	 */
	void saveProperty() {
		// Album mode needs a name of 1 to 40 characters. Both modes allow an empty comment of at
		// most 40 characters. Only the first failing check shows a dialog, because the comment
		// check runs only while valid is still true.
		EditText commentView = (EditText) this.findViewById(R.id.uiid_edit_commentTextField);
		EditText nameView = (EditText) this.findViewById(R.id.uiid_edit_nameTextField);
		
		// 入力チェック
		boolean valid = true;
		if (this.mode.equals(EditTarget.Album)) {
			String name = nameView.getText().toString();
			if (name.length() <= 0 || name.length() > 40 || !isValidText(name)) {
				showError(EditError.ILLEGAL_ALBUM_NAME);
				valid = false;
			}
		}
		if (valid) {
			String comment = commentView.getText().toString();
			if (comment.length() > 40 || !isValidText(comment)) {
				showError(EditError.ILLEGAL_COMMENT);
				valid = false;
			}
		}
		
		if (valid) {
			EditText commentField = (EditText) this.findViewById(R.id.uiid_edit_commentTextField);
			String name = ((EditText) this.findViewById(R.id.uiid_edit_nameTextField)).getText().toString();
			String comment = commentField.getText().toString();
			switch (this.mode) {
			case Album: {
				// The name and comment travel in the URL of a GET request, and AlbumSaveCallback
				// gets the same two values.
				URL url = device.urlBuilder.setAlbumInfoUrl(album.albumId, name, comment);
				HttpRequestQueue.getInstance().enqueue(url, "GET", new AlbumSaveCallback(this, name, comment));
				break;
			}
			case Item:
				// An item without a baseUrl sends nothing and shows no message; only the comment
				// is sent otherwise.
				if (item.baseUrl != null) {
					URL url = device.urlBuilder.setItemInfoUrl(item.id, item.baseUrl, comment);
					HttpRequestQueue.getInstance().enqueue(url, "GET", new AlbumNameSaveCallback(this, comment));
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * プロパティ編集のエラー表示
	 * @param error
	 */
	final void showError(EditError error) {
		
		String errorText = "";
		
		switch (error) {
		case ILLEGAL_ALBUM_NAME:
			// Firmware starting with "1.0" or "1.1" gets the ForOldVer texts, matching the
			// narrower character set in isValidText.
			errorText = device.firmwareVersion.startsWith("1.0") || device.firmwareVersion.startsWith("1.1") ? getString(R.string.ms_Error_IlligalAlbumNameForOldVer) : getString(R.string.ms_Error_IlligalAlbumName);
			break;
		case ILLEGAL_COMMENT:
			errorText = device.firmwareVersion.startsWith("1.0") || device.firmwareVersion.startsWith("1.1") ? getString(R.string.ms_Error_IlligalCommentForOldVer) : getString(R.string.ms_Error_IlligalComment);
			break;
		// Load, save and edit failures share one generic message.
		case LOAD_FAILED:
		case SAVE_FAILED:
		case EDIT_FAILED:
			errorText = getString(R.string.ms_Error_EditPropertyFail);
			break;
		case NO_CONNECTION:
			// Uses the same name(id) format as DeviceActivity.showConnectionError.
			errorText = getString(R.string.ms_NoConnectionToCMST, device.serverName + "(" + device.serverId.toString() + ")");
			break;
		default:
			break;
		}
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle("");
		dlg.setMessage(errorText);
		// The single button is wired to CancelDialogListener bound to this activity, and the title
		// is blank.
		dlg.setPositiveButton(getString(R.string.gl_OK), new CancelDialogListener(this));
		dlg.show();
	}
	
	/**
	 * 編集をキャンセルして閉じる
	 */
	void cancelEdit() {
		// Hands the caller RESULT_CANCELED together with an empty, non-null Intent.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		// 選択されたデバイスを特定（なければフェイルセーフ）
		String deviceId = intent.getStringExtra("deviceId");
		if (deviceId != null) {
			this.device = DeviceManager.getInstance().findDeviceByIdentifier(deviceId);
		}
		
		
		if (this.device != null) {
			// 選択されたアルバムを特定（なければフェイルセーフ）
			Long albumId = intent.getLongExtra("albumId", 0L);
			this.album = this.device.findAlbum(albumId);
			
			if (this.album != null) {
				Long itemId = intent.getLongExtra("itemId", 0L);
				this.item = this.album.findItem(itemId);
				
				// モードを取得（editItem か editAlbum か）
				int code = intent.getIntExtra("mode", 0);
				// The "mode" code defaults to 0 when the extra is absent and is mapped by
				// EditTarget.fromCode.
				this.mode = EditTarget.fromCode(code);
				
				
				// UIを構成
				this.setContentView(R.layout.activity_edit);
				
				// NavigationBar
				NavigationBar navBar = (NavigationBar) this.findViewById(R.id.navigation_bar);
				if (navBar != null) {
					navBar.setTitle(this.getResources().getString(R.string.gl_Title_EditProperty));
					
					// 右ボタンを追加
					ArrayList<NavigationItem> rightItems = new ArrayList<NavigationItem>();
					rightItems.add(NavigationItem.create(this.getResources().getString(R.string.gl_OK)));
					navBar.setRightNavigationItems(rightItems);
					
					// 右ボタンをタップされたら
					List<Button> rightButtons = navBar.getRightNavigationButtons();
					// Index 0 is the single OK item added just above.
					Button saveButton = rightButtons.get(0);
					saveButton.setOnClickListener(new SaveClickListener(this));
					
					// 左ボタンを追加
					ArrayList<NavigationItem> leftItems = new ArrayList<NavigationItem>();
					leftItems.add(NavigationItem.create(this.getResources().getString(R.string.gl_Cancel)));
					navBar.setLeftNavigationItems(leftItems);
					
					// 左ボタンをタップされたら
					List<Button> leftButtons = navBar.getLeftNavigationButtons();
					Button cancelButton = leftButtons.get(0);
					// The Cancel button is wired to ConfirmClickListener bound to this activity.
					cancelButton.setOnClickListener(new ConfirmClickListener(this));
				}
				
				// comment
				EditText commentView = (EditText) this.findViewById(R.id.uiid_edit_commentTextField);
				EditText nameView = (EditText) this.findViewById(R.id.uiid_edit_nameTextField);
				
				this.findViewById(R.id.uiid_edit_commentLabel);
				TextView nameLabelView = (TextView) this.findViewById(R.id.uiid_edit_nameLabel);
				
				// Both fields start disabled, and the info callbacks enqueued below receive these
				// views.
				commentView.setEnabled(false);
				nameView.setEnabled(false);
				
				// Activity表示時にリクエスト
				switch (this.mode) {
				case Album: { // アルバムのプロパティを表示中
					// Album mode shows the name row and requests the album info by albumId.
					nameLabelView.setVisibility(View.VISIBLE);
					nameView.setVisibility(View.VISIBLE);
					
					// URLを作成
					URL url = device.urlBuilder.getAlbumInfoUrl(album.albumId);

					HttpRequestQueue.getInstance().enqueue(url, "GET", new AlbumInfoCallback(EditActivity.this, nameView, commentView));

					break;
				}
				case Item: {// 画像のプロパティを表示中
					// Item mode hides the name row; without a baseUrl no request is made and the
					// fields stay disabled.
					nameLabelView.setVisibility(View.GONE);
					nameView.setVisibility(View.GONE);
					if( item.baseUrl != null){
						// URLを作成
						URL url = device.urlBuilder.getItemByIdUrl(item.id, item.baseUrl);
						
						HttpRequestQueue.getInstance().enqueue(url, "GET", new ItemInfoCallback(EditActivity.this, commentView));
					}
					break;
				}
				default:
					break;
				}
				
			}
		}
	}
}
