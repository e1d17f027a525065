/*
 * Click handler for the remove button on the contact settings screen. It first hides the soft
 * keyboard that the nickname field may have opened. It then asks for confirmation in an
 * AlertDialog, whose OK button leads to DeleteConfirmListener and Cancel button to
 * DeleteCancelListener.
 */
package jp.co.fenrovex.ic.connectstation.cig;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.fenrovex.ic.connectstation.R;

/**
 * 登録解除ボタン押下時のイベントハンドラ。
 */
final class DeleteContactClickListener implements View.OnClickListener{
    /** このリスナーが登録されたFragment。 */
    final ContactSettingFragment fragment;

    /**
     * コンストラクタ。
     * @param fragment 登録時のFragment。
     */
    DeleteContactClickListener(ContactSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if(v != null) {
            // Only clicks from cig_contact_cancel_register are handled, and any other view id
            // falls to the default branch and does nothing.
            switch(v.getId()) {
            case R.id.cig_contact_cancel_register:
                // 表示されているView
                View view = fragment.w();
                // The keyboard is hidden only while the view exists and the nickname field is
                // found; otherwise this step is skipped and the dialog still opens.
                if(view != null) {
                    // ソフトキーボードを隠す
                    InputMethodManager inputMethodManager =
                            (InputMethodManager)fragment.j().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    EditText editTextValue = (EditText)view.findViewById(R.id.cig_contact_nickname_value);
                    if (editTextValue != null) {
                        inputMethodManager.hideSoftInputFromWindow(editTextValue.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                /**
                 * 送信先の削除。
                 */
                if (fragment.j() instanceof CigSettingActivity) {
                    // Nothing is deleted here; deletion starts only when the user confirms with OK
                    // in this dialog.
                    CigSettingActivity activity = (CigSettingActivity)fragment.j();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(fragment.a(R.string.ms_ConfirmationRemoveDestinationAddress));
                    builder.setPositiveButton(fragment.a(R.string.gl_OK),
                            new DeleteConfirmListener(fragment, activity));
                    builder.setNegativeButton(fragment.a(R.string.gl_Cancel),
                            new DeleteCancelListener(fragment));
                    builder.show();
                }
                break;

            // Unknown ids are ignored without any visible response.
            default:
                break;
            }
        }
    }
}
