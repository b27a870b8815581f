/*
 * Decides what happens after a purchase flow. A failed result, or a purchase that fails the
 * activity's verifyDeveloperPayload check, ends the flow through dismiss. A verified purchase is
 * passed on for consumption through a posted ConsumePurchaseRunnable.
 */
package jp.valdefen.bgirl;

import android.os.Handler;

import jp.valdefen.billing.BillingResult;
import jp.valdefen.billing.OnPurchaseFinishedListener;
import jp.valdefen.billing.Purchase;

final class PurchaseFinishedListener implements OnPurchaseFinishedListener {
	final StartActivity activity;

	PurchaseFinishedListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		if (result.isFailure()) {
			// 課金失敗

			if (result.response == -1005) {
				// For response -1005 the flow ends without an error dialog; every other failure
				// code shows the purchase-failed dialog.
				activity.dismiss();
			} else {
				//課金失敗
				StartActivity.setDialog(activity, R.string.billing_error_title, R.string.purchase_failed, R.string.ok);
				activity.dismiss();
			}
		} else if (!activity.verifyDeveloperPayload(purchase)) {
			//課金失敗
			StartActivity.setDialog(activity, R.string.billing_error_title, R.string.purchase_failed, R.string.ok);
			activity.dismiss();
		} else {
			// Consumption is posted instead of called directly, so it starts after this callback
			// returns.
			new Handler().post(new ConsumePurchaseRunnable(this, purchase));
		}
	}
}
