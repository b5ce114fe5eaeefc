/*
 * Checks the colouring screen by its views and by the map saved in Settings: a swatch sets the
 * current colour, each teeth button colours its teeth, Random uses only palette colours, the map
 * survives a restart, bad maps change nothing, no ads removes the banner, and a tooth's colour is
 * drawn in its hole.
 */
package au.com.cynerel.colourmybraces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import au.com.cynerel.colourmybraces.widgets.TeethHolesView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class FragmentMainTest extends AppTest {

	/** Each button with the first tooth it colours, the end and the step, as FragmentMain's comments say. */
	private static final int[][] BUTTON_TEETH = {
		{ R.id.button_all_teeth, 0, 20, 1 },
		{ R.id.button_upper_teeth, 0, 10, 1 },
		{ R.id.button_lower_teeth, 10, 20, 1 },
		{ R.id.button_odd_teeth, 0, 20, 2 },
		{ R.id.button_even_teeth, 1, 20, 2 },
	};

	private int pickColour() {
		click(R.color.color_palette_5);
		return mActivity.getResources().getColor(R.color.color_palette_5);
	}

	/**
	 * The saved map is JSON keyed by tooth index as text from "0" up, so getInt throws if any
	 * index is missing.
	 */
	private int[] savedColours() throws Exception {
		final JSONObject map = new JSONObject(settings().getTeethHoles());
		final int[] colours = new int[map.length()];
		for (int i = 0; i < colours.length; i++) {
			colours[i] = map.getInt(Integer.toString(i));
		}
		return colours;
	}

	private TeethHolesView teeth() {
		return (TeethHolesView) mActivity.findViewById(R.id.teethHoles);
	}

	private ViewGroup adContainer() {
		return (ViewGroup) mActivity.findViewById(R.id.ad_view_container);
	}

	@Test
	public void swatchSetsTheCurrentColour() {
		start();
		final int colour = pickColour();
		assertEquals(colour, ((ColorDrawable) mActivity.findViewById(R.id.current_color).getBackground()).getColor());
	}

	@Test
	public void buttonsColourTheirTeethAndTheMapIsBackAfterARestart() throws Exception {
		start();
		final int colour = pickColour();
		for (int[] button : BUTTON_TEETH) {
			// Clear first so each button is checked alone and every tooth it skips must read
			// white.
			click(R.id.button_clear);
			click(button[0]);
			final int[] saved = savedColours();
			assertEquals(20, saved.length);
			for (int i = 0; i < saved.length; i++) {
				// Tooth i is coloured when it lies in [first, end) and is a whole number of steps
				// past the first; for the even button, first 1 and step 2 give teeth 1, 3, up to
				// 19.
				final boolean coloured = i >= button[1] && i < button[2] && (i - button[1]) % button[3] == 0;
				assertEquals("tooth " + i, coloured ? colour : Color.WHITE, saved[i]);
			}
		}
		final List<Integer> palette = new ArrayList<>();
		for (int i = 1; i <= 20; i++) {
			palette.add(mActivity.getResources().getColor(mActivity.getResources().getIdentifier("color_palette_" + i, "color", mActivity.getPackageName())));
		}
		click(R.id.button_random);
		for (int saved : savedColours()) {
			assertTrue(palette.contains(saved));
		}

		final String map = settings().getTeethHoles();
		// Destroy and start again, so the map shown can only have come from Settings.
		mController.pause().stop().destroy();
		start();
		assertEquals(map, teeth().exportMap());
	}

	@Test
	public void mapThatDoesNotParseLeavesTheColours() {
		start();
		pickColour();
		click(R.id.button_all_teeth);
		final String map = teeth().exportMap();
		// Neither plain text nor a map with a colour that is not a number imports, and both return
		// false.
		assertFalse(teeth().importMap("not a map"));
		assertFalse(teeth().importMap("{\"0\":\"1\",\"1\":\"blue\"}"));
		assertEquals(map, teeth().exportMap());
	}

	@Test
	public void bannerShowsUntilNoAdsIsSet() {
		start();
		assertTrue(adContainer().getChildAt(0) instanceof AdView);
		settings().setNoAds(true);
		// Pause and resume is enough for the banner to go, with the fragment left in place.
		mController.pause().resume();
		assertEquals(0, adContainer().getChildCount());
		mController.pause().stop().destroy();
		start();
		assertEquals(0, adContainer().getChildCount());
	}

	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void toothColourIsDrawnInItsHoleAtTheViewSize() {
		start();
		final int colour = pickColour();
		click(R.id.button_all_teeth);
		final TeethHolesView view = teeth();
		// Lays the view out at 1200 by 600 px so a tooth's fractional bounds scale to pixels; for
		// example a centre at 0.1 across lands on x = 120.
		view.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1200, 600);
		final Bitmap bitmap = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		final TeethHolesView.Tooth tooth = TeethHolesView.genDefaultTeeth().get(0);
		assertEquals(colour, bitmap.getPixel((int) ((tooth.left + tooth.width / 2) * 1200),
				(int) ((tooth.top + tooth.height / 2) * 600)));
	}
}
