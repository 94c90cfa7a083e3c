/*
 * Checks the splash screen's three jobs. It stores a location fix as "latitude"/"longitude"
 * strings, falling back to "0" when no fix arrives within the splash time. It blurs the logo into
 * a bitmap background and shows the register and login buttons when no baby is stored. When a baby
 * is stored, it goes straight to MainActivity and finishes. The looper is idled 3.1 seconds of
 * virtual time, so the splash's delayed work runs.
 */
package my.cyh.dota2baby.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.mapper.BabyMapper;
import my.cyh.dota2baby.po.Baby;
import my.cyh.dota2baby.utils.SharedUtil;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends AppTest {

	private StartActivity startAndWait() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// 3100 ms is just past the three-second splash delay. Idling any less would leave the
		// delayed post unrun and the asserts would see the screen mid-splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		return activity;
	}

	@Test
	public void fixIsStoredLogoBlurredAndButtonsShownWithoutUser() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(30.5);
		location.setLongitude(114.25);
		location.setTime(System.currentTimeMillis());
		// The simulated fix becomes the network provider's last known location, which the activity
		// can read once it starts.
		shadowOf(manager).simulateLocation(location);

		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The fix is looked up off the main thread: it is in before the splash's three seconds pass.
		waitFor(() -> !SharedUtil.getString(activity, "latitude").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));

		assertEquals("30.5", SharedUtil.getString(activity, "latitude"));
		assertEquals("114.25", SharedUtil.getString(activity, "longitude"));
		// The blurred logo is set as a BitmapDrawable background; a plain resource background
		// would fail this check.
		assertTrue(activity.findViewById(R.id.layout_logo).getBackground() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_start_regis).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_start_login).getVisibility());
	}

	@Test
	public void noFixStoresZeroAfterThreeSeconds() {
		// With no simulated fix, nothing arrives within three seconds and both values are stored
		// as "0".
		StartActivity activity = startAndWait();

		assertEquals("0", SharedUtil.getString(activity, "latitude"));
		assertEquals("0", SharedUtil.getString(activity, "longitude"));
	}

	@Test
	public void storedBabyGoesOnToMainActivity() {
		Baby baby = new Gson().fromJson("{\"account\":\"xiaoming\",\"nick_name\":\"小明\"}", Baby.class);
		// Storing a baby first switches the splash from showing the buttons to opening
		// MainActivity.
		BabyMapper.getInstance().insertBaby(RuntimeEnvironment.getApplication(), baby);

		StartActivity activity = startAndWait();

		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
