/*
 * Runs a background MediaPlayer that plays a list of sounds sent through start intents. Each start
 * intent carries a playlist key, a JSON list of Sound objects and a position, and the list is
 * parsed with Gson only when the key differs from the last one stored. While paused, a start
 * command resets the player and prepares the chosen URL asynchronously, and onPrepared starts
 * playback; while playing, a start command pauses instead. When a track completes, the service
 * advances the position, broadcasts the new index and plays the next track until the list runs
 * out.
 */
package my.cyh.dota2baby.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import my.cyh.dota2baby.common.App;
import my.cyh.dota2baby.po.Sound;

/**
 * 后台播放音乐
 */
public class PlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private MediaPlayer mediaPlayer;

    /**
     * Action of the broadcast sent on each automatic advance, with the new index in the "current"
     * extra.
     */
    public static final String UPDATE_ACTION = "com.wwj.action.UPDATE_ACTION";
    private List<Sound> sounds;
    /**
     * Starts empty, so the first intent whose key is not empty always triggers a parse.
     */
    private String playlist = "";
    /**
     * Stays true until onPrepared actually starts playback, and decides whether the next start
     * command plays or pauses.
     */
    private boolean isPause = true;
    private int position = 0;
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("PlayerService", "service created");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("PlayerService", "service onStartCommand");
        // A sticky service restarted after its process was killed gets a null intent: nothing to play.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        String _playlist = intent.getStringExtra("playlist");
        // A repeated key keeps the already parsed list, so only the position is taken from this
        // intent.
        if (playlist.equals(_playlist))
            Log.i("PlayerService", "列表无更新");
        else {
            String _sounds = intent.getStringExtra("sounds");
            // An empty sounds extra returns early, leaving the old list, the key and the playback
            // state untouched.
            if (TextUtils.isEmpty(_sounds))
                return super.onStartCommand(intent, flags, startId);
            sounds = App.gson.fromJson(_sounds, new TypeToken<List<Sound>>() {
            }.getType());
            // The key is stored only after parsing, so a later intent with the same key skips the
            // JSON.
            playlist = _playlist;
            Log.i("PlayerService", _sounds);
            Log.i("PlayerService", playlist);
        }

        // Defaults to -1 when the intent has no position extra.
        position = intent.getIntExtra("position", -1);
        Log.i("PlayerService", "" + position);
        // A start command toggles the player; while playing, it pauses rather than switching to
        // the new position.
        if (isPause)
            play();
        else
            pause();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 播放
     */
    private void play() {
        try {
            // MediaPlayer accepts setDataSource only in its idle state, so a player that has
            // already played must be reset first.
            mediaPlayer.reset();// 把各项参数恢复到初始状态
            mediaPlayer.setDataSource(sounds.get(position).getUrl());
            // Returns at once; start happens later in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停
     */
    private void pause() {
        // Only a player that is really playing is paused; otherwise isPause keeps its value.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    /**
     * 异步装载媒体资源完成后开始播放
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
    	mediaPlayer.start();// 开始播放
        isPause = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        position++;
        // With 3 sounds, finishing index 1 gives position 2, which is <= 2, so 2 is broadcast and
        // played; finishing index 2 gives 3 and only sets isPause.
        if (position <= sounds.size() - 1) {
            // 发送广播给应用程序构成播放列表的当前播放位置
            Intent sendIntent = new Intent(UPDATE_ACTION);
            sendIntent.putExtra("current", position);
            sendBroadcast(sendIntent);
            play();
        } else {
            isPause = true;
        }
    }
}
