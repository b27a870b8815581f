package jp.valdefen.bgirl;

import android.app.AlertDialog;

/**
 * Asks whether to quit. Only one quit dialog is open at a time: the flag is set here and every
 * close path clears it.
 */
final class ShowQuitDialog
  implements Runnable
{
  @Override
  public void run()
  {
    if (AppHelper.isQuitDialogOpened)
      return;
    AppHelper.isQuitDialogOpened = true;

    AlertDialog.Builder builder = new AlertDialog.Builder(AppHelper.activity);
    builder.setTitle(R.string.quit_title);
    builder.setMessage(R.string.quit_message);
    builder.setPositiveButton(R.string.quit_yes, new QuitConfirmListener(this));
    builder.setNegativeButton(R.string.quit_no, new QuitCancelListener(this));
    builder.setOnCancelListener(new QuitBackCancelListener(this));

    AlertDialog newDialog = builder.create();
    newDialog.show();
  }
}
