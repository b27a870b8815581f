package jp.valdefen.bgirl;

import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Handles a deposit's result. On success the game is told; a failure is posted again up to
 * MAX_DEPOSIT_RETRY attempts, then shown. The purchase stays undeposited until a deposit succeeds.
 */
final class DepositResultListener {
	private static final String TAG = "DepositResultListener";

	static final int MAX_DEPOSIT_RETRY = 3;

	final StartActivity activity;

	int depositRetryCount = 0;

	DepositResultListener(StartActivity activity) {
		this.activity = activity;
	}

	void onPostDepositFinished(ValdefenDepositHelper.PostDepositResult result) {
		if (result.isSuccess()) {
			depositRetryCount = 0;
			activity.dismiss();
			// The server's answer names the order and the product.
			UnityPlayer.UnitySendMessage("NativeReceiver", "onPurchaseDeposited", result.message);
			return;
		}

		depositRetryCount++;
		if (depositRetryCount < MAX_DEPOSIT_RETRY) {
			Log.w(TAG, "Deposit failed. retry " + result.getPurchase() + " retry=" + depositRetryCount);
			new Handler().post(new PostDepositRunnable(this, result));
		} else {
			depositRetryCount = 0;
			StartActivity.setDialog(activity, R.string.billing_error_title, R.string.deposit_failed, R.string.close);
			activity.dismiss();
		}
	}
}
