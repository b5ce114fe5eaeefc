/*
 * Checks the first screen and the way to settings and back: after start the colouring screen shows
 * twenty teeth, a swatch, the current colour and Clear, and the first menu item swaps in settings
 * until Back restores the colouring screen.
 */
package au.com.cynerel.colourmybraces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import au.com.cynerel.colourmybraces.widgets.TeethHolesView;

import org.junit.Test;

public class ActivityMainTest extends AppTest {

	@Test
	public void startShowsTheColouringScreen() {
		start();
		assertEquals(20, ((TeethHolesView) mActivity.findViewById(R.id.teethHoles)).getCount());
		// Palette swatches are found by their colour resource ids, used here as view ids.
		assertNotNull(mActivity.findViewById(R.color.color_palette_20));
		assertNotNull(mActivity.findViewById(R.id.current_color));
		assertNotNull(mActivity.findViewById(R.id.button_clear));
	}

	@Test
	public void settingsOpensFromTheMenuAndBackReturns() {
		start();
		assertEquals("Settings", shadowOf(mActivity).getOptionsMenu().getItem(0).getTitle().toString());
		openSettings();
		assertNotNull(mActivity.findViewById(R.id.button_send_email));
		// Settings replaces the colouring screen rather than adding over it, so the teeth view is
		// gone.
		assertNull(mActivity.findViewById(R.id.teethHoles));
		mActivity.onBackPressed();
		idle();
		assertNotNull(mActivity.findViewById(R.id.teethHoles));
		assertNull(mActivity.findViewById(R.id.button_send_email));
	}
}
