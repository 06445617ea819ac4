/*
 * Plays a live stream full-screen in a VideoView, and acts as the player that
 * BrinovioVideoControllerView drives by forwarding its calls to the view. Before playback,
 * checkPlay starts at once on Wi-Fi, asks in a dialog on mobile data, and otherwise shows an error
 * that closes the screen. A receiver registered in onCreate and unregistered in onDestroy pauses
 * playback when a headset is unplugged. It also rechecks the network when Wi-Fi drops during
 * playback. onPause stops playback and sets mStopped, so that onResume runs checkPlay again.
 */
package com.brinovio.arirangtv.onair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.brinovio.arirangtv.BaseActivity;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.util.BrinovioUtil;
import com.brinovio.arirangtv.util.Logger;
import com.brinovio.arirangtv.util.Setting;
import com.brinovio.arirangtv.view.BrinovioVideoControllerView;

public class OnAirActivity extends BaseActivity implements BrinovioVideoControllerView.MediaPlayerControl
		,MediaPlayer.OnPreparedListener{

	private static final String TAG = "OnAirActivity";

	private VideoView mVideoView;
	private BrinovioVideoControllerView videoControllerView;
	private BroadcastReceiver mReceiver;
	private ProgressBar mLoading;
	/**
	 * Flags from BrinovioUtil that hide the system bars; onCreate and viewHide both apply them.
	 */
	private int mHideUiOptions = 0;
	private boolean mStopped = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Before Jelly Bean, the window fullscreen flag is set in addition to the system UI flags
		// below.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		mHideUiOptions = BrinovioUtil.getSystemViewUIFlag();
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(mHideUiOptions);
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// When none of the hide flags remain in the visibility, the bars have come back,
				// so the controller is shown along with them.
				if((mHideUiOptions & visibility) == 0 ){
					videoControllerView.show();
				}
			}
		});

		setContentView(R.layout.activity_on_air);
		initReceiver();

		mLoading = (ProgressBar)  findViewById(R.id.pb_loading);
		videoControllerView = new BrinovioVideoControllerView(this);
		mVideoView = (VideoView) findViewById(R.id.vv_onair);

		// This anonymous listener, not the activity's own empty onPrepared, is the one installed
		// on the view.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mLoading.setVisibility(View.GONE);
			}
		});
		
		// The controller is wired to this activity and anchored before checkPlay, so it is ready
		// once playback begins.
		videoControllerView.setMediaPlayer(this);
		videoControllerView.setAnchorView((FrameLayout) findViewById(R.id.fl_video_container));
		checkPlay();
		// The controller is told the Wi-Fi state only once, here at creation.
		videoControllerView.setWifiNetwork(BrinovioUtil.isWifiConnected(this));
	}

	private void initReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null) {
					return;
				}
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
					Logger.debug(TAG,"ACTION_HEADSET_PLUG");
					// A state of 0 means unplugged; -1 is the default when the extra is missing,
					// and in that case nothing happens.
					int state = intent.getExtras().getInt("state", -1);
					if (state != -1) {
						if (state == 0 && isPlaying()) {
							pause();
						}
					}
				} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					Logger.debug(TAG, "CONNECTIVITY_ACTION");
					ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// While the flag is unset, a Wi-Fi connection that is up or coming up only
					// sets it to true, and the drop check below is skipped.
					if (!Setting.INSTANCE.isMobileDialog() && wifiInfo.isConnectedOrConnecting()) {
						Setting.INSTANCE.setMobileDialog(true);
					} else {
						// 재생 중 와이파이가 끊기면 재생을 멈추고 네트워크를 다시 확인
						if (isPlaying() && wifiInfo.getState() == NetworkInfo.State.DISCONNECTED) {
							mVideoView.stopPlayback();
							checkPlay();
						}
					}
				}
			}
		};
		// The receiver stays registered for the activity's whole lifetime and is released in
		// onDestroy.
		registerReceiver(mReceiver, intentFilter);
	}
	
	private void videoStart(){
		// VideoView remembers a start requested before the stream is prepared, and begins playback
		// once it is ready.
		mVideoView.setVideoURI(Uri.parse(BrinovioAPI.INSTANCE.getOnAirUrl()));
		mVideoView.requestLayout();
		mVideoView.start();
	}
	
	public void checkPlay(){
		if (BrinovioUtil.isWifiConnected(this)) {
			videoStart();
		} else if (BrinovioUtil.isDataConnected(this)) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Any button other than the positive one closes the screen.
					if(which == DialogInterface.BUTTON_POSITIVE){
						videoStart();
					}else{
						dialog.cancel();
						finish();
					}
				}
			};
			BrinovioUtil.showMobileDialog(this, listener);
		}else{
			// With neither Wi-Fi nor mobile data, the dialog's button dismisses it and closes the
			// activity.
			BrinovioUtil.showNetworkErrDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		if(mVideoView!=null){
			// stopPlayback releases the stream, so resuming has to set the URI again, which
			// checkPlay does through videoStart.
			mVideoView.stopPlayback();
			mStopped = true;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Playback stopped in onPause starts again, under the same network checks as at the start.
		if (mStopped) {
			mStopped = false;
			checkPlay();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		videoControllerView.show();
		// Returns false, so the touch is not consumed, after showing the controller on any touch.
		return false;
	}

	@Override
	public void start() {
		mVideoView.start();
	}

	@Override
	public void pause() {
		mVideoView.pause();
	}

	@Override
	public int getDuration() {
		return mVideoView.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return mVideoView.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		mVideoView.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return mVideoView.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return mVideoView.getBufferPercentage();
	}

	@Override
	public boolean canPause() {
		return true;
	}

	/**
	 * For this live stream, the controller is told that pausing is allowed but seeking is not.
	 */
	@Override
	public boolean canSeeking() {
		return false;
	}


    @Override
    public void close() {
		// Playback is stopped before finish, so the stream is released when the controller closes
		// the screen.
		mVideoView.stopPlayback();
        finish();
    }

	@Override
	public void viewHide() {
		// Reapplies the same hiding as onCreate, including the pre-Jelly Bean window flag.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(mHideUiOptions);
	}

	@Override
	public CharSequence getVodTitle() {

		SpannableString content = SpannableString.valueOf("ON-AIR");
		// The fixed title ON-AIR is coloured over its whole length, from 0 to content.length().
		content.setSpan(new ForegroundColorSpan(Color.parseColor("#ed174f")), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return content;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}
	
}
