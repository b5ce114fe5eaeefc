/*
 * Hosts the app's screens as fragments in the content view: the colouring screen first, and
 * settings for any options item, pushed on the back stack so Back returns.
 */
package au.com.cynerel.colourmybraces;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import au.com.cynerel.colourmybraces.fragments.FragmentMain;
import au.com.cynerel.colourmybraces.fragments.FragmentSettings;

/**
 * The start: shows the colouring screen, and the settings screen from the options menu, from
 * which Back returns.
 */
public class ActivityMain extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start; on recreation the fragment manager restores the saved fragment,
		// and adding again would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, FragmentMain.newInstance())
					.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.text_settings);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item opens settings, since the menu holds just the one item added above.
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, FragmentSettings.newInstance())
				.addToBackStack(null)
				.commit();
		return true;
	}
}
