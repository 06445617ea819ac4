/*
 * Runs one text query against two result sets, news and video, and shows each in its own tab as a
 * list of two-item rows. Starting a search installs a fresh SearchParser, clears the flat result
 * lists and starts one background fetch per tab. Each fetch appends its page to a flat list, which
 * is then regrouped into pairs for that tab's adapter. Later pages load when a list comes to rest
 * at its bottom and the parser reports more data. A fetch that finishes after a newer query has
 * replaced the parser is discarded, so the flat lists hold only results of the current query.
 */
package com.brinovio.arirangtv.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.arirangtv.BaseActivity;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.parser.SearchParser;
import com.brinovio.arirangtv.util.BrinovioUtil;
import com.brinovio.arirangtv.util.ListFooterUtil;

import java.util.ArrayList;

/**
 * 통합검색 액티비티
 */
public class SearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Intent extra choosing the tab shown first; a value other than TAB_NEWS or TAB_VIDEO leaves
	 * both lists and both tabs as the layout defines them.
	 */
	public static final String EXTRA_TAB_SELECT = "tab_select";
	public static final int TAB_NEWS = 1;
	public static final int TAB_VIDEO = 2;

	private ListView mNewsList, mVideoList;
	private Button mSearchButton;
	private EditText mSearchInput;
	private ImageView mSearchDelete;
	private RelativeLayout mSearchResult;
	private TextView mNewsCount;
	private TextView mVideoCount;
	private TextView mHelpText;
	private LinearLayout mNewsTab;
	private LinearLayout mVideoTab;
	/**
	 * Flat, unpaired results of the current query in arrival order; the row lists below are
	 * rebuilt from these after every page.
	 */
	private ArrayList<CommonListData> mNewsListDatas;
	private ArrayList<CommonListData> mVideoListDatas;
	private ListFooterUtil mNewsFooter;
	private ListFooterUtil mVideoFooter;
	private SearchParser mSearchParser;

	/**
	 * Rows of at most two items for the news adapter; this object is cleared and refilled in place
	 * rather than reassigned.
	 */
	private ArrayList<ArrayList<CommonListData>> mNewsTwoListDatas = new ArrayList<ArrayList<CommonListData>>();
	private CommonTwoListAdapter mNewsListAdapter;
	private ArrayList<ArrayList<CommonListData>> mVideoTwoListDatas = new ArrayList<ArrayList<CommonListData>>();
	private CommonShowDetailTwoListAdapter mVideoListAdapter;
	/**
	 * Spinner made visible when a new query starts and hidden only when a video fetch completes.
	 */
	private ProgressBar mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// Falls back to the news tab when there is no intent or no such extra.
		int startTab = TAB_NEWS;

		if (getIntent() != null) {
			startTab = getIntent().getIntExtra(EXTRA_TAB_SELECT, TAB_NEWS);
		}

		mToolbar = (Toolbar) findViewById(R.id.tb_global);
		setSupportActionBar(mToolbar);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(false);//no-logo처리

		setTopbarTitle(getString(R.string.search));

		setTopBarHomeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findView();
		mNewsListDatas = new ArrayList<CommonListData>();
		mVideoListDatas = new ArrayList<CommonListData>();
		mSearchParser = new SearchParser();
		// Both adapters are given the row lists, which later code refills in place before calling
		// notifyDataSetChanged.
		mNewsListAdapter = new CommonTwoListAdapter(this, mNewsTwoListDatas,
				R.layout.item_news_duration_list);

		mVideoListAdapter = new CommonShowDetailTwoListAdapter(this,
				mVideoTwoListDatas, R.layout.item_vod_duration_list);

		mNewsFooter = new ListFooterUtil(this);
		mVideoFooter = new ListFooterUtil(this);

		mNewsFooter.setEmptyText(R.string.search_empty);
		mVideoFooter.setEmptyText(R.string.search_empty);
		// Footers are added as non-selectable, so a tap on the empty or loading footer does not
		// reach onItemClick.
		mNewsList.addFooterView(mNewsFooter.getFooterView(), null, false);
		mVideoList.addFooterView(mVideoFooter.getFooterView(), null, false);

		mNewsList.setAdapter(mNewsListAdapter);
		mVideoList.setAdapter(mVideoListAdapter);

		mSearchButton.setOnClickListener(this);
		mSearchDelete.setOnClickListener(this);
		mNewsTab.setOnClickListener(this);
		mVideoTab.setOnClickListener(this);

		mSearchInput.setPrivateImeOptions("defaultInputmode=english;");

		mSearchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;

						// Only the keyboard's search action starts a query; other actions return
						// false so their default handling still runs.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									mSearchInput.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							search();
							handled = true;
						}
						return handled;
					}
				});

		mSearchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The delete icon appears once the text has at least two characters and hides
				// again at zero. With exactly one character its state is left as it was, so
				// deleting from "ab" to "a" keeps it visible.
				if (s.length() > 1 && !mSearchDelete.isShown()) {
					mSearchDelete.setVisibility(View.VISIBLE);
				} else if (s.length() == 0) {
					mSearchDelete.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mNewsList.setOnItemClickListener(this);
		mVideoList.setOnItemClickListener(this);

		mNewsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// True when the list cannot scroll any further down, that is, its last row sits at
				// the bottom edge.
				boolean canScroll = !view.canScrollVertically(1);

				// The next page is requested only once scrolling has stopped at the bottom and the
				// parser reports more news.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& canScroll) {
					if (mSearchParser.hasNewsListMoreData()) {
						searchNews();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mVideoList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				boolean canScroll = !view.canScrollVertically(1);

				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState
						&& canScroll) {
					if (mSearchParser.hasVideoListMoreData()) {
						searchVideo();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// The selected tab is coloured red, the other navy, and only the selected list is visible;
		// onClick repeats the same pattern for tab taps.
		if (startTab == TAB_NEWS) {
			mNewsTab.setBackgroundResource(R.color.main_color_red);
			mVideoTab.setBackgroundResource(R.color.main_color_nevy);
			mVideoList.setVisibility(View.GONE);
			mNewsList.setVisibility(View.VISIBLE);
		} else if (startTab == TAB_VIDEO) {
			mVideoTab.setBackgroundResource(R.color.main_color_red);
			mNewsTab.setBackgroundResource(R.color.main_color_nevy);
			mNewsList.setVisibility(View.GONE);
			mVideoList.setVisibility(View.VISIBLE);
		}
	}

	private void findView() {
		mSearchInput = (EditText) findViewById(R.id.et_search_input);
		mSearchButton = (Button) findViewById(R.id.bt_search);
		mSearchDelete = (ImageView) findViewById(R.id.iv_del_icon);
		mSearchResult = (RelativeLayout) findViewById(R.id.rl_search_result);
		mHelpText = (TextView) findViewById(R.id.tv_search_help);
		mNewsCount = (TextView) findViewById(R.id.tv_news_count);
		mVideoCount = (TextView) findViewById(R.id.tv_video_count);
		mNewsTab = (LinearLayout) findViewById(R.id.ll_search_news_tab);
		mVideoTab = (LinearLayout) findViewById(R.id.ll_search_video_tab);
		mNewsList = (ListView) findViewById(R.id.lv_news);
		mVideoList = (ListView) findViewById(R.id.lv_video);
		mLoadingView = (ProgressBar) findViewById(R.id.pb_loading);
	}

	private void search() {
		// Trimmed, so "  news " and "news" count as the same query.
		String searchText = mSearchInput.getText().toString().trim();

		// Resubmitting the query the parser already holds does nothing, so results and scroll
		// position stay as they are.
		if (!searchText.equals(mSearchParser.getSearchText())) {
			// A changed query of fewer than two characters only shows a hint toast.
			if (searchText.length() > 1) {
				if (!mSearchResult.isShown()) {
					mSearchResult.setVisibility(View.VISIBLE);
					mHelpText.setVisibility(View.GONE);
				}
				// Each query gets its own parser, so a page still loading for the previous query
				// neither moves the new query's page counters nor adds to its lists.
				mSearchParser = new SearchParser();
				mSearchParser.setSearchText(searchText);
				// Clears after the new parser is installed, so the page-count resets apply to the
				// parser the coming fetches will use. The row lists are not cleared here, so
				// earlier results stay on screen until each tab's first new page arrives and
				// rebuilds them.
				clearData();
				mLoadingView.setVisibility(View.VISIBLE);
				// Both tabs are fetched for the new query, and each fetch updates only its own
				// tab.
				searchNews();
				searchVideo();
			} else {
				BrinovioUtil.showToast(this, R.string.search_help_msg);
			}
		}

	}

	private void clearData() {
		mNewsListDatas.clear();
		mVideoListDatas.clear();
		mSearchParser.resetNewsPageCount();
		mSearchParser.resetVideoPageCount();
	}

	/**
	 * Regroups every news item into rows of two from scratch, pairing items in order; an odd
	 * leftover forms a final one-item row. With five items, i=0 opens row A and i=1 closes it,
	 * then i=2 opens B and i=3 closes it. Last, i=4 opens C and, being the final item, adds it,
	 * giving [0,1],[2,3],[4]. With no items the row list ends empty.
	 */
	public void makeTwoSizeArrayNews() {
		Log.v("100", "makeTwoSizeArray");
		if (mNewsTwoListDatas != null) {
			mNewsTwoListDatas.clear();
		}
		ArrayList<CommonListData> rowList = null;
		boolean isLeft = true;
		ArrayList<CommonListData> datas = mNewsListDatas;
		Log.v("100", "save mSavedDatas size: " + datas.size());

		for (int i = 0; i < datas.size(); i++) {
			if (isLeft)
				rowList = new ArrayList<CommonListData>();

			CommonListData data = datas.get(i);
			rowList.add(data);

			if (!isLeft) {
				mNewsTwoListDatas.add(rowList);
			}

			// 개수가 홀수이면 마지막 아이템 하나만 담긴 행도 추가
			if (isLeft && i == datas.size() - 1) {
				mNewsTwoListDatas.add(rowList);
			}

			if (!isLeft) {
				isLeft = true;
			} else {
				isLeft = false;
			}
		}
	}

	/**
	 * Same pairing as makeTwoSizeArrayNews, applied to the video results and their row list.
	 */
	public void makeTwoSizeArrayVideo() {
		Log.v("100", "makeTwoSizeArray");
		if (mVideoTwoListDatas != null) {
			mVideoTwoListDatas.clear();
		}
		ArrayList<CommonListData> rowList = null;
		boolean isLeft = true;
		ArrayList<CommonListData> datas = mVideoListDatas;
		Log.v("100", "save mSavedDatas size: " + datas.size());

		for (int i = 0; i < datas.size(); i++) {
			if (isLeft)
				rowList = new ArrayList<CommonListData>();

			CommonListData data = datas.get(i);
			rowList.add(data);

			if (!isLeft) {
				mVideoTwoListDatas.add(rowList);
			}

			// 개수가 홀수이면 마지막 아이템 하나만 담긴 행도 추가
			if (isLeft && i == datas.size() - 1) {
				mVideoTwoListDatas.add(rowList);
			}

			if (!isLeft) {
				isLeft = true;
			} else {
				isLeft = false;
			}
		}
	}

	private void searchNews() {
		// Captures the parser current at launch; onPostExecute compares it with the field to tell
		// whether a newer query has started since.
		final SearchParser parser = mSearchParser;
		new AsyncTask<Void, Void, ArrayList<CommonListData>>() {
			@Override
			protected ArrayList<CommonListData> doInBackground(Void... params) {
				// Runs on a background thread and fetches through the captured parser, not the
				// field, which may have been replaced by then.
				return parser.getNewsSearchList();
			}

			@Override
			protected void onPostExecute(ArrayList<CommonListData> result) {
				// A page of an earlier query is dropped.
				if (parser != mSearchParser) {
					return;
				}
				// Runs on the UI thread: appends the page, rebuilds all rows from the full flat
				// list, then hands the row list to the adapter and refreshes.
				mNewsListDatas.addAll(result);
				makeTwoSizeArrayNews();
				mNewsListAdapter.setListData(mNewsTwoListDatas);
				mNewsListAdapter.notifyDataSetChanged();
				mNewsCount.setText(mSearchParser.getNewsTotalCount());

				// Shows the empty text when the query has no news at all. Otherwise the loading
				// indicator stays while more pages remain and disappears once the last page is in.
				if (mNewsListDatas.size() == 0) {
					mNewsFooter.setEmptyView(true);
					mNewsFooter.setLoadingView(false);
				} else {
					mNewsFooter.setEmptyView(false);
					if (mSearchParser.hasNewsListMoreData()) {
						mNewsFooter.setLoadingView(true);
					} else {
						mNewsFooter.setLoadingView(false);
					}
				}
			}
		}.execute();
	}

	private void searchVideo() {
		final SearchParser parser = mSearchParser;
		new AsyncTask<Void, Void, ArrayList<CommonListData>>() {
			@Override
			protected ArrayList<CommonListData> doInBackground(Void... params) {
				return parser.getVideoSearchList();
			}

			@Override
			protected void onPostExecute(ArrayList<CommonListData> result) {
				// A page of an earlier query is dropped.
				if (parser != mSearchParser) {
					return;
				}
				mVideoListDatas.addAll(result);
				makeTwoSizeArrayVideo();
				mVideoListAdapter.setListData(mVideoTwoListDatas);
				mVideoListAdapter.notifyDataSetChanged();
				mVideoCount.setText(mSearchParser.getVideoTotalCount());

				// Only the video fetch hides the shared spinner, so after a new query it stays
				// visible until video's first page arrives, even if news finished earlier.
				if (mLoadingView.isShown()) {
					mLoadingView.setVisibility(View.GONE);
				}

				if (mVideoListDatas.size() == 0) {
					mVideoFooter.setEmptyView(true);
					mVideoFooter.setLoadingView(false);
				} else {
					mVideoFooter.setEmptyView(false);
					if (mSearchParser.hasVideoListMoreData()) {
						mVideoFooter.setLoadingView(true);
					} else {
						mVideoFooter.setLoadingView(false);
					}
				}
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.brinovio_tv, menu);


		MenuItem searchButton = menu

				.findItem(R.id.action_search);
		// The search action is disabled on this screen, and the top-bar icon is hidden.
		searchButton.setEnabled(false);

		MenuItem logoButton = menu
				.findItem(R.id.action_topbaricon);
		logoButton.setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_search:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			search();

			break;
		case R.id.iv_del_icon:
			// Clearing the text fires the TextWatcher with length zero, which hides this icon.
			mSearchInput.setText("");
			break;
		case R.id.ll_search_news_tab:
			mNewsTab.setBackgroundResource(R.color.main_color_red);
			mVideoTab.setBackgroundResource(R.color.main_color_nevy);
			mVideoList.setVisibility(View.GONE);
			mNewsList.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_search_video_tab:
			mVideoTab.setBackgroundResource(R.color.main_color_red);
			mNewsTab.setBackgroundResource(R.color.main_color_nevy);
			mNewsList.setVisibility(View.GONE);
			mVideoList.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommonListData data = (CommonListData) parent
				.getItemAtPosition(position);

		// Opens the detail screen for the tapped entry, passing its type and detail URL as extras.
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("detail_type", data.type);
		intent.putExtra("detail_url", data.detailUrl);
		startActivity(intent);
	}
}
