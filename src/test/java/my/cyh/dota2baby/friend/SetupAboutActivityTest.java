/*
 * Opens the about screen through drawer row 3 of the main screen and checks the version text it
 * shows.
 */
package my.cyh.dota2baby.friend;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.cyh.dota2baby.R;

@RunWith(RobolectricTestRunner.class)
public class SetupAboutActivityTest extends FriendTest {

	@Test
	public void aboutFromTheDrawerShowsTheVersion() {
		signUp();
		// Built from the intent the drawer click started, so it receives the same extras as in the
		// app.
		SetupAboutActivity activity = Robolectric.buildActivity(SetupAboutActivity.class, drawerRow(main(), 3)).setup().get();

		assertEquals("版本 1.0", ((TextView) activity.findViewById(R.id.txt_setup_about_version)).getText().toString());
	}
}
