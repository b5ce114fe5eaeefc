/*
 * Stand-in for Google Play in-app billing (IabHelper): the billing service is not rebuilt. It
 * answers unpaid: setup succeeds, the inventory holds no purchase and a purchase flow fails as
 * billing unavailable. Only setOwnedPurchase, called by a test, puts an owned item in the
 * inventory. Like the service, it answers each call later on the main thread, never inside it.
 */
package au.com.cynerel.colourmybraces.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

	private static final String CLASSNAME = IabHelper.class.getName();

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static Purchase sOwnedPurchase;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean mDebugLog;

	/**
	 * Both arguments are ignored here. Google's sample IabHelper keeps the context and uses the
	 * key to verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * Puts an owned item in every inventory from now on, or none when null.
	 */
	public static void setOwnedPurchase(Purchase purchase) {
		sOwnedPurchase = purchase;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("startSetup");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		logDebug("queryInventoryAsync");
		final Inventory inventory = new Inventory();
		if (sOwnedPurchase != null) {
			inventory.addPurchase(sOwnedPurchase);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("launchPurchaseFlow " + sku);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), null);
			}
		});
	}

	/**
	 * @return false: no purchase activity is ever started, so no result is the helper's
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Drops the answers not yet given.
	 */
	public void dispose() {
		// Only drops posts. The sample's dispose also unbinds the billing service.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(CLASSNAME, msg);
		}
	}

	public interface OnIabSetupFinishedListener {

		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {

		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {

		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
}
