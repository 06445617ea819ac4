/*
 * Shows one news category as a list of two-item rows, with a swipeable headline pager above it
 * that is shown only for category Code_10. getNewsList runs the parser on a background thread. Its
 * onPostExecute replaces or extends mNewsListDatas, regroups it into rows with makeTwoSizeArray,
 * and refreshes both the list adapter and the header pager. A scroll that stops at the bottom
 * while the parser reports more data fetches the next page. Choosing a category resets the
 * parser's page count, so the next result replaces the list. The header pager reads up to the
 * first five items of the same flat list.
 */
package com.brinovio.arirangtv.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brinovio.arirangtv.BrinovioTVActivity;
import com.brinovio.arirangtv.BaseFragment;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.SharedManager;
import com.brinovio.arirangtv.common.CategoryListFragment;
import com.brinovio.arirangtv.common.CommonTwoListAdapter;
import com.brinovio.arirangtv.common.DetailActivity;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.data.BrinovioTVMenu;
import com.brinovio.arirangtv.data.CategoryData;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.parser.NewsParser;
import com.brinovio.arirangtv.util.ListFooterUtil;

import java.util.ArrayList;

public class NewsListFragment extends CategoryListFragment {
    public static final String TAG = "NewsListFragment";

    private NewsParser mNewsParser;
    
    /**
     * Every item loaded for the current category across pages; both the row list and the header
     * pager read from it.
     */
    private ArrayList<CommonListData> mNewsListDatas = new ArrayList<CommonListData>();
    /**
     * Rows of one or two items built from mNewsListDatas; the adapter is given this same list
     * object, which makeTwoSizeArray refills in place.
     */
    private ArrayList<ArrayList<CommonListData>> mNewsTwoListDatas = new ArrayList<ArrayList<CommonListData>>();
    
    private ListFooterUtil mListFooterUtil;
    private BaseFragment.MenuUpdate mMenuUpdate;
    private CommonTwoListAdapter mAdapter;
    /**
     * Created on the first result that arrives while the selected category is Code_10, and kept
     * from then on.
     */
    private NewsHeaderAdapter mHeaderAdapter = null;
    
    private LinearLayout mNewsHeader;
    private ViewPager mViewPager;
    private ImageView[] mHeaderDot;
    /**
     * Five dot ids, one per header page; mHeaderDot[i] marks page i, and the pager caps its count
     * at five to match.
     */
    private int[] mHeaderDotIds = {R.id.iv_dot0, R.id.iv_dot1, R.id.iv_dot2, R.id.iv_dot3, R.id.iv_dot4};

    /**
     * The sub-menu index travels in the fragment arguments, so onCreate can pick the category from
     * them.
     */
    public static NewsListFragment newInstance(int subMenuIndex) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SUBMENU_INDEX, subMenuIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("100","onCreate");
        mCategory = BrinovioAPI.INSTANCE.getNewsCategory();

        // Saved state is preferred over the arguments, because onSaveInstanceState stores the
        // current index there.
        if(savedInstanceState!=null){
            mSelectedCategoryIndex = savedInstanceState.getInt(SUBMENU_INDEX, 0);
        }else if(getArguments() !=null){
            mSelectedCategoryIndex  = getArguments().getInt(SUBMENU_INDEX, 0);
        }
        
        // The host activity must be a BrinovioTVActivity, or this cast throws ClassCastException.
        mMenuUpdate = (BrinovioTVActivity)getActivity();
        mNewsParser = new NewsParser();
        // With the page count reset, the first result that arrives replaces the list instead of
        // appending to it.
        mNewsParser.resetPlayListPageCount();

        // mCategory has to be loaded first, because the selected category is looked up in it by
        // index.
        mSelectedCategory = mCategory.get(mSelectedCategoryIndex);
        
        Log.v("100","onCreate  size: " + mNewsListDatas.size());
        
