/*
 * Base for the Robolectric tests: before each test it clears the Settings singleton and the owned
 * purchase, then start builds ActivityMain through its full setup and the helpers drive it by menu
 * and clicks. Each helper that acts runs the main looper until idle afterwards, so posted work
 * such as fragment transactions and billing answers is done before the test checks.
 */
package au.com.cynerel.colourmybraces;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import au.com.cynerel.colourmybraces.iab.IabHelper;
import au.com.cynerel.colourmybraces.utils.Settings;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its launcher does, each test with nothing saved and nothing bought.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ActivityController<ActivityMain> mController;
	protected ActivityMain mActivity;

	@Before
	public void forgetSettings() throws Exception {
		// Settings keeps one instance, which would outlive this test's application.
		final Field instance = Settings.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		// The field is static, so the target object is null; the next getInstance then builds a
		// fresh instance over this test's application.
		instance.set(null, null);
		IabHelper.setOwnedPurchase(null);
	}

	protected Settings settings() {
		return Settings.getInstance(mActivity);
	}

	protected ActivityMain start() {
		mController = Robolectric.buildActivity(ActivityMain.class).setup();
		mActivity = mController.get();
		idle();
		return mActivity;
	}

	protected void openSettings() {
		shadowOf(mActivity).clickMenuItem(shadowOf(mActivity).getOptionsMenu().getItem(0).getItemId());
		idle();
	}

	protected void click(int id) {
		mActivity.findViewById(id).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
