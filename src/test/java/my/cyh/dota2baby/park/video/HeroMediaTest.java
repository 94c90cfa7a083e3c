/*
 * Each test signs in and builds HeroDetailActivity from a Hero bean, moving its pager to tab 4 for
 * sounds or 5 for artworks. It then waits for the list to load and checks it against the mapper
 * store. A sound tap goes out as a service intent, which the test hands to a PlayerService it
 * builds, reading its private mediaPlayer by reflection. The artwork tests open the full-screen
 * viewer, post a new picture through CommonPostActivity and read it back. They also check that
 * reaching the list end appends a later page only once.
 */
package my.cyh.dota2baby.park.video;

import static my.cyh.dota2baby.park.forum.ForumTest.answered;
import static my.cyh.dota2baby.park.forum.ForumTest.scrollToEnd;
import static my.cyh.dota2baby.park.hero.HeroScreens.page;
import static my.cyh.dota2baby.park.hero.HeroScreens.signIn;
import static my.cyh.dota2baby.park.hero.HeroScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.common.CommonImageActivity;
import my.cyh.dota2baby.common.CommonPostActivity;
import my.cyh.dota2baby.mapper.ArtworkMapper;
import my.cyh.dota2baby.mapper.SoundMapper;
import my.cyh.dota2baby.park.hero.HeroDetailActivity;
import my.cyh.dota2baby.po.Hero;
import my.cyh.dota2baby.service.PlayerService;

/** The sound and artwork tabs of the hero detail (hero 2, axe). */
@RunWith(RobolectricTestRunner.class)
public class HeroMediaTest extends AppTest {

	/**
	 * Runs before every test, so each screen sees a signed-in account.
	 */
	@Before
	public void storeBaby() {
		signIn("xiaoming", 0);
	}

	/**
	 * Defaults to hero 2, so most tests only choose the tab.
	 */
	static HeroDetailActivity heroTab(int tab) {
		return heroTab("{\"id\":2,\"name\":\"npc_dota_hero_axe\",\"localized_name\":\"斧王\"}", tab);
	}

	static HeroDetailActivity heroTab(String hero, int tab) {
		HeroDetailActivity activity = Robolectric.buildActivity(HeroDetailActivity.class,
				new Intent().putExtra("bean", new Gson().fromJson(hero, Hero.class))).setup().get();
		((ViewPager) activity.findViewById(R.id.pager_hero_detail)).setCurrentItem(tab);
		// Idling the main looper lets the pager create the chosen page before a test looks up its
		// fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void soundsAreListedAndStoredATapPlaysInPlayerServiceAndASecondTapPauses() {
		HeroDetailActivity activity = heroTab(4);
		ListView list = ((SoundFragment) page(activity, R.id.pager_hero_detail, 4)).getListView();
		// The sounds load off the main thread and are also stored, which is why the mapper then
		// holds 2 rows for hero 2.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("杀!", text(list, 0, R.id.txt_item_sound_name));
		assertEquals("Cut!", text(list, 0, R.id.txt_item_sound_nick_name));
		assertEquals(2, SoundMapper.getInstance().findAll(activity, "2", "hero").size());

		String url = "http://bcs.duapp.com/dota2box/sound_axe_2.mp3";
		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// it. Here the clip is 3000 ms long and has no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		shadowOf(list).performItemClick(0);
		// The tap plays nothing in the activity itself. It starts a service, and resolveService
		// confirms the intent matches a declared service.
		Intent intent = shadowOf(activity).getNextStartedService();
		assertNotNull(activity.getPackageManager().resolveService(intent, 0));
		// The command is delivered with startId 1. The second tap's intent goes to the same
		// service instance as startId 2, and that pauses the player.
		ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
		MediaPlayer player = ReflectionHelpers.getField(service.get(), "mediaPlayer");
		// Idling lets the player finish preparing, after which it reports playing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());

		shadowOf(list).performItemClick(0);
		service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
		assertFalse(player.isPlaying());
	}

