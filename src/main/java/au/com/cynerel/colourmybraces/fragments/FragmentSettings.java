/*
 * Handles the settings screen's buttons: opening external pages, emailing an image of the saved
 * teeth colours, and starting the no-ads purchase or restore. The fragment acts as the
 * ActivityCommander for ActivityPurchasing, so a RESULT_OK comes back to this fragment's
 * onActivityResult, which sets the no-ads flag in Settings. The email button runs
 * TeethHolesEmailSender, which renders the saved teeth map to a file in the background and then
 * opens an email composer with that file attached.
 */
package au.com.cynerel.colourmybraces.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import au.com.cynerel.colourmybraces.ActivityPurchasing;
import au.com.cynerel.colourmybraces.R;
import au.com.cynerel.colourmybraces.utils.GooglePlayStore;
import au.com.cynerel.colourmybraces.utils.Intents;
import au.com.cynerel.colourmybraces.utils.Settings;
import au.com.cynerel.colourmybraces.widgets.LoadingDialog;
import au.com.cynerel.colourmybraces.widgets.TeethHolesView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class FragmentSettings extends Fragment implements ActivityPurchasing.ActivityCommander {

	private static final String CLASSNAME = FragmentSettings.class.getName();
	
	public static FragmentSettings newInstance() {
		final Bundle args = new Bundle();
		
		final FragmentSettings result= new FragmentSettings();
		result.setArguments(args);
		return result;
	}
	
	/**
	 * Zero passes the non-negative request-code check in ActivityPurchasing, so both purchase and
	 * restore return their result here.
	 */
	private static final int REQ_PURCHASE_NO_ADS = 0;
	
	private Settings mSettings;
	
	private final View.OnClickListener mButtonsOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_facebook:
				Intents.sendIntentToOpenUrl(getActivity(), "http://www.facebook.com/examplepage");
				break;
			case R.id.button_brace5_orthodontics:
				Intents.sendIntentToOpenUrl(getActivity(), "http://www.example-clinic.example");
				break;
			case R.id.button_invisalign:
				Intents.sendIntentToOpenUrl(getActivity(), "http://www.example-aligners.example");
				break;
			case R.id.button_send_email:
				new TeethHolesEmailSender().execute();
				break;
			case R.id.button_remove_ads_with_iab:
				// Purchase and restore share one request code, so either one confirming ownership
				// sets the same flag.
				ActivityPurchasing.startPurchasingItem(getActivity(), FragmentSettings.this, GooglePlayStore.SKU.NO_ADS,
						REQ_PURCHASE_NO_ADS);
				break;
			case R.id.button_restore_purchase:
				ActivityPurchasing.startRestoringPurchase(getActivity(), FragmentSettings.this, GooglePlayStore.SKU.NO_ADS,
						REQ_PURCHASE_NO_ADS);
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		
		for (int id : new int[] {
			R.id.button_facebook, R.id.button_brace5_orthodontics, R.id.button_send_email, R.id.button_invisalign,
			R.id.button_remove_ads_with_iab, R.id.button_restore_purchase
		}) {
			rootView.findViewById(id).setOnClickListener(mButtonsOnClickListener);
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Read later by onActivityResult and by the email sender's background work.
		mSettings = Settings.getInstance(getActivity());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_PURCHASE_NO_ADS:
			// Only a confirmed purchase sets the no-ads flag; a failed or cancelled attempt leaves
			// it as it was.
			if (resultCode == Activity.RESULT_OK) {
				mSettings.setNoAds(true);
			}
			break;
		}
	}
	
	/**
	 * Runs under a loading dialog, and its Uri result is null when the image file cannot be
	 * written.
	 */
	private class TeethHolesEmailSender extends LoadingDialog<Void, Void, Uri> {
		
		private static final String DIRNAME_DATA = "data";
		private static final String FILENAME_TEETH_HOLES = "teeth_holes.png";
		
		public TeethHolesEmailSender() {
			super(getActivity(), R.string.text_loading, true);
			setDelayTime(0);
		}
		
		@Override
		protected Uri doInBackground(Void... params) {
			Uri result = null;
			// Only the first external files directory is used, and only when it is a writable
			// directory; otherwise null is returned and the user sees an error toast.
			final File[] dirs = ContextCompat.getExternalFilesDirs(getActivity(), DIRNAME_DATA);
			if (dirs != null && dirs.length > 0 && dirs[0].isDirectory() && dirs[0].canWrite()) {
				final File file = new File(dirs[0].getAbsolutePath() + File.separator + FILENAME_TEETH_HOLES);
				
				// Teeth are rebuilt from the default layout plus the saved map instead of being
				// read from a live view, so the export does not depend on the main screen.
				List<TeethHolesView.Tooth> teeth = TeethHolesView.genDefaultTeeth();
				TeethHolesView.importMap(teeth, mSettings.getTeethHoles());
				
				// Export
				try {
					// The finally block closes the stream even when export throws, and an
					// IOException from writing or closing returns null.
					final OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
					try {
						TeethHolesView.export(getActivity(), teeth, os);
					} finally {
						os.close();
					}
				} catch (IOException e) {
					return result;
				}
				
				// Result
				result = Uri.fromFile(file);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);
			
			// A cancelled task shows nothing; otherwise a null Uri gets an error toast, and a file
			// Uri is attached to a new email.
			if (!isCancelled()) {
				if (result == null) {
					Toast.makeText(getActivity(), R.string.msg_unknown_error_try_again, Toast.LENGTH_SHORT).show();
				} else {
					Intents.sendIntentToComposeEmail(getActivity(), getString(R.string.text_colour_my_braces_from),
							null, result, "info@example-clinic.example");
				}
			}
		}
		
	}
}
