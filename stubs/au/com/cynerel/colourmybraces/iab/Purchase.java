/*
 * Stand-in for Google Play in-app billing: an owned item with the developer payload it was
 * bought with.
 */
package au.com.cynerel.colourmybraces.iab;

public class Purchase {

	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
