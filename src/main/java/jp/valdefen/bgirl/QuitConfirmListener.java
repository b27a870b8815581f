/*
 * Confirm button of the quit dialog. It clears isQuitDialogOpened and then kills the app's own
 * process at once, without finishing its activities.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;
import android.os.Process;

final class QuitConfirmListener
  implements DialogInterface.OnClickListener
{
  final ShowQuitDialog owner;

  QuitConfirmListener(ShowQuitDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    AppHelper.isQuitDialogOpened = false;
    Process.killProcess(Process.myPid());
  }
}
