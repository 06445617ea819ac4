/*
 * Reads the type and URL from the intent, sets up the toolbar, views and click handlers, then
 * parses the detail off the main thread with the parser chosen by type. The parsed item lands in
 * mDetail, which play, save and share check first, so taps made before loading finishes do
 * nothing. Playback swaps the image for the VideoView and drives the controller view through the
 * MediaPlayerControl methods at the end, which pass straight to the VideoView; close swaps the
 * image back.
 */
package com.brinovio.arirangtv.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.toolbox.NetworkImageView;
import com.brinovio.arirangtv.BaseActivity;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.SharedManager;
import com.brinovio.arirangtv.data.CommonDetailData;
import com.brinovio.arirangtv.db.DBMgr;
import com.brinovio.arirangtv.parser.NewsParser;
import com.brinovio.arirangtv.parser.ShowsParser;
import com.brinovio.arirangtv.util.BrinovioUtil;
import com.brinovio.arirangtv.util.Setting;
import com.brinovio.arirangtv.view.BrinovioVideoControllerView;

/**
 * Detail of one news item (detail_type 1) or video (detail_type 2) loaded from detail_url: title,
 * date, image and page, with play, save and share.
 */
public class DetailActivity extends BaseActivity implements BrinovioVideoControllerView.MediaPlayerControl {
	/**
	 * Intent extra keys a caller sets; a missing type falls back to TYPE_NEWS.
	 */
	public static final String EXTRA_DETAIL_TYPE = "detail_type";
	public static final String EXTRA_DETAIL_URL = "detail_url";
	public static final int TYPE_NEWS = 1;
	public static final int TYPE_VIDEO = 2;

	private int mType;
	private CommonDetailData mDetail;
	private VideoView mVideoView;
	private NetworkImageView mImage;
	private ImageView mSaveIcon;
	private BrinovioVideoControllerView mVideoControllerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		// Any value other than TYPE_NEWS takes the shows path below and gets the shows title.
		mType = getIntent().getIntExtra(EXTRA_DETAIL_TYPE, TYPE_NEWS);
		String url = getIntent().getStringExtra(EXTRA_DETAIL_URL);

		mToolbar = (Toolbar) findViewById(R.id.tb_global);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		setTopbarTitle(getString(mType == TYPE_NEWS ? R.string.menu_news : R.string.menu_shows));
		setTopBarHomeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mVideoView = (VideoView) findViewById(R.id.vv_detail);
		mImage = (NetworkImageView) findViewById(R.id.iv_detail_image);
		mSaveIcon = (ImageView) findViewById(R.id.iv_detail_save);
		// The controller calls back into this activity for playback and attaches itself to the
		// video frame when shown.
		mVideoControllerView = new BrinovioVideoControllerView(this);
		mVideoControllerView.setMediaPlayer(this);
		mVideoControllerView.setAnchorView((FrameLayout) findViewById(R.id.fl_detail_video));
		((WebView) findViewById(R.id.wv_detail)).setWebViewClient(new WebViewClient());

