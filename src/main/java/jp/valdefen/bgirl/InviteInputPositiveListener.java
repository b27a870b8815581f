package jp.valdefen.bgirl;

import android.content.DialogInterface;

final class InviteInputPositiveListener
  implements DialogInterface.OnClickListener
{
  final ShowInviteInputDialog owner;

  InviteInputPositiveListener(ShowInviteInputDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Opens the dialog where the player enters a friend's code.
    AppHelper.activity.runOnUiThread(new ShowInviteEntryDialog(this.owner));
  }
}
