/*
 * Tests the video player screen. Each test builds CommonPlayerActivity from a SokuVideo whose page
 * URL carries a video id, then waits for its streams to be parsed off the main thread. What the
 * inner platform VideoView was given is read back through its Robolectric shadow. The tests check
 * which definition is picked, that switching definition and downloading both use the stream that
 * plays, and that the buttons do nothing while no stream is known.
 */
package my.cyh.dota2baby.park.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowVideoView;

import my.cyh.dota2baby.AppTest;
import my.cyh.dota2baby.R;
import my.cyh.dota2baby.common.CommonPlayerActivity;
import my.cyh.dota2baby.po.SokuVideo;

@RunWith(RobolectricTestRunner.class)
public class CommonPlayerActivityTest extends AppTest {

	/**
	 * Takes a video id and a definition type. Going by the assertions below, "hd2" is the HD720
	 * stream, "mp4" the SD stream and "hd3" the highest one.
	 */
	static final String STREAM = "http://v.youku.com/player/getM3U8/vid/%s/type/%s/video.m3u8";

	/**
	 * Only title, duration and url are set. The title is reused by the title label and by the
	 * downloaded file's name.
	 */
	static CommonPlayerActivity play(String videoId) {
		SokuVideo video = new Gson().fromJson("{\"title\":\"dota2 视频\",\"duration\":\"05:12\",\"url\":\"http://v.youku.com/v_show/id_"
				+ videoId + ".html\"}", SokuVideo.class);
		return Robolectric.buildActivity(CommonPlayerActivity.class, new Intent().putExtra("bean", video)).setup().get();
	}

	/**
	 * The vitamio VideoView holds a platform VideoView as its first child. That child's shadow
	 * records the URI that was set and lets a test fire onPrepared by hand.
	 */
	static android.widget.VideoView platformView(CommonPlayerActivity activity) {
		return (android.widget.VideoView) ((io.vov.vitamio.widget.VideoView) activity.findViewById(R.id.video_common)).getChildAt(0);
	}

	@Test
	public void playsTheParsedStreamPausesSeeksSwitchesDefinitionAndGoesBack() {
		CommonPlayerActivity activity = play("XNzQwMDAx");
		android.widget.VideoView video = platformView(activity);
		ShadowVideoView shadow = shadowOf(video);
		waitFor(() -> shadow.getVideoURIString() != null);
		// no 1080 stream: the best one there is plays
		assertEquals(String.format(STREAM, "XNzQwMDAx", "hd2"), shadow.getVideoURIString());
		Button definition = (Button) activity.findViewById(R.id.btn_player_controller_definition);
		assertEquals("HD720", definition.getText().toString());
		assertEquals("dota2 视频", ((TextView) activity.findViewById(R.id.txt_player_title)).getText().toString());
		// The duration must be set before onPrepared, because a seek bar percentage is turned into
		// a position: 50 of 312000 ms gives 156000 ms.
		shadow.setDuration(312000);
		shadow.getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());

		ImageButton pause = (ImageButton) activity.findViewById(R.id.btn_player_controller_pause);
		pause.performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.mediacontroller_play_button, shadowOf(pause.getDrawable()).getCreatedFromResId());
		pause.performClick();
		assertTrue(video.isPlaying());

		SeekBar seek = (SeekBar) activity.findViewById(R.id.seek_player_controller_seekbar);
		seek.setProgress(50);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(156000, video.getCurrentPosition());
		assertTrue(video.isPlaying());

		definition.performClick();
		// The definition dialog is added by a fragment transaction, which only commits once the
		// main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("definition");
		GridView grid = (GridView) dialog.getDialog().findViewById(R.id.grid_dialog_video_definition);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("SD", grid.getAdapter().getItem(1));
		// The dialog opens with entry 0, the definition now playing, checked. Picking entry 1
		// swaps the URI to the mp4 stream and relabels the button.
		assertEquals(0, grid.getCheckedItemPosition());
		shadowOf(grid).performItemClick(1);
		assertEquals(String.format(STREAM, "XNzQwMDAx", "mp4"), shadow.getVideoURIString());
		assertEquals("SD", definition.getText().toString());
		// Idling again lets the dialog's dismissal commit, so its tag is gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("definition"));

		// the download goes into the public downloads folder, from the stream that plays
		ShadowRequest request = download(activity);
		assertEquals(String.format(STREAM, "XNzQwMDAx", "mp4"), request.getUri().toString());
		assertTrue(request.getDestination().getPath(), request.getDestination().getPath().endsWith("/Download/dota2baby/video/dota2 视频.m3u8"));

		activity.findViewById(R.id.btn_player_back).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * One click must queue exactly one request. Its shadow exposes the source URI and the
	 * destination file.
	 */
	static ShadowRequest download(CommonPlayerActivity activity) {
		activity.findViewById(R.id.btn_player_download).performClick();
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		return shadowOf(shadowOf(downloads).getRequest(0));
	}

	@Test
	public void aVideoWithNo720StreamDownloadsTheSdStreamItPlays() {
		// This video offers no 720 stream, so SD plays, and the download must follow it.
		CommonPlayerActivity activity = play("XNzQwMDAz");
		waitFor(() -> shadowOf(platformView(activity)).getVideoURIString() != null);
		assertEquals(String.format(STREAM, "XNzQwMDAz", "mp4"), download(activity).getUri().toString());
	}

	@Test
	public void downloadAndDefinitionDoNothingWhileNoStreamIsParsed() {
		// before parsing finishes, and after it for a video with no stream, there is no video yet
		CommonPlayerActivity activity = play("XNzQ5OTk5");
		activity.findViewById(R.id.btn_player_download).performClick();
		activity.findViewById(R.id.btn_player_controller_definition).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("definition"));
	}

	@Test
	public void highestDefinitionWinsAndAnUnknownVideoPlaysNothing() {
		// The first video has no streams at all, while the second has every definition, up to hd3.
		CommonPlayerActivity none = play("XNzQ5OTk5");
		CommonPlayerActivity best = play("XNzQwMDAy");
		// parse tasks run one after another: once the second has played, the first has answered
		waitFor(() -> shadowOf(platformView(best)).getVideoURIString() != null);
		assertEquals(String.format(STREAM, "XNzQwMDAy", "hd3"), shadowOf(platformView(best)).getVideoURIString());
		assertNull(shadowOf(platformView(none)).getVideoURIString());
		// With nothing parsed, the button keeps its default label instead of naming a definition.
		assertEquals("清晰度", ((Button) none.findViewById(R.id.btn_player_controller_definition)).getText().toString());
	}
}
