/*
 * Full-screen video player: the activity checks the Vitamio libraries, hides the action bar and
 * hosts one fragment built from the intent extras. The fragment reads a serialized video bean and
 * resolves its page address to stream addresses in a background task. It then plays the highest
 * definition it finds. Playback events drive a once-a-second refresh loop on a Handler that
 * updates the clock and seek bar. The loop starts at buffering end and is removed on a definition
 * change, on completion and on stop. The definition dialog reports back through the activity's
 * onDialog, which forwards to the fragment, and the download button enqueues the stream of the
 * current definition.
 */
package my.cyh.dota2baby.common;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.waps.AppConnect;

import com.yixia.vparser.model.Video;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;

import my.cyh.dota2baby.R;
import my.cyh.dota2baby.base.BaseFragment;
import my.cyh.dota2baby.impl.DialogImpl;
import my.cyh.dota2baby.park.video.VideoDefinitionDialog;
import my.cyh.dota2baby.po.SokuVideo;
import my.cyh.dota2baby.utils.TimeUtil;
import my.cyh.dota2baby.utils.task.VideoURLTask;
import my.cyh.dota2baby.utils.task.VideoURLTask.ParserInterface;
import my.cyh.dota2baby.widget.AlwaysMarqueeTextView;

public class CommonPlayerActivity extends ActionBarActivity implements DialogImpl {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything below runs only when the Vitamio check passes; otherwise no layout or
		// fragment is set.
		if (LibsChecker.checkVitamioLibs(this)) {
			getSupportActionBar().hide();
			getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
					LayoutParams.FLAG_FULLSCREEN);
			AppConnect.getInstance(this).initPopAd(this);
			setContentView(R.layout.activity_common_player);
			// On recreation the fragment manager restores the existing fragment, so one is added
			// only on a fresh start; adding it again would stack two players in the container.
			if (savedInstanceState == null) {
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.container,
								PlaceholderFragment.newInstance(getIntent()
										.getExtras())).commit();
			}
		}
	}

	/** The definition chosen in VideoDefinitionDialog goes to the player fragment. */
	@Override
	public void onDialog(String result) {
		((DialogImpl) getSupportFragmentManager().findFragmentById(R.id.container)).onDialog(result);
	}

	/**
	 * Fragment that parses the video address and plays it.
	 */
	public static class PlaceholderFragment extends BaseFragment implements
			ParserInterface, OnInfoListener, OnTouchListener, OnClickListener,
			OnSeekBarChangeListener, OnCompletionListener, DialogImpl {

		/**
		 * Bean passed under the "bean" argument; it gives the title, the duration text and the
		 * page address to parse.
		 */
		private SokuVideo sokuVideo;
		/**
		 * Parser result with one address per definition; it stays null until onParserResult gets a
		 * non-null value, and the definition button checks it.
		 */
		private Video video;
		// view
		private VideoView videoView;
		private LinearLayout view_top;
		private RelativeLayout view_bottom;
		private AlwaysMarqueeTextView title;
		private TextView current;
		private TextView total;
		private SeekBar seekBar;
		private ImageButton btnController;
		private ImageButton btnBack;
		private ImageButton btnDownload;
		private Button btnDefinition;
		// task
		private VideoURLTask videoTask;
		private DownloadManager downloadManager;
		// time
		private Handler handler;
		/**
		 * The refresh loop reposts itself, so every path that stops playback or changes the stream
		 * has to remove it from handler.
		 */
		private PlayerRunnable runnable;
		/**
		 * Playback length in ms, read at buffering end and kept at least 1 because the refresh
		 * loop divides the position by it.
		 */
		private long duration;
		// definition
		private String definition;

		/**
		 * Returns a new instance of this fragment with the given arguments.
		 */
		public static PlaceholderFragment newInstance(Bundle bundle) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_common_player,
					container, false);
			return rootView;
		}

		@Override
		public void initViews() {
			// video
			videoView = (VideoView) getView().findViewById(R.id.video_common);
			videoView.setVideoLayout(2, 0);
			videoView.setOnInfoListener(this);
			videoView.setOnTouchListener(this);
			videoView.setOnCompletionListener(this);
			// view
			view_top = (LinearLayout) getView().findViewById(
					R.id.view_player_top);
			view_bottom = (RelativeLayout) getView().findViewById(
					R.id.view_player_bottom);
			// txt
			title = (AlwaysMarqueeTextView) getView().findViewById(
					R.id.txt_player_title);
			current = (TextView) getView().findViewById(
					R.id.txt_player_controller_time_current);
			total = (TextView) getView().findViewById(
					R.id.txt_player_controller_time_total);
			// seek
			seekBar = (SeekBar) getView().findViewById(
					R.id.seek_player_controller_seekbar);
			seekBar.setOnSeekBarChangeListener(this);
			// With a max of 100 the progress is a percentage; the refresh loop and
			// onStopTrackingTouch both scale by 100.
			seekBar.setMax(100);
			// btn
			btnController = (ImageButton) getView().findViewById(
					R.id.btn_player_controller_pause);
			btnBack = (ImageButton) getView()
					.findViewById(R.id.btn_player_back);
			btnDownload = (ImageButton) getView().findViewById(
					R.id.btn_player_download);
			btnDefinition = (Button) getView().findViewById(
					R.id.btn_player_controller_definition);

			btnController.setOnClickListener(this);
			btnBack.setOnClickListener(this);
			btnDownload.setOnClickListener(this);
			btnDefinition.setOnClickListener(this);
		}

		@Override
		public void init() {
			// handler, runnable and downloadManager are created only on the else branch, so
			// callbacks reached after finish must cope with them being null, as onCompletion and
			// onStop do.
			sokuVideo = (SokuVideo) getArguments().getSerializable("bean");
			if (sokuVideo == null) {
				getActivity().finish();
			} else {
				downloadManager = (DownloadManager) getActivity()
						.getSystemService(Context.DOWNLOAD_SERVICE);
				handler = new Handler();
				runnable = new PlayerRunnable();
				title.setText(sokuVideo.getTitle());
				// The total time shown is the bean's text, not the player's duration.
				total.setText(sokuVideo.getDuration());
				parser();
			}
		}

		private void parser() {
			// The task reports back through onParserResult; onStop cancels it if it is still
			// running.
			videoTask = new VideoURLTask(getActivity(), this);
			videoTask.execute(sokuVideo.getUrl());
		}

		@Override
		public void onParserResult(Video result) {
			// A null result leaves video and definition null, so nothing plays and the download
			// and definition buttons do nothing.
			if (result != null) {
				video = result;
				play();
			}
		}

		private void play() {
			Log.i("Video", "title:" + video.title);
			Log.i("Video", "videoSiteUri:" + video.videoSiteUri);
			Log.i("Video", "videoUriHD1080:" + video.videoUriHD1080);
			Log.i("Video", "videoUriHD720:" + video.videoUriHD720);
			Log.i("Video", "videoUriSD:" + video.videoUriSD);
			Log.i("Video", "videoUri:" + video.videoUri);
			Log.i("Video", "videoUriED:" + video.videoUriED);
			// pick the highest available definition
			if (!TextUtils.isEmpty(video.videoUriHD1080)) {
				definition = "HD1080";
				videoView.setVideoURI(Uri.parse(video.videoUriHD1080));
			} else if (!TextUtils.isEmpty(video.videoUriHD720)) {
				definition = "HD720";
				videoView.setVideoURI(Uri.parse(video.videoUriHD720));
			} else if (!TextUtils.isEmpty(video.videoUriSD)) {
				definition = "SD";
				videoView.setVideoURI(Uri.parse(video.videoUriSD));
			} else if (!TextUtils.isEmpty(video.videoUri)) {
				// The plain videoUri is labelled LD; videoUriED is only logged and is never
				// played.
				definition = "LD";
				videoView.setVideoURI(Uri.parse(video.videoUri));
			}
			// If all four addresses are empty, no URI is set and definition stays null.
			btnDefinition.setText(definition);
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				duration = videoView.getDuration();
				// A zero duration would divide by zero in PlayerRunnable, so 0 becomes 1.
				duration = duration == 0 ? 1 : duration;
				// The refresh loop starts only after buffering ends, once a duration has been
				// read. A loop from an earlier buffering end is removed first, so one loop runs.
				handler.removeCallbacks(runnable);
				handler.post(runnable);
				break;
			}
			return true;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (view_top.isShown()) {
				view_top.setVisibility(View.GONE);
				view_bottom.setVisibility(View.GONE);
			} else {
				view_top.setVisibility(View.VISIBLE);
				view_bottom.setVisibility(View.VISIBLE);
			}
			// Returning false leaves the event unconsumed, so the VideoView still handles it; each
			// event received toggles both bars.
			return false;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_player_back:
				getActivity().finish();
				break;
			case R.id.btn_player_download:
				Log.i("btn_player_download", "click\tdown");
				// Nothing plays before parsing has picked a definition, so there is nothing to download.
				if (definition == null) {
					break;
				}
				// The download takes the stream that is playing, in the definition shown.
				Request down = new Request(Uri.parse(stream(definition)));
				down.setAllowedNetworkTypes(Request.NETWORK_WIFI
						| Request.NETWORK_MOBILE);
				// The file goes to the public Downloads folder under dota2baby/video and is named
				// by the title with an .m3u8 extension.
				down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "dota2baby/video/" + sokuVideo.getTitle() + ".m3u8");
				down.setTitle("下载视频");
				down.setDescription(sokuVideo.getTitle());
				// enqueue returns at once; the system download service carries out the transfer
				// outside this fragment.
				downloadManager.enqueue(down);
				Log.i("btn_player_download", "\tdownloadManager.enqueue(down)");
				break;
			case R.id.btn_player_controller_pause:
				// The icon shows the next action: play while paused, pause while playing. Pausing
				// also shows a pop-up ad.
				if (videoView.isPlaying()) {
					btnController
							.setImageResource(R.drawable.mediacontroller_play_button);
					videoView.pause();
					AppConnect.getInstance(getActivity()).showPopAd(
							getActivity());
				} else {
					btnController
							.setImageResource(R.drawable.mediacontroller_pause_button);
					videoView.start();
				}
				break;
			case R.id.btn_player_controller_definition:
				// The definitions are known only once parsing has given the video.
				if (video == null) {
					break;
				}
				// The list order HD1080, HD720, SD, plain matches the array in stream; entries may
				// be empty, and the dialog also receives the current definition.
				ArrayList<String> strings = new ArrayList<String>();
				strings.add(video.videoUriHD1080);
				strings.add(video.videoUriHD720);
				strings.add(video.videoUriSD);
				strings.add(video.videoUri);
				new VideoDefinitionDialog().newInstance(strings, definition).show(getFragmentManager(), "definition");
				break;
			}
		}

		/** Switches the stream to the definition chosen in VideoDefinitionDialog. */
		@Override
		public void onDialog(String result) {
			definition = result;
			// The old loop is removed here; buffering end on the new stream restarts it through
			// onInfo with a fresh duration.
			handler.removeCallbacks(runnable);
			videoView.setVideoURI(Uri.parse(stream(result)));
			btnDefinition.setText(definition);
		}

		/** The address of a definition, in the order of VideoDefinitionDialog.DEFINITIONS. */
		private String stream(String definition) {
			String[] uris = {video.videoUriHD1080, video.videoUriHD720, video.videoUriSD, video.videoUri};
			// The four addresses must keep the same order as DEFINITIONS, since the label's index
			// there picks the entry.
			return uris[Arrays.asList(VideoDefinitionDialog.DEFINITIONS).indexOf(definition)];
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			videoView.pause();
			// Progress is a percentage of the duration; for example, progress 50 of a 200000 ms
			// video seeks to 200000 * 50 / 100 = 100000 ms. Multiplying before dividing keeps the
			// precision.
			videoView.seekTo(videoView.getDuration() * seekBar.getProgress()
					/ 100);
			videoView.start();
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// handler and runnable are null when init finished the activity because the bean was
			// missing.
			if (handler != null && runnable != null) {
				handler.removeCallbacks(runnable);
			}
			// The bar is set full because the loop has stopped and may not have reached 100.
			seekBar.setProgress(100);
			AppConnect.getInstance(getActivity()).showPopAd(getActivity());
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		
		@Override
		public void onPause() {
			super.onPause();
			// Playback pauses while the screen is hidden; onStop later stops it fully.
			videoView.pause();
		}

		@Override
		public void onStop() {
			super.onStop();
			
			if (handler != null && runnable != null) {
				handler.removeCallbacks(runnable);
			}
			// Cancels a parse still in progress so it is not left running after the fragment
			// stops.
			if (videoTask != null && !videoTask.isCancelled()) {
				videoTask.cancel(true);
			}
			if (videoView != null) {
				videoView.stopPlayback();
			}
		}

		// Refreshes the current time and progress once a second.
		private class PlayerRunnable implements Runnable {

			@Override
			public void run() {
				// The labels update only while the controls are visible, but the loop reposts
				// itself every 1000 ms either way.
				if (view_top.isShown()) {
					current.setText(TimeUtil.secToTime(videoView
							.getCurrentPosition()));
					// For example, position 30000 ms of 120000 ms gives 30000 * 100 / 120000 = 25.
					seekBar.setProgress((int) (videoView.getCurrentPosition()
							* 100 / duration));
				}
				handler.postDelayed(this, 1000);
			}
		}
	}
}
