/*
 * Checks the settings screen's actions: the three link buttons start view intents for their pages,
 * and Send email either shows a try-again toast when it cannot write its file or starts an email
 * chooser with the coloured map attached as a PNG. AsyncTasks run on the calling thread here, so
 * the email work finishes inside the click.
 */
package au.com.cynerel.colourmybraces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import au.com.cynerel.colourmybraces.widgets.TeethHolesView;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class FragmentSettingsTest extends AppTest {

	@Test
	public void linksOpenTheirPages() {
		start();
		openSettings();
		final int[] buttons = { R.id.button_facebook, R.id.button_brace5_orthodontics, R.id.button_invisalign };
		final String[] urls = { "http://www.facebook.com/examplepage", "http://www.example-clinic.example",
				"http://www.example-aligners.example" };
		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			final Intent intent = shadowOf(mActivity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.parse(urls[i]), intent.getData());
		}
	}

	@Test
	public void sendEmailWithNoWritableDirAsksToTryAgain() throws Exception {
		start();
		// Takes the name data with a plain file, so a directory of that name cannot be made there
		// and writing the map fails.
		new File(mActivity.getExternalFilesDir(null), "data").createNewFile();
		openSettings();
		// Runs each AsyncTask inline, so its result is in before the checks below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		click(R.id.button_send_email);
		assertEquals(mActivity.getString(R.string.msg_unknown_error_try_again), ShadowToast.getTextOfLatestToast());
		// Nothing is started when the file cannot be written.
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void sendEmailAttachesTheMapDrawnOverThePicture() throws Exception {
		start();
		// Palette 1 on the odd teeth colours tooth 0 and leaves tooth 1 at the default, the two
		// teeth checked at the end.
		click(R.color.color_palette_1);
		click(R.id.button_odd_teeth);
		openSettings();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		click(R.id.button_send_email);

		final Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "info@example-clinic.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(mActivity.getString(R.string.text_colour_my_braces_from), email.getStringExtra(Intent.EXTRA_SUBJECT));
		final File file = new File(mActivity.getExternalFilesDir("data"), "teeth_holes.png");
		assertEquals(Uri.fromFile(file), email.getParcelableExtra(Intent.EXTRA_STREAM));

		// The PNG must keep the full size of the xxxhdpi picture, read here by its bounds alone
		// without decoding pixels.
		final Bitmap png = BitmapFactory.decodeStream(new FileInputStream(file));
		final BitmapFactory.Options raw = new BitmapFactory.Options();
		raw.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mActivity.getResources(), R.raw.teeth_holes_xxxhdpi, raw);
		assertEquals(raw.outWidth, png.getWidth());
		assertEquals(raw.outHeight, png.getHeight());
		final int red = mActivity.getResources().getColor(R.color.color_palette_1);
		// Each tooth centre, its fractional bounds scaled by the PNG size, must carry the drawn
		// colour: palette 1 on tooth 0, the default on tooth 1.
		for (int i = 0; i < 2; i++) {
			final TeethHolesView.Tooth tooth = TeethHolesView.genDefaultTeeth().get(i);
			assertEquals("tooth " + i, i == 0 ? red : TeethHolesView.DEFAULT_COLOR,
					png.getPixel((int) ((tooth.left + tooth.width / 2) * png.getWidth()),
							(int) ((tooth.top + tooth.height / 2) * png.getHeight())));
		}
	}
}
