/*
 * Shows the given text in a read-only field inside a dialog with three buttons: Cancel, a neutral
 * button labelled copy, and a positive invite_input button. Each listener receives this object, so
 * it can read text, title and message.
 */
package jp.valdefen.bgirl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.widget.EditText;

final class ShowInviteInputDialog
  implements Runnable
{
  final String text;
  final String title;
  final String message;

  ShowInviteInputDialog(String text, String title, String message)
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
    // Removing the key listener stops typing, so the field shows exactly the text passed in.
    editText.setKeyListener(null);

    AlertDialog.Builder builder = new AlertDialog.Builder(AppHelper.activity);
    builder.setTitle(this.title);
    builder.setMessage(this.message);
    builder.setView(editText);
    builder.setNegativeButton(R.string.cancel, new InviteInputCancelListener(this));
    builder.setNeutralButton(R.string.copy, new InviteInputNeutralListener(this));
    builder.setPositiveButton(R.string.invite_input, new InviteInputPositiveListener(this));

    AlertDialog newDialog = builder.create();
    // Outside taps are ignored, so the dialog ends through one of its buttons or the back key.
    newDialog.setCanceledOnTouchOutside(false);
    newDialog.show();
  }
}
