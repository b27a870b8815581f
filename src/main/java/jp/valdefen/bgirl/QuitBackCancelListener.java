/*
 * Runs when the quit dialog is cancelled, for example by the back key. It logs the cancel and
 * resets the shared flag AppHelper.isQuitDialogOpened to false.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;
import android.util.Log;

final class QuitBackCancelListener implements DialogInterface.OnCancelListener
{
  final ShowQuitDialog owner;

  QuitBackCancelListener(ShowQuitDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    Log.i(null, "Back key Cancel");
    AppHelper.isQuitDialogOpened = false;
  }
}
