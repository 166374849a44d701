/*
 * Voice bubble that uses a fresh MediaPlayer for each play. A click creates the player and
 * prepares the url asynchronously, and onPrepared starts the sound and the wave animation.
 * Completion, error or a second click all go through release, which frees the player and resets
 * the spinner and animation. The player field doubles as the playing flag, so clicks toggle
 * between start and stop. Each transition notifies the optional BubbleListener.
 */
package belrevex.community.audioplay.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belrevex.divinecomedysns.R;

/**
 * 语音气泡(audio_bubble)：点击播放setAudioUrl的语音(准备时转圈，播放时声波闪动)，再点击停止；
 * 开始、停止、播放完和失败通知BubbleListener
 */
public class PlayBubble extends LinearLayout implements View.OnClickListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private String audioUrl;
	private int bubbleId;
	private BubbleListener listener;
	private MediaPlayer player;
	private ImageView wave, error;
	private ProgressBar preparing;

	public PlayBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.audio_bubble, this, true);
		wave = (ImageView) findViewById(R.id.img_bubble_wave);
		error = (ImageView) findViewById(R.id.img_audio_error);
		preparing = (ProgressBar) findViewById(R.id.progressbar_audio_prepareing);
		setOnClickListener(this);
	}

	/** id区分各个气泡(同一时间只放一个)：帖子的是1111，回帖的是行号 */
	public void setAudioUrl(String url, int id) {
		audioUrl = url;
		bubbleId = id;
	}

	/** setAudioUrl给的id(布局里的id照旧用来查找) */
	@Override
	public int getId() {
		// Overrides View.getId, so every getId call on this bubble gets bubbleId; it is 0 until
		// setAudioUrl runs.
		return bubbleId;
	}

	public void setBubbleListener(BubbleListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		// A non-null player means preparing or playing, so this click stops rather than starting a
		// second player.
		if (player != null) {
			stopPlay();
			return;
		}
		error.setVisibility(View.GONE);
		preparing.setVisibility(View.VISIBLE);
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(audioUrl);
			// prepareAsync returns at once; onPrepared or onError arrives later through the
			// listeners set above.
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A bad data source takes the same route as a playback error: release, error icon,
			// playFail, and playStart is never sent.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		// Sent once preparation has begun, before any sound plays.
		if (listener != null) {
			listener.playStart(this);
		}
	}

	public void stopPlay() {
		if (player != null) {
			release();
			if (listener != null) {
				listener.playStoped(this);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		preparing.setVisibility(View.GONE);
		mp.start();
		wave.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bubble_anim));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		if (listener != null) {
			listener.playCompletion(this);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		error.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.playFail(this);
		}
		// Returning true marks the error handled, so MediaPlayer does not go on to call
		// onCompletion as well.
		return true;
	}

	/**
	 * Expects player to be non-null: stopPlay checks it, and the other callers run only while a
	 * player exists.
	 */
	private void release() {
		player.release();
		player = null;
		preparing.setVisibility(View.GONE);
		wave.clearAnimation();
	}
}
