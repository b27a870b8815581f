package jp.valdefen.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the user owns, as listed by the billing service.
 */
public final class Inventory {
	final List<Purchase> purchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}
