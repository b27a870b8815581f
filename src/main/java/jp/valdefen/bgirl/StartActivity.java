package jp.valdefen.bgirl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cyvenor.common.Dismissible;
import com.google.android.gms.e.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.valdefen.billing.BillingHelper;
import jp.valdefen.billing.Purchase;

/**
 * The launcher. It owns the helpers and listeners of this package: the game's dialogs (through
 * AppHelper), purchases and achievements.
 */
public class StartActivity extends Activity implements Dismissible {
	static final int MAX_CONSUME_RETRY = 3;

	static final int REQUEST_PURCHASE = 10001;

	BillingHelper billingHelper;

	ConsumeFinishedListener consumeFinishedListener;

	ValdefenDepositHelper depositHelper;

	DepositResultListener postDepositListener;

	final List<Purchase> pendingPurchases = new ArrayList<Purchase>();

	int consumeRetryCount = 0;

	/** The payload sent with the purchase in progress. */
	String developerPayload;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.activity = this;

		billingHelper = new BillingHelper(this);
		consumeFinishedListener = new ConsumeFinishedListener(this);
		depositHelper = new ValdefenDepositHelper(this);
		postDepositListener = new DepositResultListener(this);

		// 未入金の購入
		pendingPurchases.addAll(depositHelper.getUndepositedPurchases());
		if (!pendingPurchases.isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.deposit_pending_title);
			builder.setMessage(R.string.deposit_pending_message);
			builder.setPositiveButton(R.string.ok, new DepositAllClickListener(this));
			builder.setNegativeButton(R.string.cancel, new DismissClickListener(this));
			builder.create().show();
		}

		// 未消費の購入
		new Handler().post(new ShowProgressRunnable(this, new InventoryFinishedListener(this)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Buys the product, for the game's scripts (from any thread: the work runs on the UI thread).
	 * The game hears of it through NativeReceiver.onPurchaseDeposited once the server has it.
	 */
	public void purchase(String productId) {
		runOnUiThread(new PurchaseRunnable(this, productId));
	}

	boolean verifyDeveloperPayload(Purchase purchase) {
		return purchase.getDeveloperPayload().equals(developerPayload);
	}

	void onConsumeSucceeded() {
		consumeRetryCount = 0;
	}

	/**
	 * Submits to Play Games, for the game's scripts, each achievement that the game has unlocked
	 * (states[i] == 1) and Play Games still has locked. Each submitted one is reported to
	 * NativeReceiver.onAchievementUpdated.
	 */
	public void syncAchievements(String[] achievementIds, int[] states) {
		HashMap achievementMap = new HashMap();
		for (int i = 0; i < achievementIds.length; i++) {
			achievementMap.put(achievementIds[i], new com.google.android.gms.e.d.a_2(achievementIds[i], states[i]));
		}
		Games.loadAchievements(new AchievementsLoadedListener(this, achievementMap));
	}

	void processAchievement(com.google.android.gms.e.d.a_2 achievement) {
		Games.unlockAchievement(achievement.b(), new AchievementUpdateListener(this));
	}

	static void setDialog(StartActivity activity, int titleId, int messageId, int buttonId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(titleId);
		builder.setMessage(messageId);
		builder.setPositiveButton(buttonId, new DismissOkListener(activity));
		builder.setOnCancelListener(new DismissCancelListener(activity));
		builder.create().show();
	}

	/** Shows a progress dialog; a titleId of 0 means no title. */
	void showProgressDialog(int titleId, int messageId) {
		progressDialog = new ProgressDialog(this);
		if (titleId != 0) {
			progressDialog.setTitle(titleId);
		}
		progressDialog.setMessage(getString(messageId));
		progressDialog.show();
	}

	@Override
	public void dismiss() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
