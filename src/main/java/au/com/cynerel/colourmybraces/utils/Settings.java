package au.com.cynerel.colourmybraces.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved state, kept in SharedPreferences so it outlives the process.
 */
public class Settings {

	private static final String CLASSNAME = Settings.class.getName();

	private static final String KEY_TEETH_HOLES = "teeth_holes";
	private static final String KEY_NO_ADS = "no_ads";

	private static Settings sInstance;

	private final SharedPreferences mPreferences;

	private Settings(Context context) {
		// The file is named after the class, so renaming or moving Settings starts from an empty
		// store.
		mPreferences = context.getSharedPreferences(CLASSNAME, Context.MODE_PRIVATE);
	}

	public static synchronized Settings getInstance(Context context) {
		if (sInstance == null) {
			// Holds the application context so the singleton does not keep an activity alive.
			sInstance = new Settings(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * @return the teeth colour map as TeethHolesView exports it, or null when none was saved
	 */
	public String getTeethHoles() {
		return mPreferences.getString(KEY_TEETH_HOLES, null);
	}

	public void setTeethHoles(String map) {
		// apply writes in the background, but a read straight after sees the new value from
		// memory.
		mPreferences.edit().putString(KEY_TEETH_HOLES, map).apply();
	}

	public boolean isNoAds() {
		return mPreferences.getBoolean(KEY_NO_ADS, false);
	}

	public void setNoAds(boolean noAds) {
		mPreferences.edit().putBoolean(KEY_NO_ADS, noAds).apply();
	}
}
