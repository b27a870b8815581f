/*
 * Shows the invite code in a read-only text field inside a dialog with Cancel and Copy buttons.
 * The code, title and message come from the constructor, and both button listeners hold this
 * object so Copy can read the text.
 */
package jp.valdefen.bgirl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.widget.EditText;

final class ShowInviteCodeDialog
  implements Runnable
{
  final String text;
  final String title;
  final String message;

  ShowInviteCodeDialog(String text, String title, String message)
  {
    this.text = text;
    this.title = title;
    this.message = message;
  }

  @Override
  @SuppressLint({"NewApi"})
  public void run()
  {
    EditText editText = new EditText(AppHelper.activity);
    editText.setText(this.text);
    // A null key listener blocks typing, so the shown code stays as given.
    editText.setKeyListener(null);

    AlertDialog.Builder builder = new AlertDialog.Builder(AppHelper.activity);
    builder.setTitle(this.title);
    builder.setMessage(this.message);
    builder.setView(editText);
    builder.setNegativeButton(R.string.cancel, new InviteCodeCancelListener(this));
    builder.setNeutralButton(R.string.copy, new CopyInviteCodeListener(this));

    AlertDialog newDialog = builder.create();
    // An outside tap doesn't close the dialog; the buttons, which call AppHelper.onDialogClosed,
    // are the intended way out.
    newDialog.setCanceledOnTouchOutside(false);
    newDialog.show();
  }
}
