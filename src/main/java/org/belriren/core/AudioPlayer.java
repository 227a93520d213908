/*
 * Plays one MIDI file at a fixed path through a single MediaPlayer, reports each playback change
 * to a listener as a number, and keeps a SeekBar in step from the main thread. mplay releases any
 * earlier player and prepares a new one synchronously. mstop, and the end of the file when repeat
 * is off, release it; mpause switches between pausing and resuming. A non-null mMediaPlayer is the
 * playing state and release clears it, the pause flag and the pending bar update together.
 * setSeekBar, and a listener for reporting calls, must be set before mplay, since update and tell
 * use them without null checks.
 */
package org.belriren.core;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import java.io.IOException;

// Plays the MIDI file the engine writes to <folder>/play.mid. Paused playback still counts as playing.
public class AudioPlayer {

	public interface OnPlaybackChangedListener {
		// result: 0 stopped or ended, 1 started, 2 paused, 3 resumed
		void onPlaybackChanged(int result);
	}

	private final String mPath;
	/**
	 * Bound to the main looper, so update touches the SeekBar on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * One shared Runnable, so removeCallbacks can cancel the update that is already posted.
	 */
	private final Runnable mUpdate = this::update;
	private MediaPlayer mMediaPlayer;
	private SeekBar mSeekBar;
	private OnPlaybackChangedListener mListener;
	private boolean mPausing;
	private boolean mRepeat;

	public AudioPlayer(Activity activity, String folder) {
		mPath = folder + "/play.mid";
	}

	public void setOnPlaybackChangedListener(OnPlaybackChangedListener listener) {
		mListener = listener;
	}

	public void setSeekBar(SeekBar seekBar) {
		mSeekBar = seekBar;
	}

	public void setShouldRepeat(boolean repeat) {
		mRepeat = repeat;
	}

	public boolean isPlaying() {
		return mMediaPlayer != null;
	}

	public boolean isPausing() {
		return mPausing;
	}

	public void mplay() {
		// Stops any previous player and its bar loop before a new one is built.
		release();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(mPath);
			player.prepare();
		} catch (IOException e) {
			// An unreadable or missing file releases the half-built player and reports 0, so a
			// failed start looks like a stop.
			player.release();
			tell(0, true);
			return;
		}
		player.setOnCompletionListener(this::onEnd);
		player.start();
		// Stored only after start, so isPlaying stays false when prepare fails.
		mMediaPlayer = player;
		tell(1, true);
		update();
	}

	public void mstop(boolean tell) {
		release();
		tell(0, tell);
	}

	// Pauses, or resumes when pausing.
	public void mpause(boolean tell) {
		if (mMediaPlayer == null)
			return;
		mPausing = !mPausing;
		if (mPausing) {
			mMediaPlayer.pause();
			mHandler.removeCallbacks(mUpdate);
		} else {
			mMediaPlayer.start();
			update();
		}
		tell(mPausing ? 2 : 3, tell);
	}

	public void seekToPosition(int position) {
		if (mMediaPlayer != null)
			mMediaPlayer.seekTo(position);
	}

	public int getPosition() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
	}

	/**
	 * With repeat on, playback loops from the start and the listener is not told.
	 */
	private void onEnd(MediaPlayer player) {
		if (mRepeat) {
			player.seekTo(0);
			player.start();
		} else {
			mstop(true);
		}
	}

	// Bar in tenths of a second, every 100 ms while playing and not pausing.
	private void update() {
		// For a 95,300 ms file at 12,340 ms, the bar gets max 953 and progress 123.
		mSeekBar.setMax(mMediaPlayer.getDuration() / 100);
		mSeekBar.setProgress(mMediaPlayer.getCurrentPosition() / 100);
		mHandler.postDelayed(mUpdate, 100);
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPausing = false;
		mHandler.removeCallbacks(mUpdate);
	}

	private void tell(int result, boolean tell) {
		if (tell)
			mListener.onPlaybackChanged(result);
	}
}
