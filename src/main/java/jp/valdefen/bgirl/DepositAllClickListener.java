/*
 * When its button is pressed, it posts a deposit for each pending purchase held by the activity
 * and then empties that list.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;
import android.os.Handler;

import jp.valdefen.billing.Purchase;

final class DepositAllClickListener
  implements DialogInterface.OnClickListener
{
  final StartActivity activity;

  DepositAllClickListener(StartActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    for (Purchase purchase : this.activity.pendingPurchases)
      new Handler().post(new DepositRunnable(this, purchase));

    // The list is cleared at once, before any posted deposit runs. Each DepositRunnable already
    // holds its own purchase reference, so the queued work still has its purchases.
    this.activity.pendingPurchases.clear();
  }
}
