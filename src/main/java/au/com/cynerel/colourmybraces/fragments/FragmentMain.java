/*
 * Drives the braces colouring screen: a palette of colour swatches, a teeth view, buttons that
 * paint groups of teeth, and an optional banner ad. Tapping a swatch sets the current colour, and
 * a group button paints teeth with it, clears them or randomises them. Each button press then
 * saves the teeth map to Settings. onCreateView wires the views, and onActivityCreated loads the
 * palette, restores the saved map and adds an ad unless ads are unsupported or switched off. Each
 * resume removes the ad once the no-ads flag has become true.
 */
package au.com.cynerel.colourmybraces.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.cynerel.colourmybraces.R;
import au.com.cynerel.colourmybraces.utils.Ads;
import au.com.cynerel.colourmybraces.utils.Settings;
import au.com.cynerel.colourmybraces.widgets.TeethHolesView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FragmentMain extends Fragment {

	protected static final String CLASSNAME = FragmentMain.class.getName();
	
	public static FragmentMain newInstance() {
		final Bundle args = new Bundle();
		
		final FragmentMain result = new FragmentMain();
		result.setArguments(args);
		return result;
	}
	
	/**
	 * Each entry serves twice: as a colour resource resolved into mColors and as the view id of
	 * its swatch, so the layout must give each swatch its colour resource id as its view id.
	 */
	private static final int[] RES_COLORS = {
		R.color.color_palette_1,
		R.color.color_palette_2,
		R.color.color_palette_3,
		R.color.color_palette_4,
		R.color.color_palette_5,
		R.color.color_palette_6,
		R.color.color_palette_7,
		R.color.color_palette_8,
		R.color.color_palette_9,
		R.color.color_palette_10,
		R.color.color_palette_11,
		R.color.color_palette_12,
		R.color.color_palette_13,
		R.color.color_palette_14,
		R.color.color_palette_15,
		R.color.color_palette_16,
		R.color.color_palette_17,
		R.color.color_palette_18,
		R.color.color_palette_19,
		R.color.color_palette_20
	};
		
	/**
	 * Resolved palette colours, filled in onActivityCreated and used only by the random button.
	 */
	private final List<Integer> mColors = new ArrayList<Integer>();
	private final List<View> mColorViews = new ArrayList<View>();

	private View mViewCurrentColor;
	
	private Settings mSettings;

	private TeethHolesView mTeethHolesView;
	
	/**
	 * Paint colour used by the group buttons; black until a swatch is tapped.
	 */
	private int mColor = Color.BLACK;
	
	private AdView mAdView;
	private ViewGroup mAdViewContainer;
	
	private final View.OnClickListener mButtonsOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int maxCount = mTeethHolesView.getCount();
			switch (v.getId()) {
			case R.id.button_random:
				final Random random = new Random();
				for (int i = 0; i < maxCount; i++) {
					// Each tooth gets an independent pick from the palette, so neighbouring teeth
					// can repeat a colour.
					mTeethHolesView.setColor(i, mColors.get(random.nextInt(mColors.size())));
				}
				break;
			case R.id.button_all_teeth:
				for (int i = 0; i < maxCount; i++) {
					mTeethHolesView.setColor(i, mColor);
				}
				break;
			case R.id.button_upper_teeth:
				// With maxCount 15, upper covers indices 0 to 6 and lower covers 7 to 14, because
				// integer division puts the middle tooth of an odd count in the lower half.
				for (int i = 0; i < (maxCount/2); i++) {
					mTeethHolesView.setColor(i, mColor);
				}
				break;
			case R.id.button_even_teeth:
				// Even teeth are counted from one, so they are indices 1, 3, 5 and so on.
				for (int i = 1; i < maxCount; i += 2) {
					mTeethHolesView.setColor(i, mColor);
				}
				break;
			case R.id.button_lower_teeth:
				for (int i = maxCount/2; i < maxCount; i++) {
					mTeethHolesView.setColor(i, mColor);
				}
				break;
			case R.id.button_odd_teeth:
				// Odd teeth counted from one are indices 0, 2, 4 and so on.
				for (int i = 0; i < maxCount; i += 2) {
					mTeethHolesView.setColor(i, mColor);
				}
				break;
			case R.id.button_clear:
				for (int i = 0; i < maxCount; i++) {
					mTeethHolesView.setColor(i, Color.WHITE);
				}
				break;
			}
			// Runs after every case, so the saved map follows each change made here.
			mSettings.setTeethHoles(mTeethHolesView.exportMap());
		}

	};
	
	private final View.OnClickListener mColorViewsOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Resolves the tapped swatch's own view id as a colour resource, which works only
			// because of the id scheme described at RES_COLORS.
			mColor = getResources().getColor(v.getId());
			mViewCurrentColor.setBackgroundColor(mColor);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_main, container, false);
		
		mViewCurrentColor = rootView.findViewById(R.id.current_color);
		
		mTeethHolesView = (TeethHolesView) rootView.findViewById(R.id.teethHoles);
		
		// Swatches share the colour listener, and the group buttons below share one listener that
		// switches on the view id.
		for (int resId : RES_COLORS) {
			final View v = rootView.findViewById(resId);
			v.setOnClickListener(mColorViewsOnClickListener);
			mColorViews.add(v);
		}
		
		for (int resId : new int[] {
			R.id.button_all_teeth, R.id.button_clear, R.id.button_even_teeth, R.id.button_lower_teeth, R.id.button_odd_teeth, R.id.button_random, R.id.button_upper_teeth
		}) {
			rootView.findViewById(resId).setOnClickListener(mButtonsOnClickListener);
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Settings and the palette colours are loaded here, and both click listeners read them.
		mSettings = Settings.getInstance(getActivity());
		
		for (int resId : RES_COLORS) {
			mColors.add(getResources().getColor(resId));
		}
		
		// Restores the teeth colours saved by the last button press.
		mTeethHolesView.importMap(mSettings.getTeethHoles());
		
		// The banner is built in code and added to its container only when ads are supported and
		// not switched off; otherwise mAdView stays null and the lifecycle methods skip it.
		if (Ads.AdMob.isSupported() && !mSettings.isNoAds()) {
			final AdRequest adRequest = Ads.AdMob.newAdRequest();
			
			mAdView = new AdView(getActivity());
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			
			mAdViewContainer = (ViewGroup) getView().findViewById(R.id.ad_view_container);
			mAdViewContainer.addView(mAdView);
			
			mAdView.loadAd(adRequest);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
		// Checked on every resume, so a no-ads flag set elsewhere since creation removes the
		// banner when the user returns.
		updateAdView();
	}
	
	@Override
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}
	
	private void updateAdView() {
		// Clears mAdView before destroying and detaching the ad, so later pause, resume and
		// destroy calls skip it, and hides the empty container.
		if (Ads.AdMob.isSupported() && mAdView != null && mSettings.isNoAds()) {
			final AdView adView = mAdView;
			if (adView != null) {
				mAdView = null;
				adView.destroy();
				mAdViewContainer.removeView(adView);
				mAdViewContainer.setVisibility(View.GONE);
			}
		}
	}
}
