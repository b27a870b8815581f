package jp.valdefen.bgirl;

import android.app.AlertDialog;
import android.widget.EditText;

/**
 * Asks for a friend's invite code. Send requests it; cancel reports the close as the invite-input
 * dialog's cancel does.
 */
final class ShowInviteEntryDialog
  implements Runnable
{
  final ShowInviteInputDialog owner;

  ShowInviteEntryDialog(ShowInviteInputDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    EditText editText = new EditText(AppHelper.activity);

    AlertDialog.Builder builder = new AlertDialog.Builder(AppHelper.activity);
    builder.setTitle(R.string.invite_entry_title);
    builder.setMessage(R.string.invite_entry_message);
    builder.setView(editText);
    builder.setNegativeButton(R.string.cancel, new InviteInputCancelListener(this.owner));
    builder.setPositiveButton(R.string.invite_entry_send, new RequestInviteListener(this, editText));

    AlertDialog newDialog = builder.create();
    newDialog.setCanceledOnTouchOutside(false);
    newDialog.show();
  }
}
