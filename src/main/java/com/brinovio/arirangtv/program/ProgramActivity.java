/*
 * Shows one program as three tabs (an about page, a play list and a message page) sharing one
 * content container. onCreate takes the program URL and title from the saved state or the
 * launching intent, wires the toolbar and the tab listeners, and starts a background load of the
 * program data. When that load returns, it builds the two web fragments, shows the play list
 * fragment and requests the first play list page. Later pages are requested from the scroll
 * listener when the list reaches its bottom. One ShowsParser serves every load, and its
 * hasPlayListMoreData answer decides whether another page is asked for.
 */
package com.brinovio.arirangtv.program;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.brinovio.arirangtv.BaseActivity;
import com.brinovio.arirangtv.BaseFragment;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.SharedManager;
import com.brinovio.arirangtv.common.DetailActivity;
import com.brinovio.arirangtv.common.WebViewFragment;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.parser.ShowsParser;
import com.brinovio.arirangtv.view.FontableTextView;

import java.util.ArrayList;

/**
 * 프로그램 화면 Activity
 */
public class ProgramActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "ProgramActivity";

	/**
	 * Intent extra keys, reused as keys in the saved instance state so both sources are read the
	 * same way.
	 */
	public static final String EXTRA_PROGRAM_URL =  "program_url";
    public static final String EXTRA_PROGRAM_TITLE = "program_title";

	/**
	 * Tags under which the three fragments are put into fl_content.
	 */
	private static final String FRAGMENT_TAG_ABOUT = "tag_about";
    private static final String FRAGMENT_TAG_PLAYLIST = "tag_playlist";
    private static final String FRAGMENT_TAG_MESSAGE = "tag_message";

	/**
	 * API URL handed to programParser; saved in onSaveInstanceState so a recreated screen loads
	 * the same program.
	 */
	private String mProgramApiUrl;
	private String mProgramTitle;
	private FontableTextView mAboutTab;
	private FontableTextView mPlayListTab;
	private FontableTextView mMessageTab;

	private WebViewFragment mAboutFragment;
	private ProgramPlayListFragment mPlayListFragment;
	private WebViewFragment mMessageFragment;

	/**
	 * Fragment currently shown; it stays null until the program data has loaded, and onClick
	 * ignores tab clicks until then.
	 */
	private BaseFragment mSelectedFragment;

	/**
	 * One parser for the program request and every play list page, so its page count and more-data
	 * flag carry from page to page.
	 */
	private ShowsParser mShowsParser;
	private ProgramData mProgramData;
    /**
     * All play list items loaded so far; each page is appended and the whole list is handed to the
     * fragment every time.
     */
    private ArrayList<CommonListData> mPlayListData = new ArrayList<>();

    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AbsListView.OnScrollListener mOnScrollListener;

	/**
	 * Back handler of the selected fragment; null means back goes straight to the default
	 * behaviour.
	 */
	private BaseFragment.OnBackPressedFragment mBackPressedFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program);

		// Saved state wins over the intent, and a missing title falls back to "".
		if ( savedInstanceState != null ) {
            mProgramApiUrl = savedInstanceState.getString(EXTRA_PROGRAM_URL);
            mProgramTitle = savedInstanceState.getString(EXTRA_PROGRAM_TITLE, "");
		}
		else if ( getIntent() != null ) {
            mProgramApiUrl = getIntent().getExtras().getString(EXTRA_PROGRAM_URL);
            mProgramTitle = getIntent().getExtras().getString(EXTRA_PROGRAM_TITLE, "");
		}

		mToolbar = (Toolbar) findViewById(R.id.tb_global);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		setTopbarTitle(mProgramTitle);
		setTopBarHomeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Reset before any play list request, so paging starts from the parser's initial count.
		mShowsParser = new ShowsParser();
		mShowsParser.resetPlayListPageCount();

		// Created up front so the program load can add it, and so it can receive the listeners
		// built below.
		mPlayListFragment = ProgramPlayListFragment.newInstance();

		mAboutTab = (FontableTextView) findViewById(R.id.tv_about);
		mPlayListTab = (FontableTextView) findViewById(R.id.tv_playList);
		mMessageTab = (FontableTextView) findViewById(R.id.tv_message);

		mAboutTab.setOnClickListener(this);
		mPlayListTab.setOnClickListener(this);
		mMessageTab.setOnClickListener(this);

        // Opens DetailActivity as a video for the tapped item's detail URL.
        mOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonListData commonListData = (CommonListData) parent.getItemAtPosition(position);
                Intent intent = new Intent(ProgramActivity.this, DetailActivity.class);
                intent.putExtra("detail_url", commonListData.detailUrl);
                intent.putExtra("detail_type", DetailActivity.TYPE_VIDEO);
                startActivity(intent);
            }
        };

        // When scrolling stops and the list cannot move further down, the next page is requested
        // if the parser reports more data. This listener is handed to the fragment only after
        // mProgramData is set.
        mOnScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if ( scrollState == SCROLL_STATE_IDLE ) {
                    if ( !view.canScrollVertically(1) ) {
                        if ( mShowsParser.hasPlayListMoreData() ) {
                            getProgramPlayList(mProgramData.playListUrl);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };

		// Until this returns, the loading overlay stays visible and the tabs do nothing.
		getProgramData(mProgramApiUrl);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the URL and title are kept; the program data and pages are fetched again after
		// recreation.
		outState.putString(EXTRA_PROGRAM_URL, mProgramApiUrl);
        outState.putString(EXTRA_PROGRAM_TITLE, mProgramTitle);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The toolbar home item closes the screen, the same as the top bar's home click.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

    /**
     * 프로그램 데이터 요청
     */
    private void getProgramData(String url) {
        // Parsing runs off the main thread, and onPostExecute applies the result on the main
        // thread.
        AsyncTask<String, Void, ProgramData> programDataAsyncTask = new AsyncTask<String, Void, ProgramData>() {

            @Override
            protected ProgramData doInBackground(String... params) {
                return mShowsParser.programParser(params[0]);
            }

            @Override
            protected void onPostExecute(ProgramData programData) {
                // A screen destroyed meanwhile (left or rotated) has a new one that loads its own data.
                if (getSupportFragmentManager().isDestroyed()) {
                    return;
                }
                // The parsed name replaces the title given by the caller.
                mProgramData = programData;
                mProgramTitle = mProgramData.name;
                setTopbarTitle(mProgramTitle);

                // Each web fragment gets its page URL along with the whole program data.
                mAboutFragment = WebViewFragment.newInstance(mProgramData.aboutUrl, mProgramData);
                mMessageFragment = WebViewFragment.newInstance(mProgramData.messageUrl, mProgramData);

				// All three fragments share one container and only the play list is shown. Tab
				// clicks then hide and show them rather than replacing them, so each tab keeps its
				// state. The replace drops the fragments a recreated screen got back from its saved
				// state, and the commit may come after the state was saved.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fl_content, mAboutFragment, FRAGMENT_TAG_ABOUT)
						.add(R.id.fl_content, mMessageFragment, FRAGMENT_TAG_MESSAGE)
						.add(R.id.fl_content, mPlayListFragment, FRAGMENT_TAG_PLAYLIST)
						.hide(mAboutFragment).hide(mMessageFragment).show(mPlayListFragment)
						.commitAllowingStateLoss();
				// Kept in step with the fragment just shown, so the first tab click hides the
				// right one.
				mSelectedFragment = mPlayListFragment;
                mPlayListTab.setBackgroundResource(R.color.main_color_red);

                // Requests the first page. The listeners set next are in place before its result
                // arrives, because onPostExecute runs later on the same main thread.
                getProgramPlayList(mProgramData.playListUrl);
                mPlayListFragment.setOnListItemClickListener(mOnItemClickListener);
                mPlayListFragment.setOnScrollListener(mOnScrollListener);

                // Hides the loading overlay only once the fragments are in place.
                findViewById(R.id.fl_loading).setVisibility(View.GONE);
            }
        };
        programDataAsyncTask.execute(url);
    }

    /**
     * 플레이 리스트 데이터 요청
     */
    private void getProgramPlayList(String url) {
        // Loads one play list page in the background and appends it on the main thread.
        AsyncTask<String, Void, ArrayList<CommonListData>> listAsyncTask = new AsyncTask<String, Void, ArrayList<CommonListData>>() {

            @Override
            protected ArrayList<CommonListData> doInBackground(String... params) {
                return mShowsParser.programPlayListParser(params[0]);
            }

            @Override
            protected void onPostExecute(ArrayList<CommonListData> commonListDatas) {
                // Appends instead of replacing; for example, a 10-item page followed by another
                // gives the fragment all 20 items.
                mPlayListData.addAll(commonListDatas);

                // Header data and the full list are pushed again on every page.
                mPlayListFragment.setProgramData(mProgramData, ((SharedManager) getApplicationContext()).getImageLoader());
                mPlayListFragment.setListData(mPlayListData);

                // The last page switches the footer to the logo; otherwise the loading indicator
                // stays, hinting that scrolling will load more.
                if ( !mShowsParser.hasPlayListMoreData() ) {
                    mPlayListFragment.setFooterLogo();
                }
                else {
                    mPlayListFragment.setFooterLoading();
                }

            }
        };
        listAsyncTask.execute(url);
    }

	@Override
	public void onClick(View view) {
		// The tabs' fragments exist only once the program data has loaded.
		if (mSelectedFragment == null) {
			return;
		}
		// Each tab turns its own background red and the others navy, then hides the current
		// fragment and shows its own. Re-clicking the current tab hides and shows the same
		// fragment.
		switch (view.getId()) {
			case R.id.tv_about:
				mAboutTab.setBackgroundResource(R.color.main_color_red);
				mPlayListTab.setBackgroundResource(R.color.main_color_nevy);
				mMessageTab.setBackgroundResource(R.color.main_color_nevy);
				getSupportFragmentManager().beginTransaction().hide(mSelectedFragment).show(mAboutFragment).commit();
				mSelectedFragment = mAboutFragment;
				break;
			case R.id.tv_playList:
				mAboutTab.setBackgroundResource(R.color.main_color_nevy);
				mPlayListTab.setBackgroundResource(R.color.main_color_red);
				mMessageTab.setBackgroundResource(R.color.main_color_nevy);
				getSupportFragmentManager().beginTransaction().hide(mSelectedFragment).show(mPlayListFragment).commit();
				mSelectedFragment = mPlayListFragment;
				break;
			case R.id.tv_message:
				mAboutTab.setBackgroundResource(R.color.main_color_nevy);
				mPlayListTab.setBackgroundResource(R.color.main_color_nevy);
				mMessageTab.setBackgroundResource(R.color.main_color_red);
				getSupportFragmentManager().beginTransaction().hide(mSelectedFragment).show(mMessageFragment).commit();
				mSelectedFragment = mMessageFragment;
				break;
		}
		// The back handler follows the tab just chosen.
		mBackPressedFragment = mSelectedFragment.getBackPress();
	}

	@Override
	public void onBackPressed() {

		// With a handler, the default back runs only if OnBack returns true, so the fragment can
		// consume the press by returning false.
		if (mBackPressedFragment != null){
			if (mBackPressedFragment.OnBack()){
				super.onBackPressed();
			}
		}
		else{
			super.onBackPressed();
		}
	}
}
