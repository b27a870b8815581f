/*
 * Handles the result of consuming a purchase. On success it notifies the activity and posts the
 * purchase for deposit; on failure it shows an error dialog or posts another consume attempt.
 * Retries are limited by comparing the activity's shared consumeRetryCount with MAX_CONSUME_RETRY.
 */
package jp.valdefen.bgirl;

import android.os.Handler;

import jp.valdefen.billing.BillingResult;
import jp.valdefen.billing.OnConsumeFinishedListener;
import jp.valdefen.billing.Purchase;

final class ConsumeFinishedListener implements OnConsumeFinishedListener {
	final StartActivity activity;

	ConsumeFinishedListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, BillingResult result) {
		if (result.isSuccess()) {
			// 消費に成功
			activity.onConsumeSucceeded();
			// A Handler built with no arguments uses this thread's looper, so the deposit runs
			// after this callback returns.
			new Handler().post(new DepositPurchaseRunnable(this, purchase));
			return;
		}

		switch (result.response) {
			// Response 8 is never retried and ends with an error dialog.
			case 8: {
				//アイテム消費失敗
				StartActivity
						.setDialog(activity, R.string.billing_error_title, R.string.item_not_owned, R.string.close);
				activity.dismiss();
				break;
			}

			default: {
				// The counter on the activity is raised before the check. Starting from 0 with a
				// limit of 3, the first two failures retry and the third shows the dialog.
				activity.consumeRetryCount++;
				// リトライ
				boolean isRetry = true;
				if(activity.consumeRetryCount >= StartActivity.MAX_CONSUME_RETRY) {
					isRetry = false;
				} else if(purchase == null) {
					isRetry = false;
				}

				if(isRetry) {
					new Handler().post(new RetryConsumeRunnable(this, purchase));
				} else {
					//アイテム消費失敗
					StartActivity
							.setDialog(activity, R.string.billing_error_title, R.string.consume_failed, R.string.close);
					activity.dismiss();
				}
				break;
			}
		}
	}

}
