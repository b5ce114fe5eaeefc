/*
 * Stand-in for Google Play in-app billing: the items the person owns, by SKU.
 */
package au.com.cynerel.colourmybraces.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> mPurchases = new HashMap<>();

	Inventory() {
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	/** @return the owned purchase of the SKU, or null when it is not owned */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
