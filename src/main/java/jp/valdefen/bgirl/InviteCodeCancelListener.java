/*
 * Cancel button of the invite code dialog. It only tells AppHelper the dialog closed; it doesn't
 * copy anything or show a toast.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;

final class InviteCodeCancelListener
  implements DialogInterface.OnClickListener
{
  final ShowInviteCodeDialog owner;

  InviteCodeCancelListener(ShowInviteCodeDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    AppHelper.onDialogClosed();
  }
}