        mAdapter = new CommonTwoListAdapter(getActivity(), mNewsTwoListDatas, R.layout.item_news_duration_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        initNewsHeader();

        mListFooterUtil = new ListFooterUtil(getActivity());
        // The footer is added as non-selectable (false) and with no data object (null).
        mListView.addFooterView(mListFooterUtil.getFooterView(), null, false);
        mListFooterUtil.setTopLine(true);
        mListFooterUtil.setBottomLine(true);

        // The header (from initNewsHeader) and the footer are both added before setAdapter, which
        // older ListView versions require.
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling has stopped, the list cannot
                // scroll further down (direction 1), and the parser reports more data.
                if(scrollState== SCROLL_STATE_IDLE){
                    if(!view.canScrollVertically(1) && mNewsParser.hasPlayListMoreData()){
                        getNewsList(mSelectedCategory.categoryCode);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    /**
     * Inflates the headline pager header, collects its five dot views by id, and adds the header
     * to the list hidden; getNewsList later shows or hides it by category code.
     */
    private void initNewsHeader() {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mHeaderDot = new ImageView[5];

        View view = layoutInflater.inflate(R.layout.list_news_header, null, false);
        mNewsHeader = (LinearLayout) view.findViewById(R.id.ll_news_header);
        // This loop relies on mHeaderDot and mHeaderDotIds both having five entries.
        for (int i = 0; i < mHeaderDot.length; i++) {
            mHeaderDot[i] = (ImageView) mNewsHeader.findViewById(mHeaderDotIds[i]);
        }
        mViewPager = (ViewPager) mNewsHeader.findViewById(R.id.vp_news);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting page 2, for example, makes dot 2 large and dots 0, 1, 3 and 4 small.
                for (int i = 0; i < mHeaderDot.length; i++) {
                    if (position == i) {
                        mHeaderDot[i].setImageResource(R.drawable.dot_l);
                    } else {
                        mHeaderDot[i].setImageResource(R.drawable.dot_s);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mListView.addHeaderView(view, null, false);
        // The header row stays in the list but takes no space until getNewsList shows it.
        mNewsHeader.setVisibility(View.GONE);
    }

    /**
     * Regroups the flat list into rows of two for CommonTwoListAdapter. For example, five items
     * become [[0,1],[2,3],[4]], and an odd last item becomes a one-element row. The same outer
     * list object is refilled, so the adapter's reference stays valid. An empty or null source
     * leaves no rows.
     */
    public void makeTwoSizeArray() {
        if(mNewsTwoListDatas!=null)
        {
            mNewsTwoListDatas.clear();
        }
        if (mNewsListDatas == null || mNewsListDatas.size() == 0)
            return;
        boolean isLeft = true;
        ArrayList<CommonListData> arrayList = null;
        Log.v("100","save mSavedDatas size: " + mNewsListDatas.size());
        for (int i = 0; i < mNewsListDatas.size(); i++) {
            if (isLeft)
                arrayList = new ArrayList<CommonListData>();

            CommonListData data = mNewsListDatas.get(i);
            arrayList.add(data);

            if (!isLeft)
                mNewsTwoListDatas.add(arrayList);

            if (isLeft && i == (mNewsListDatas.size() - 1))
                mNewsTwoListDatas.add(arrayList);

            if (!isLeft)
                isLeft = true;
            else
                isLeft = false;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first showing loads; on a return the pages already loaded stay.
        if (mNewsListDatas.size() == 0)
            getNewsList(mSelectedCategory.categoryCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SUBMENU_INDEX, mSelectedCategoryIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onClickCategoryItem(int position, CategoryData category) {
        if (mMenuUpdate != null) {
            mMenuUpdate.updateMenuId(BrinovioTVMenu.ID_NEWS, position);
        }
        mNewsParser.resetPlayListPageCount();
        mListView.smoothScrollToPosition(0);
        getNewsList(category.categoryCode);
    }
    
    /**
     * Starts one background fetch of the next page for the given code. It sets the header's
     * visibility right away, before the result arrives.
     */
    private void getNewsList(String programCategory) {
        
        AsyncTask<String, Void, ArrayList<CommonListData>> getNewsList = new AsyncTask<String, Void, ArrayList<CommonListData>>(){

            @Override
            protected ArrayList<CommonListData> doInBackground(String... params) {
                // The parser tracks its own page counter, and onPostExecute reads that counter to
                // decide between replacing and appending.
                return mNewsParser.listParser(params[0]);
            }
            
            @Override
            protected void onPostExecute(ArrayList<CommonListData> result) {
                // The old items are cleared only when the parser's current page is 2, which is
                // treated as the first page having just arrived; all other pages are appended.
                if(mNewsParser.getCurrentPlayListPage()-1 == 1){
                    mNewsListDatas.clear();
                }
                mNewsListDatas.addAll(result);
                Log.v("100","onPostExecute  size: " + mNewsListDatas.size());
                makeTwoSizeArray();
                mAdapter.setListData(mNewsTwoListDatas);
                mAdapter.notifyDataSetChanged();

                // The header adapter is created once, and only while the fragment is attached
                // (getActivity() is non-null).
                if(mSelectedCategory.categoryCode.equalsIgnoreCase("Code_10")){
                    if (mHeaderAdapter == null && getActivity() != null) {
                        mHeaderAdapter = new NewsHeaderAdapter(getActivity());
                        mViewPager.setAdapter(mHeaderAdapter);
                    }
                }
                // Because getItemPosition returns POSITION_NONE, this notify rebuilds every header
                // page from the new first items.
                if (mHeaderAdapter != null) {
                    mHeaderAdapter.notifyDataSetChanged();
                }
                
                // The footer shows its loading view while the parser reports more pages, and hides
                // it on the last page.
                if(mNewsParser.hasPlayListMoreData()){
                    mListFooterUtil.setLoadingView(true);
                }else{
                    mListFooterUtil.setLoadingView(false);
                }
            }
        };
        
        getNewsList.execute(programCategory);

        // This check uses the requested code, while the one in onPostExecute uses
        // mSelectedCategory.
        if(programCategory.equalsIgnoreCase("Code_10")){
            mNewsHeader.setVisibility(View.VISIBLE);
        }else{
            mNewsHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Pager of headline cards built directly from mNewsListDatas. It keeps no copy, so it shows
     * the list as it stands whenever the pager asks.
     */
    private class NewsHeaderAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private ImageLoader mImageLoader;

        private NewsHeaderAdapter(Context context) {
            this.mContext = context;
            mImageLoader = ((SharedManager)mContext.getApplicationContext()).getImageLoader();
            mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            // At most five pages: three items give three pages, and eight items give five.
            return mNewsListDatas.size() <= 5 ? mNewsListDatas.size() : 5 ;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            final CommonListData listData = mNewsListDatas.get(position);
            View view = mLayoutInflater.inflate(R.layout.item_news_headline, null, false);
            // Only the thumbnail and the title are shown on a headline card; the content text is
            // hidden.
            view.findViewById(R.id.tv_headline_content).setVisibility(View.GONE);
            NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.iv_headline_thumbnail);
            networkImageView.setImageUrl(listData.thumbnail, mImageLoader);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_headline_title);
            tvTitle.setMaxLines(2);
            tvTitle.setText(listData.title);
            tvTitle.setTextColor(Color.WHITE);
            tvTitle.setBackgroundColor(Color.BLACK);
            tvTitle.setPadding(20, 20, 20, 20);
            ViewGroup.LayoutParams layoutParams = tvTitle.getLayoutParams();
            // The height of 500 and the padding of 20 are raw pixels, not density-scaled values.
            layoutParams.height = 500;
            tvTitle.setLayoutParams(layoutParams);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("detail_type", DetailActivity.TYPE_NEWS);
                    // The URL is looked up by position when the card is clicked, not taken from
                    // the listData captured when the page was built.
                    intent.putExtra("detail_url", mNewsListDatas.get(position).detailUrl);
                    startActivity(intent);
                }
            });
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are made again on every change, so each shows the item now at its position.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
