/*
 * Sends the text typed into the entry dialog's field to KumaApiHelper.RequestInviteInput.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;
import android.widget.EditText;

final class RequestInviteListener
  implements DialogInterface.OnClickListener
{
  final ShowInviteEntryDialog owner;
  final EditText inputField;

  RequestInviteListener(ShowInviteEntryDialog owner, EditText inputField)
  {
    this.owner = owner;
    this.inputField = inputField;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Empty input sends nothing. Text that is only whitespace still has a length above zero and is
    // sent unchanged.
    if (this.inputField.getText().toString().length() > 0)
      KumaApiHelper.RequestInviteInput(this.inputField.getText().toString());
  }
}
