/*
 * Runs one in-app billing check for a single SKU and reports the outcome as the activity result. A
 * caller starts it with startPurchasingItem or startRestoringPurchase, which put the action and
 * SKU in the intent, and onCreate reads them back. initIab sets up the helper, the setup callback
 * queries the inventory, and the inventory callback either accepts an existing purchase, launches
 * the purchase flow, or reports that nothing was found. The purchase flow comes back through
 * onActivityResult to the helper and then to onIabPurchaseFinished. The result stays
 * RESULT_CANCELED unless an owned or newly bought item passes the developer-payload check, and
 * each outcome ends on a message whose OK button finishes the activity.
 */
package au.com.cynerel.colourmybraces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.com.cynerel.colourmybraces.iab.IabHelper;
import au.com.cynerel.colourmybraces.iab.IabResult;
import au.com.cynerel.colourmybraces.iab.Inventory;
import au.com.cynerel.colourmybraces.iab.Purchase;
import au.com.cynerel.colourmybraces.utils.GooglePlayStore;
import au.com.cynerel.colourmybraces.utils.SimpleWeakEncryption;

public class ActivityPurchasing extends Activity implements IabHelper.OnIabSetupFinishedListener, 
		IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener {

	private static final String CLASSNAME = ActivityPurchasing.class.getName();
	
	/**
	 * Request code under which onQueryInventoryFinished launches the purchase flow.
	 */
	private static final int REQ_PURCHASE_FLOW = 99;
	
	/**
	 * Start Purchase item
	 * @param context
	 * @param commander
	 * @param sku: SKU.NO_ADS
	 * @param requestCode
	 */
	public static void startPurchasingItem(Context context, ActivityCommander commander, GooglePlayStore.SKU sku, 
			int requestCode) {
		// The action decides later, in onQueryInventoryFinished, whether an item that is not owned
		// gets bought or is only reported as not found.
		Intent intent = new Intent(ACTION_PURCHASE_ITEM, null, context, ActivityPurchasing.class);
		intent.putExtra(EXTRA_SKU, sku);
		// Only a commander plus a non-negative request code delivers the result back to the
		// commander; otherwise the activity starts with no result returned.
		if (commander != null && requestCode >= 0) {
			commander.startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}
	
	/**
	 * Same launch path as startPurchasingItem but with the restore action, so an item that is not
	 * already owned is reported as not found instead of being bought.
	 */
	public static void startRestoringPurchase(Context context, ActivityCommander commander, GooglePlayStore.SKU sku, 
			int requestCode) {
		Intent intent = new Intent(ACTION_RESTORE_PURCHASE, null, context, ActivityPurchasing.class);
		intent.putExtra(EXTRA_SKU, sku);
		if (commander != null && requestCode >= 0) {
			commander.startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}
	
	/**
	 * These constants are built from CLASSNAME, which is not a compile-time constant, so they rely
	 * on CLASSNAME being declared above them in textual static initialization order.
	 */
	public static final String ACTION_PURCHASE_ITEM = CLASSNAME + ".purchase_item";
	
	public static final String ACTION_RESTORE_PURCHASE = CLASSNAME + ".restore_purchase";
	
	public static final String EXTRA_SKU = CLASSNAME + ".sku";
	
	private View mViewLoading;
	private View mViewMessages;
	
	private TextView mTextMessage;
	
	private Button mBtnOk;
	
	/**
	 * Null until initIab succeeds and again after onDestroy; onActivityResult, onDestroy and the
	 * inventory and purchase callbacks check it first.
	 */
	private IabHelper mIabHelper;
	
	/**
	 * Taken from the intent extra; its id names the item in the inventory and purchase flow, and
	 * its password keys the developer payload.
	 */
	private GooglePlayStore.SKU mSku;
	
	private final View.OnClickListener mBtnOkOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_ads);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		
		// Any other action aborts creation with an exception, so the activity only runs with one
		// of the two launch actions.
		if (ACTION_PURCHASE_ITEM.equals(getIntent().getAction())) {
			// Purchase
			mSku = (GooglePlayStore.SKU) getIntent().getSerializableExtra(EXTRA_SKU);
		} else if (ACTION_RESTORE_PURCHASE.equals(getIntent().getAction())) {
			// Restore
			mSku = (GooglePlayStore.SKU) getIntent().getSerializableExtra(EXTRA_SKU);
		} else {
			throw new RuntimeException("Please use supported action");
		}		
		
		mViewLoading = findViewById(R.id.loading);
		mViewMessages = findViewById(R.id.messages);
		
		mTextMessage = (TextView) findViewById(R.id.text_message);
		
		mBtnOk = (Button) findViewById(R.id.button_ok);
		mBtnOk.setOnClickListener(mBtnOkOnClickListener);
		
		initIab();
		
		// Default result: leaving by back or OK before ownership is confirmed reports
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the helper first; results it does not handle, or all results when setup
		// never created a helper, fall through to the default handling.
		if (mIabHelper == null || !mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mIabHelper != null) {
			mIabHelper.dispose();
			mIabHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		// Setup is chained to the inventory query, so the ownership check runs before any purchase
		// flow can be launched.
		if (result.isSuccess()) {
			mIabHelper.queryInventoryAsync(this);
		} else {
			showError(R.string.msg_iab_error_setting_up_inappbilling);
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		if (mIabHelper != null) {
			if (result.isFailure()) {
				showError(R.string.msg_iab_error_querying_inventory);
			} else {
				// Owned means the inventory holds a purchase for the SKU id whose payload
				// verifies; a purchase with a missing or mismatched payload goes to the purchase
				// or not-found branch.
				final Purchase purchase = inventory.getPurchase(mSku.id);
				final boolean purchased = (purchase != null) && verifyDeveloperPayload(purchase);
				if (purchased) {
					setResult(Activity.RESULT_OK);
					showInfo(R.string.msg_iab_already_purchased_this_item_thank_you);
				} else {
					if (ACTION_PURCHASE_ITEM.equals(getIntent().getAction())) {
						mIabHelper.launchPurchaseFlow(this, mSku.id, REQ_PURCHASE_FLOW, this, 
								generateDeveloperPayload());
					} else if (ACTION_RESTORE_PURCHASE.equals(getIntent().getAction())) {
						showInfo(R.string.msg_iab_sorry_purchase_not_found);
					}
				}
			}
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		if (mIabHelper != null) {
			if (result.isFailure()) {
				showError(R.string.msg_iab_error_purchasing);
			} else if (!verifyDeveloperPayload(purchase)) {
				showError(R.string.msg_iab_error_verifying_purchasing);
			} else if (mSku.id.equals(purchase.getSku())) {
				setResult(Activity.RESULT_OK);
				showInfo(getString(R.string.msg_iab_thank_you));
			}
		}
	}
	
	private void initIab() {
		String base64EncodedPublicKey = null;
		// Any failure while getting the licence key, unchecked errors included, shows a setup
		// error and leaves mIabHelper null.
		try {
			base64EncodedPublicKey = GooglePlayStore.getPublicLicenseKey();
		} catch (Throwable t) {
			showError(R.string.msg_iab_error_setting_up_inappbilling);
			return;
		}
		
		mIabHelper = new IabHelper(this, base64EncodedPublicKey);
		mIabHelper.enableDebugLogging(BuildConfig.DEBUG);
		mIabHelper.startSetup(this);
	}
	
	private void showInfo(int msgId) {
		showInfo(getString(msgId));
	}
	
	/**
	 * showInfo and showError differ only in the icon; both hide the loading view and reveal the
	 * message area.
	 */
	private void showInfo(String msg) {
		mViewLoading.setVisibility(View.GONE);

		mTextMessage.setText(msg);
		mTextMessage.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_info, 0, 0, 0);
		mViewMessages.setVisibility(View.VISIBLE);
	}
	
	private void showError(int msgId) {
		showError(getString(msgId));
	}
	
	private void showError(String msg) {
		mViewLoading.setVisibility(View.GONE);
		
		mTextMessage.setText(msg);
		mTextMessage.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
		mViewMessages.setVisibility(View.VISIBLE);
	}
	
	@SuppressWarnings("unused")
	private void showLoadingView() {
		mViewMessages.setVisibility(View.GONE);
		mViewLoading.setVisibility(View.VISIBLE);
	}
	
	private String generateDeveloperPayload() {
		// The payload is the package name encrypted with the SKU password, and
		// verifyDeveloperPayload reverses it, so both must use the same key and second argument.
		return SimpleWeakEncryption.encrypt(mSku.password, null, getPackageName());
	}
	
	private boolean verifyDeveloperPayload(Purchase p) {
		final String payload = p.getDeveloperPayload();
		// An empty payload, an exception while decrypting, or a decrypted value other than the
		// package name all count as not verified.
		if (!TextUtils.isEmpty(payload)) {
			try {
				return getPackageName().equals(SimpleWeakEncryption.decrypt(mSku.password, null, payload));
			} catch (Throwable t) {
				Log.e(CLASSNAME, "verifyDeveloperPayload()", t);
			}
		}
		return false;
	}
	
	/**
	 * Lets a host start the activity for a result so the result returns to that host;
	 * FragmentSettings satisfies it with the startActivityForResult it inherits from Fragment.
	 */
	public interface ActivityCommander {
		
		void startActivityForResult(Intent intent, int requestCode);
	}
}
