package au.com.cynerel.colourmybraces.utils;

/**
 * The app's Google Play listing: its in-app products and its licence key.
 */
public final class GooglePlayStore {

	/**
	 * The app's public licence key from the Play Console; it is not kept in this repository.
	 */
	private static final String PUBLIC_LICENSE_KEY = "0000000000000000000000000000000000000000";

	private GooglePlayStore() {
	}

	/**
	 * In-app products: the product id and the password the purchase payload is encrypted with.
	 */
	public enum SKU {
		/**
		 * Restore accepts only a payload encrypted with this password, so changing it hides
		 * purchases made before the change.
		 */
		NO_ADS("no_ads", "0000000000000000");

		public final String id;
		public final String password;

		SKU(String id, String password) {
			this.id = id;
			this.password = password;
		}
	}

	public static String getPublicLicenseKey() {
		return PUBLIC_LICENSE_KEY;
	}
}
