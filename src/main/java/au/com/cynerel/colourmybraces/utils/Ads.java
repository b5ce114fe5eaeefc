package au.com.cynerel.colourmybraces.utils;

import android.os.Build;

import com.google.android.gms.ads.AdRequest;

/**
 * Ad networks the app shows banners from.
 */
public final class Ads {

	private Ads() {
	}

	public static final class AdMob {

		private AdMob() {
		}

		/**
		 * @return true where the AdMob SDK runs, Android 2.3 and later
		 */
		public static boolean isSupported() {
			// Checks the device's API level, so the answer varies by device, not by build.
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
		}

		/**
		 * Each call builds a new request with nothing set on it.
		 */
		public static AdRequest newAdRequest() {
			return new AdRequest.Builder().build();
		}
	}
}
