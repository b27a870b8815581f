/*
 * Callback that receives a purchase flow's result together with the resulting Purchase.
 */
package jp.valdefen.billing;

public interface OnPurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