	@Test
	public void playerServiceRestartedWithoutAnIntentPlaysNothing() {
		PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
		// A null intent is what the system delivers when it restarts a sticky service, and the
		// player must stay idle.
		service.onStartCommand(null, 0, 1);
		assertFalse(((MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer")).isPlaying());
	}

	@Test
	public void artworksAreListedOpenFullScreenAndAnUploadIsListedAfterRefresh() throws Exception {
		HeroDetailActivity activity = heroTab(5);
		ArtworkFragment artworks = (ArtworkFragment) page(activity, R.id.pager_hero_detail, 5);
		ListView list = artworks.getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("斧王手绘", text(list, 0, R.id.txt_item_artwork_title));
		assertEquals("小明", text(list, 0, R.id.txt_item_artwork_nick_name));
		shadowOf(list).performItemClick(0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://bcs.duapp.com/dota2box/artwork_axe_2.jpg", view.getStringExtra("url"));
		CommonImageActivity image = Robolectric.buildActivity(CommonImageActivity.class, view).setup().get();
		assertEquals("1/1", ((TextView) image.findViewById(R.id.txt_common_image)).getText().toString());

		shadowOf(activity).clickMenuItem(R.id.action_edit);
		CommonPostActivity post = Robolectric.buildActivity(CommonPostActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// no picture yet: the code refuses and shakes the picture
		shadowOf(post).clickMenuItem(R.id.action_accept);
		assertNotNull(post.findViewById(R.id.img_post_artwork_url).getAnimation());

		post.findViewById(R.id.img_post_artwork_url).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment choose = (DialogFragment) post.getSupportFragmentManager().findFragmentByTag("choose");
		choose.getDialog().findViewById(R.id.btn_dialog_gallery).performClick();
		// The gallery is asked for a result. The test writes a small file into the cache dir and
		// returns its file URI as the chosen picture.
		ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		File picked = new File(post.getCacheDir(), "axe.jpg");
		byte[] bytes = "axe artwork".getBytes("UTF-8");
		Files.write(picked.toPath(), bytes);
		shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		((EditText) post.findViewById(R.id.edit_post_artwork_name)).setText("斧王新图");
		((EditText) post.findViewById(R.id.edit_post_artwork_tag)).setText("壁纸");
		shadowOf(post).clickMenuItem(R.id.action_accept);
		// Accepting uploads the picture and inserts the artwork off the main thread. The screen
		// finishes once that work is done.
		waitFor(post::isFinishing);

		// After the refresh the new artwork is listed first. Its url starts with the signed-in
		// account's prefix, and reading that url returns exactly the bytes written above.
		artworks.onRefresh();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("斧王新图", text(list, 0, R.id.txt_item_artwork_title));
		assertEquals(3, ArtworkMapper.getInstance().findAll(activity, "2", "hero").size());
		shadowOf(list).performItemClick(0);
		String url = shadowOf(activity).getNextStartedActivity().getStringExtra("url");
		assertTrue(url, url.startsWith("http://bcs.duapp.com/dota2box/xiaoming_"));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void aFailedArtworkUploadClosesTheLoadingDialogAndSaysSo() {
		CommonPostActivity post = Robolectric.buildActivity(CommonPostActivity.class,
				new Intent().putExtra("id", "2").putExtra("type", "hero")).setup().get();
		// the picked picture is gone from the temp folder, so its upload fails
		App.tempString = "icon_gone";
		// App.tempString is set just before onDialog("icon") so the post screen takes that name as
		// its picture.
		post.onDialog("icon");
		((EditText) post.findViewById(R.id.edit_post_artwork_name)).setText("斧王新图");
		((EditText) post.findViewById(R.id.edit_post_artwork_tag)).setText("壁纸");
		shadowOf(post).clickMenuItem(R.id.action_accept);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
		// A failed upload must remove the loading dialog as well as show the toast.
		assertNull(post.getSupportFragmentManager().findFragmentByTag("loading"));
	}

	@Test
	public void aLaterPageOfArtworksIsAppendedOnceHoweverOftenTheEndIsReached() throws Exception {
		// sven has no artworks: 21 make a full first page and one more
		for (int i = 1; i <= 21; i++) {
			// Each call inserts one artwork for hero 18 through the insertArtwork endpoint, using
			// the http helper from AppTest.
			http("http://203.0.113.10:8080/service/services/Dota2baby/insertArtwork?response=application/json",
					"account=xiaoming&id=18&type=hero&name=sven" + i + "&tag=t&url=http://bcs.duapp.com/dota2box/sven_" + i + ".jpg");
		}
		HeroDetailActivity activity = heroTab("{\"id\":18,\"name\":\"npc_dota_hero_sven\",\"localized_name\":\"斯温\"}", 5);
		ArtworkFragment artworks = (ArtworkFragment) page(activity, R.id.pager_hero_detail, 5);
		ListView list = artworks.getListView();
		// A first page holds 20 rows, which leaves the 21st for the second page.
		waitFor(() -> list.getAdapter().getCount() == 20);
		// The end is reached twice in turn. The count must still be 21, so the second reach adds
		// no copy of the page.
		answered(() -> scrollToEnd(list, artworks));
		answered(() -> scrollToEnd(list, artworks));
		assertEquals(21, list.getAdapter().getCount());
	}

	@Test
	public void aPageAskedTwiceBeforeItsAnswerIsAppendedOnce() throws Exception {
		// juggernaut has no artworks: 21 make a full first page and one more
		for (int i = 1; i <= 21; i++) {
			http("http://203.0.113.10:8080/service/services/Dota2baby/insertArtwork?response=application/json",
					"account=xiaoming&id=8&type=hero&name=jugg" + i + "&tag=t&url=http://bcs.duapp.com/dota2box/jugg_" + i + ".jpg");
		}
		HeroDetailActivity activity = heroTab("{\"id\":8,\"name\":\"npc_dota_hero_juggernaut\",\"localized_name\":\"主宰\"}", 5);
		ArtworkFragment artworks = (ArtworkFragment) page(activity, R.id.pager_hero_detail, 5);
		ListView list = artworks.getListView();
		waitFor(() -> list.getAdapter().getCount() == 20);
		// Here both scrolls are issued before the second page has answered. settled lets all
		// pending work finish, and the page must still be appended once.
		scrollToEnd(list, artworks);
		scrollToEnd(list, artworks);
		settled();
		assertEquals(21, list.getAdapter().getCount());
	}
}
