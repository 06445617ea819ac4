/*
 * Builds its controls once from a layout and forwards the play/pause, close and seek bar actions
 * to a MediaPlayerControl set by the host, which must also supply an anchor before show() does
 * anything. Showing means adding itself to the anchor. Two runnables posted on this view keep
 * time: one refreshes progress every second while attached, the other removes the view after
 * SHOW_TIMEOUT, and each show() restarts both. The seek bar works on a 0 to 1000 scale.
 */
package com.brinovio.arirangtv.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinovio.arirangtv.R;

import java.util.Locale;

/**
 * Playback controller laid over the anchor view: title, network, play/pause, a seek bar with the
 * played and total time, and close. show() hides it again after a few seconds.
 */
public class BrinovioVideoControllerView extends FrameLayout {

	public interface MediaPlayerControl {
		void start();
		void pause();
		int getDuration();
		int getCurrentPosition();
		void seekTo(int pos);
		boolean isPlaying();
		int getBufferPercentage();
		boolean canPause();
		boolean canSeeking();
		void close();
		void viewHide();
		CharSequence getVodTitle();
	}

	/**
	 * Milliseconds before an untouched controller hides itself.
	 */
	private static final int SHOW_TIMEOUT = 3000;

	private MediaPlayerControl mPlayer;
	private ViewGroup mAnchor;
	private TextView mTitle;
	private TextView mNetwork;
	private TextView mCurrentTime;
	private TextView mTotalTime;
	private Button mPlayPause;
	private SeekBar mProgress;

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/**
	 * Reposts itself each second only while the view is attached, so it stops on its own once
	 * hidden.
	 */
	private final Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (isShowing()) {
				postDelayed(this, 1000);
			}
		}
	};

	public BrinovioVideoControllerView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.video_controller, this, true);
		mTitle = (TextView) findViewById(R.id.tv_vod_title);
		mNetwork = (TextView) findViewById(R.id.tv_network);
		mCurrentTime = (TextView) findViewById(R.id.tv_time_current);
		mTotalTime = (TextView) findViewById(R.id.tv_time_total);
		mPlayPause = (Button) findViewById(R.id.bt_play_pause);
		mProgress = (SeekBar) findViewById(R.id.sb_progress);

		mPlayPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A playing player is paused only if it allows pausing; otherwise the tap just
				// refreshes the label and restarts the hide timer.
				if (mPlayer.isPlaying()) {
					if (mPlayer.canPause()) {
						mPlayer.pause();
					}
				} else {
					mPlayer.start();
				}
				updatePlayPause();
				show();
			}
		});
		findViewById(R.id.bt_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayer.close();
			}
		});
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser excludes the setProgress calls in updateProgress, so refreshing the bar
				// never seeks.
				if (fromUser && mPlayer.canSeeking()) {
					// Maps the 0 to 1000 bar to milliseconds in long arithmetic: with a 90000 ms
					// duration, progress 250 seeks to 22500. The long cast keeps duration times
					// progress from overflowing int.
					mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000L));
					updateProgress();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Holding the thumb cancels the hide timer; releasing it calls show(), which
				// starts the timer again.
				removeCallbacks(mHideRunnable);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				show();
			}
		});
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
	}

	public void setAnchorView(ViewGroup view) {
		mAnchor = view;
	}

	public void setWifiNetwork(boolean isWifi) {
		mNetwork.setText(isWifi ? "Wi-Fi" : "Mobile data");
	}

	public boolean isShowing() {
		// Being attached to any parent counts as showing.
		return getParent() != null;
	}

	/**
	 * Shows the controller at the bottom of the anchor, and hides it after SHOW_TIMEOUT.
	 */
	public void show() {
		if (mAnchor == null || mPlayer == null) {
			return;
		}
		if (!isShowing()) {
			mAnchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		mTitle.setText(mPlayer.getVodTitle());
		mProgress.setEnabled(mPlayer.canSeeking());
		updatePlayPause();
		// Removing before posting keeps a single copy of each runnable queued, however often
		// show() runs.
		removeCallbacks(mProgressRunnable);
		post(mProgressRunnable);
		removeCallbacks(mHideRunnable);
		postDelayed(mHideRunnable, SHOW_TIMEOUT);
	}

	public void hide() {
		removeCallbacks(mProgressRunnable);
		removeCallbacks(mHideRunnable);
		if (isShowing()) {
			mAnchor.removeView(this);
		}
		// The player is told even when the view was not attached.
		mPlayer.viewHide();
	}

	private void updatePlayPause() {
		mPlayPause.setText(mPlayer.isPlaying() ? "Pause" : "Play");
	}

	private void updateProgress() {
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (duration > 0) {
			// Position in thousandths of the duration, e.g. 30000 of 120000 ms gives 250; skipped
			// while the duration is 0 or negative, which would otherwise divide by zero.
			mProgress.setProgress((int) (1000L * position / duration));
		}
		// Buffer percent times 10 puts it on the same 0 to 1000 scale.
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
		mCurrentTime.setText(formatTime(position));
		mTotalTime.setText(formatTime(duration));
	}

	private static String formatTime(int millis) {
		// Negative times show as 00:00, and minutes are not wrapped at 60, so 3725000 ms prints
		// 62:05.
		int seconds = Math.max(millis, 0) / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
