// Stand-in for Vitamio's VideoView: a frame around android.widget.VideoView that it hands on to.
// Like Vitamio's, it starts playing once prepared, and then reports MEDIA_INFO_BUFFERING_END.
// The Vitamio listeners get a null MediaPlayer.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends FrameLayout {

	private final android.widget.VideoView video;
	private MediaPlayer.OnInfoListener onInfoListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		video = new android.widget.VideoView(context);
		addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		video.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				video.start();
				if (onInfoListener != null)
					onInfoListener.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
			}
		});
	}

	/** The platform view scales the video itself; a new layout is only laid out again. */
	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}

	public void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
		onInfoListener = listener;
		video.setOnInfoListener(listener == null ? null : new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return listener.onInfo(null, what, extra);
			}
		});
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
		video.setOnCompletionListener(listener == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				listener.onCompletion(null);
			}
		});
	}

	public void setVideoURI(Uri uri) {
		video.setVideoURI(uri);
	}

	public long getDuration() {
		return video.getDuration();
	}

	public long getCurrentPosition() {
		return video.getCurrentPosition();
	}

	public boolean isPlaying() {
		return video.isPlaying();
	}

	public void start() {
		video.start();
	}

	public void pause() {
		video.pause();
	}

	public void seekTo(long msec) {
		video.seekTo((int) msec);
	}

	public void stopPlayback() {
		video.stopPlayback();
	}
}
