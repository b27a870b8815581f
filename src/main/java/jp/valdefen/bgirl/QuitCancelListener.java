/*
 * Cancel button of the quit dialog. It logs "Cancel" and sets AppHelper.isQuitDialogOpened back to
 * false, so the app keeps running.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;
import android.util.Log;

final class QuitCancelListener implements DialogInterface.OnClickListener
{
  final ShowQuitDialog owner;

  QuitCancelListener(ShowQuitDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    Log.i(null, "Cancel");
    AppHelper.isQuitDialogOpened = false;
  }
}
