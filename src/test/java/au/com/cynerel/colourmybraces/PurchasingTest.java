/*
 * Checks the purchasing screen started from settings against IabHelper's answers: buying ends with
 * an error and RESULT_CANCELED and leaves the no-ads setting as it was, while restore finds a
 * no-ads purchase only when its payload was encrypted with the product's password, then sets no
 * ads and the banner goes. An unknown intent action makes the screen throw on create.
 */
package au.com.cynerel.colourmybraces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.cynerel.colourmybraces.iab.IabHelper;
import au.com.cynerel.colourmybraces.iab.Purchase;
import au.com.cynerel.colourmybraces.utils.GooglePlayStore;
import au.com.cynerel.colourmybraces.utils.SimpleWeakEncryption;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PurchasingTest extends AppTest {

	private int mResultCode;

	/**
	 * Clicks the settings button, runs the purchasing screen it starts and hands its result back.
	 *
	 * @return the message the purchasing screen ends with
	 */
	private String purchase(int button) {
		click(button);
		// Robolectric records the started activity without running it, so the recorded intent is
		// built into the screen here.
		final Intent intent = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		final ActivityPurchasing purchasing = Robolectric.buildActivity(ActivityPurchasing.class, intent).setup().get();
		// Billing answers are posted to the main looper, so idle lets setup, query or purchase
		// flow finish and the screen set its result.
		idle();
		mResultCode = shadowOf(purchasing).getResultCode();
		shadowOf(mActivity).receiveResult(intent, mResultCode, null);
		return ((TextView) purchasing.findViewById(R.id.text_message)).getText().toString();
	}

	private void own(String password) {
		// The payload is the package name encrypted with the given password and the default salt,
		// so restore matches it only under the product's password.
		IabHelper.setOwnedPurchase(new Purchase(GooglePlayStore.SKU.NO_ADS.id,
				SimpleWeakEncryption.encrypt(password, null, mActivity.getPackageName())));
	}

	@Test
	public void removeAdsEndsUnpaidAndAdsStay() {
		start();
		openSettings();
		assertEquals(mActivity.getString(R.string.msg_iab_error_purchasing), purchase(R.id.button_remove_ads_with_iab));
		assertEquals(Activity.RESULT_CANCELED, mResultCode);
		assertFalse(settings().isNoAds());
	}

	@Test
	public void failedAttemptLeavesNoAdsSet() {
		start();
		settings().setNoAds(true);
		openSettings();
		purchase(R.id.button_remove_ads_with_iab);
		assertTrue(settings().isNoAds());
	}

	@Test
	public void restoreFindsOnlyAPurchaseWithThisAppsPayload() {
		start();
		openSettings();
		final String notFound = mActivity.getString(R.string.msg_iab_sorry_purchase_not_found);
		assertEquals(notFound, purchase(R.id.button_restore_purchase));

		own("another password");
		assertEquals(notFound, purchase(R.id.button_restore_purchase));
		assertFalse(settings().isNoAds());

		own(GooglePlayStore.SKU.NO_ADS.password);
		assertEquals(mActivity.getString(R.string.msg_iab_already_purchased_this_item_thank_you),
				purchase(R.id.button_restore_purchase));
		assertEquals(Activity.RESULT_OK, mResultCode);
		assertTrue(settings().isNoAds());
		mActivity.onBackPressed();
		idle();
		// The no-ads flag set by restore takes effect once the main screen shows again.
		assertEquals(0, ((ViewGroup) mActivity.findViewById(R.id.ad_view_container)).getChildCount());
	}

	@Test(expected = RuntimeException.class)
	public void otherActionIsRefused() {
		Robolectric.buildActivity(ActivityPurchasing.class, new Intent("another")).create();
	}
}
