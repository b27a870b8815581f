/*
 * Cancel button of the invite input dialog. It only reports the close through
 * AppHelper.onDialogClosed and sends no input.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;

final class InviteInputCancelListener
  implements DialogInterface.OnClickListener
{
  final ShowInviteInputDialog owner;

  InviteInputCancelListener(ShowInviteInputDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    AppHelper.onDialogClosed();
  }
}
