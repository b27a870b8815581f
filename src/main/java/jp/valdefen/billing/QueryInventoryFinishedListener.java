/*
 * Callback that receives an inventory query's result together with the Inventory it produced.
 */
package jp.valdefen.billing;

public interface QueryInventoryFinishedListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