		findViewById(R.id.bt_detail_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPlay();
			}
		});
		mSaveIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSaved();
			}
		});
		findViewById(R.id.bt_detail_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		// Returning false leaves the touch to the VideoView; the touch only brings the controller
		// back.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mVideoControllerView.show();
				return false;
			}
		});

		new AsyncTask<String, Void, CommonDetailData>() {
			@Override
			protected CommonDetailData doInBackground(String... params) {
				// Runs off the main thread; TYPE_NEWS uses NewsParser and every other type uses
				// ShowsParser.
				return (mType == TYPE_NEWS) ? new NewsParser().detailParser(params[0])
						: new ShowsParser().detailParser(params[0]);
			}

			@Override
			protected void onPostExecute(CommonDetailData detail) {
				mDetail = detail;
				// The type is copied onto the item because the saved-item lookups use it together
				// with the key.
				mDetail.type = mType;
				showDetail();
			}
		}.execute(url);
	}

	private void showDetail() {
		findViewById(R.id.pb_loading).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_detail_title)).setText(mDetail.title);
		((TextView) findViewById(R.id.tv_detail_date)).setText(mDetail.date);
		mImage.setImageUrl(mDetail.thumbnail, ((SharedManager) getApplicationContext()).getImageLoader());
		// Without a page address the web view is left empty.
		if (mDetail.webViewUrl != null) {
			((WebView) findViewById(R.id.wv_detail)).loadUrl(mDetail.webViewUrl);
		}
		updateSavedIcon();
	}

	private void updateSavedIcon() {
		// The icon is read from the database each time, so it follows the stored state rather than
		// a local flag.
		mSaveIcon.setImageResource(DBMgr.INSTANCE.isSavedItem(mDetail.type, mDetail.key)
				? R.drawable.icon_saved_on : R.drawable.icon_saved);
	}

	private void toggleSaved() {
		if (mDetail == null) {
			return;
		}
		// Toggles by the stored state: a saved item is deleted by type and key, an unsaved one is
		// stored whole, and the icon is redrawn afterwards.
		if (DBMgr.INSTANCE.isSavedItem(mDetail.type, mDetail.key)) {
			DBMgr.INSTANCE.deleteSavedItem(mDetail.type, mDetail.key);
		} else {
			DBMgr.INSTANCE.addSavedItem(mDetail);
		}
		updateSavedIcon();
	}

	private void share() {
		if (mDetail == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mDetail.title);
		// The text carries the share address; the subject and the chooser title are both the item
		// title.
		intent.putExtra(Intent.EXTRA_TEXT, mDetail.shareUrl);
		startActivity(Intent.createChooser(intent, mDetail.title));
	}

	/**
	 * Wi-Fi plays at once. On mobile data, Wi-Fi only offers the Wi-Fi settings instead, otherwise
	 * the user is asked first. Without a network the error is shown.
	 */
	private void checkPlay() {
		// Nothing to play until the detail has loaded and carries a video address.
		if (mDetail == null || mDetail.videoUrl == null) {
			return;
		}
		// Wi-Fi is checked first, so a device with both Wi-Fi and mobile data plays without
		// asking.
		if (BrinovioUtil.isWifiConnected(this)) {
			videoStart();
		} else if (BrinovioUtil.isDataConnected(this)) {
			if (Setting.INSTANCE.isWifiOnly()) {
				BrinovioUtil.showWifiOnlyDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// Only the positive button opens the Wi-Fi settings; either button
							// dismisses the dialog.
							startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						}
						dialog.dismiss();
					}
				});
			} else {
				BrinovioUtil.showMobileDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// Playback starts only on the positive button.
							videoStart();
						}
						dialog.dismiss();
					}
				});
			}
		} else {
			BrinovioUtil.showNetworkErrDialog(this);
		}
	}

	/**
	 * Hides the thumbnail so the VideoView takes its place, starts the stream and labels the
	 * controller with the current network.
	 */
	private void videoStart() {
		mImage.setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.setVideoURI(Uri.parse(mDetail.videoUrl));
		mVideoView.start();
		// The network is checked again here because this can run from the mobile data dialog as
		// well as on Wi-Fi.
		mVideoControllerView.setWifiNetwork(BrinovioUtil.isWifiConnected(this));
		mVideoControllerView.show();
	}

	@Override
	protected void onPause() {
		// Playback is stopped, not paused, whenever the activity leaves the foreground.
		mVideoView.stopPlayback();
		super.onPause();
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

	/**
	 * Pausing and seeking are always offered; the controller enables its seek bar from canSeeking.
	 */
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeeking() {
		return true;
	}

	@Override
	public void close() {
		// Undoes videoStart: stops playback, puts the image back and removes the controller.
		mVideoView.stopPlayback();
		mVideoView.setVisibility(View.GONE);
		mImage.setVisibility(View.VISIBLE);
		mVideoControllerView.hide();
	}

	/**
	 * Nothing to do here when the controller hides itself.
	 */
	@Override
	public void viewHide() {
	}

	@Override
	public CharSequence getVodTitle() {
		// Shown as the controller's title each time it is shown.
		return mDetail.title;
	}
}
