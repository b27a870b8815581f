package jp.valdefen.bgirl;

import android.content.DialogInterface;

final class InviteInputNeutralListener
  implements DialogInterface.OnClickListener
{
  final ShowInviteInputDialog owner;

  InviteInputNeutralListener(ShowInviteInputDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Copies the shown code with the invite-code dialog's own copy listener.
    new CopyInviteCodeListener(new ShowInviteCodeDialog(this.owner.text, this.owner.title, this.owner.message))
      .onClick(dialog, which);
  }
}
