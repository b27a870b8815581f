/*
 * BillingHelper.consumeAsync calls this back on the main looper with the consume outcome.
 */
package jp.valdefen.billing;

public interface OnConsumeFinishedListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
