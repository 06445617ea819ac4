/*
 * Builds the scrollable home screen by parsing home data on a background task, storing it in
 * mHomeData, then appending a fixed sequence of section views into one vertical container. The
 * sections are a remote banner, a headline with paired news rows, an optional image banner, three
 * horizontal grids and a footer. The banner's XML and the banner image each come from their own
 * AsyncTask, whose results are applied on the main thread. The XML values go into mBannerMap,
 * which the banner's click handler reads later. One touch listener, shared by the three grids,
 * decides for each drag whether the outer ScrollView or the grid handles it, and item taps start
 * other screens through intents.
 */
package com.brinovio.arirangtv.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brinovio.arirangtv.BaseFragment;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.SharedManager;
import com.brinovio.arirangtv.common.DetailActivity;
import com.brinovio.arirangtv.common.WebActivity;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.onair.OnAirActivity;
import com.brinovio.arirangtv.parser.HomeParser;
import com.brinovio.arirangtv.program.ProgramActivity;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HomeFragment extends BaseFragment {
    public static final String TAG = "HomeFragment";

    private LinearLayout mHomeLayout;
    private ScrollView mHomeScroll;
    private LinearLayout mNewsLayout;
    private LinearLayout mBannerLayout;
    private LinearLayout mProgramLayout;
    private LinearLayout mClipsLayout;
    private LinearLayout mMostPoularLayout;

    private LayoutInflater mLayoutInflater;

    private HomeParser mHomeParser;
    private HomeData mHomeData;

    private ImageLoader mImageLoader;

    private View.OnClickListener mNewsClickListener;
    private TwoWayAdapterView.OnItemClickListener mProgramClickListener;
    private TwoWayAdapterView.OnItemClickListener mClipsClickListener;
    private TwoWayAdapterView.OnItemClickListener mMostPopularClickListener;

    /**
     * Filled on a background thread by BannerConnection with up to four fixed keys, and read on
     * the main thread by updateBanner and its click handler. It is never cleared, so a key missing
     * from a later response keeps its older value, and a key never received makes get return null.
     */
    HashMap<String, String> mBannerMap = new HashMap<String, String>();

    public HomeFragment(){

    }

    /**
     * Use this factory method to create a new instance of
     * {@link com.brinovio.arirangtv.home.HomeFragment}
     *
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHomeParser = new HomeParser();
        // The cast requires the hosting activity's Application object to be a SharedManager, or it
        // throws ClassCastException. The returned Volley loader serves every NetworkImageView in
        // this fragment.
        mImageLoader = ((SharedManager) getActivity().getApplication()).getImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_home, container, false);
        mHomeLayout = (LinearLayout) mLayout.findViewById(R.id.ll_home_list);
        mHomeScroll = (ScrollView) mLayout.findViewById(R.id.sv_home);
        // The sections are inflated with a null parent, so they stay detached until their add
        // method runs after the data arrives. The clips resource is inflated twice to give two
        // independent view trees, and the second one gets its title replaced later.
        mNewsLayout = (LinearLayout) inflater.inflate(R.layout.include_home_news, null, false);
        mBannerLayout = (LinearLayout) inflater.inflate(R.layout.include_home_banner, null, false);
        mProgramLayout = (LinearLayout) inflater.inflate(R.layout.include_home_program, null, false);
        mClipsLayout = (LinearLayout) inflater.inflate(R.layout.include_home_clips, null, false);
        mMostPoularLayout = (LinearLayout) inflater.inflate(R.layout.include_home_clips, null, false);

        // Each event first asks the touched view's parents not to intercept, and the result is
        // always false, so the grid still receives the event for its own scrolling and item
        // clicks. The cast requires the view this listener is attached to to be a ViewGroup.
        mScrollLockListener = new View.OnTouchListener() {
            int dragthreshold = 30;
            int downX = 0;
            int downY = 0;
            float oldX;
            float newX;
            float sens = 5;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((ViewGroup)v).requestDisallowInterceptTouchEvent(true);

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used for the drag distance, so the
                        // measurement does not depend on the grid's own scroll offset.
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        oldX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        newX = event.getX();
                        // On release the outer ScrollView is allowed to intercept again, so the
                        // next gesture starts without the lock.
                        mHomeScroll.requestDisallowInterceptTouchEvent(false);
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Worked example: a down at (100,500) and a move to (110,560) gives dx=10
                        // and dy=60, which exceeds both 30 and dx, so the page scrolls. A move to
                        // (160,505) gives dx=60, so the grid keeps the gesture. Drags of 30 pixels
                        // or less change nothing.
                        int distanceX = Math.abs((int) event.getRawX()
                                - downX);
                        int distanceY = Math.abs((int) event.getRawY()
                                - downY);

                        // Vertical drags scroll the page, horizontal drags scroll the grid
                        if (distanceY > distanceX && distanceY > dragthreshold) {
                            mHomeScroll.requestDisallowInterceptTouchEvent(false);
                            ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);

                        } else if (distanceX > distanceY
                                && distanceX > dragthreshold) {
                            mHomeScroll.requestDisallowInterceptTouchEvent(true);
                            ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                return false;
            }
        };


        mLayoutInflater = inflater;

        // Views are only added when the async load finishes, so the layout returned here first
        // shows just what fragment_home itself contains.
        getHomeData();

        return mLayout;
    }

    private void getHomeData() {
        // The parser runs off the main thread. onPostExecute runs on the main thread, where views
        // may be changed, and it can receive null, which the data-dependent add methods guard
        // against.
        AsyncTask<Void, Void, HomeData> homeDataAsyncTask = new AsyncTask<Void, Void, HomeData>() {
            @Override
            protected HomeData doInBackground(Void... params) {
                return mHomeParser.run();
            }

            @Override
            protected void onPostExecute(HomeData homeData) {
                // The field must be set before the add calls, because they read mHomeData rather
                // than the parameter.
                mHomeData = homeData;

                // Views are appended to mHomeLayout in call order, so this order is the on-screen
                // order. Only addBrinovioLogo has no null check, so if parsing returned null the
                // page shows just the footer logo.
                addBennerLayout();
                addNewsLayout();
                addBannerLayout();
                addProgramLayout();
                addClipsLayout();
                addMostPopularLayout();
                addBrinovioLogo();
            }
        };

        homeDataAsyncTask.execute();
    }

    /**
     * Runs only when the API singleton's banner flag is on. The ImageView is added empty straight
     * away, so its place in the page is fixed by the call order even though its bitmap arrives
     * later. setMargins takes pixels, so the 40 is not scaled by screen density.
     */
    private void addBannerLayout() {
        if(BrinovioAPI.INSTANCE.getBannerOn()) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0,40,0,0);
            ImageView iv = new ImageView(getActivity());
            iv.setAdjustViewBounds(true);
            iv.setLayoutParams(lp);

            mHomeLayout.addView(iv);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The status is parsed only at tap time, so a null or non-numeric value throws
                    // NumberFormatException then. A status of 1 opens ProgramActivity with the
                    // URL, 2 hands the URL to any app that handles ACTION_VIEW, and 4 opens
                    // OnAirActivity. Any other number does nothing.
                    int nType = Integer.parseInt(BrinovioAPI.INSTANCE.getBannerLinkStatus());
                    String url = BrinovioAPI.INSTANCE.getBannerLinkUrl();

                    if(nType  == 1){
                        Intent intent = new Intent(getActivity(), ProgramActivity.class);
                        intent.putExtra("program_url", url);
                        getActivity().startActivity(intent);
                    } else if(nType == 2) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        if (intent != null) {
                            getActivity().startActivity(intent);
                        }
                    } else if(nType == 4) {
                        Intent intent = new Intent(getActivity(), OnAirActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            });

            // Only the view is passed to the task. The image URL is read from the API singleton
            // inside the task itself.
            new DownloadImagesTask().execute(iv);
        }
    }

    /**
     * Returns early under the same two guards as addNewsLayout. The fixed-height container is
     * attached before the banner XML is fetched, and updateBanner later shows or hides it.
     */
    private void addBennerLayout() {
        if (mNewsLayout == null) return;
        if (mHomeData == null) return;

        // getDimension returns pixels as a float, and the cast truncates it, so 180.75 becomes
        // 180.
        float heightSize = getResources().getDimension(R.dimen.banner_height);
        mBannerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) heightSize));
        mHomeLayout.addView(mBannerLayout);

        connectBanner();
    }

    private void connectBanner()
    {
        Log.v("100","connectBanner: " +BrinovioAPI.INSTANCE.getBannerUrl() );

        // A new task is created on each call because one AsyncTask instance can only be executed
        // once.
        BannerConnection bannerConnection = new BannerConnection();
        bannerConnection.execute(BrinovioAPI.INSTANCE.getBannerUrl());
    }

    /**
     * Called from BannerConnection.onPostExecute on the main thread. Calling equalsIgnoreCase on
     * the constant keeps a missing key safe: null, "off" or "" all hide the container, while "on"
     * or "ON" show it.
     */
    public void updateBanner()
    {
        if( "ON".equalsIgnoreCase(mBannerMap.get("SERVICE_CHK"))!=true ) {
            mBannerLayout.setVisibility(View.GONE);
            return;
        }

        mBannerLayout.setVisibility(View.VISIBLE);
        ((NetworkImageView)mBannerLayout.findViewById(R.id.iv_banner)).setImageUrl(mBannerMap.get("IMAGE_URL"), mImageLoader);

        mBannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is read when the tap happens, so the latest parsed values apply. If
                // LINK_STATUS was never received, get returns null and equals throws
                // NullPointerException. Status "1" opens WebActivity with an empty title, "2"
                // opens an ACTION_VIEW intent, "4" opens OnAirActivity, and any other value is
                // ignored.
                if(mBannerMap.get("LINK_STATUS").equals("1")==true) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Log.v("100","Banner: " + mBannerMap.get("LINK_URL_Android"));
                    intent.putExtra("url", mBannerMap.get("LINK_URL_Android"));
                    intent.putExtra("title", "");

                    startActivity(intent);
                }
                else if(mBannerMap.get("LINK_STATUS").equals("2")==true){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBannerMap.get("LINK_URL_Android")));
                    startActivity(intent);
                }
                else if(mBannerMap.get("LINK_STATUS").equals("4")==true){
                    Intent intent = new Intent(getActivity(), OnAirActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Assigned in onCreateView before the data load starts, so it is already set when the grid
     * sections attach it.
     */
    View.OnTouchListener mScrollLockListener;

    private void addNewsLayout() {
        if (mNewsLayout == null) return;
        if (mHomeData == null) return;

        mNewsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonListData item;
                // The headline view is recognised by its id. Every other news view carries an
                // Integer tag, which is its index into the flat mNewsData list.
                if (v.getId() == R.id.ll_home_headline) {
                    item = mHomeData.mHeadlineData;
                } else {
                    item = mHomeData.mNewsData.get((Integer) v.getTag());
                }

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                // News items open as TYPE_NEWS. The grid sections use TYPE_VIDEO.
                intent.putExtra("detail_type", DetailActivity.TYPE_NEWS);
                intent.putExtra("detail_url", item.detailUrl);
                startActivity(intent);
            }
        };

        mNewsLayout.findViewById(R.id.ll_home_headline).setOnClickListener(mNewsClickListener);

        // The title and script are set only when non-null, so the layout's default text stays
        // otherwise. The thumbnail URL is passed to the image view unchecked.
        if (mHomeData.mHeadlineData.title != null) {
            ((TextView)mNewsLayout.findViewById(R.id.tv_headline_title)).setText(mHomeData.mHeadlineData.title);
        }
        if (mHomeData.mHeadlineData.script != null) {
            ((TextView)mNewsLayout.findViewById(R.id.tv_headline_content)).setText(mHomeData.mHeadlineData.script);
        }
        ((NetworkImageView)mNewsLayout.findViewById(R.id.iv_headline_thumbnail)).setImageUrl(mHomeData.mHeadlineData.thumbnail, mImageLoader);

        LinearLayout newsListLayout = (LinearLayout) mNewsLayout.findViewById(R.id.ll_home_news_list);

        ArrayList<CommonListData> newsDatas = mHomeData.mNewsData;
        // Worked example: five news items give two rows, and item index 4 is never shown.
        ArrayList<ArrayList<CommonListData>> mTwoListData = makeTwoSizeArray(newsDatas);

        for (int i = 0; i < mTwoListData.size(); i++) {
            ArrayList<CommonListData> list = mTwoListData.get(i);
            CommonListData item = list.get(0);
            CommonListData item1 = list.get(1);
            // The tags map each cell back to its flat index, so row 1 gets 2 and 3. Tapping the
            // right cell of that row therefore opens mNewsData.get(3).
            int leftTag = (i * 2);
            int rightTag = (i * 2) + 1;

            // With a null parent, the root layout params from the XML are dropped, which is why
            // width and height are set in code just below.
            View itemLayout = mLayoutInflater.inflate(R.layout.item_news_list, null, false);

            float heightSize = getResources().getDimension(R.dimen.news_list_height);
            itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) heightSize));
            // set left
            ((NetworkImageView) itemLayout.findViewById(R.id.iv_thumbnail)).setImageUrl(item.thumbnail, mImageLoader);
            ((TextView) itemLayout.findViewById(R.id.tv_title)).setText(item.title);
            ((TextView) itemLayout.findViewById(R.id.tv_date)).setText(item.date);

            LinearLayout llView = (LinearLayout) itemLayout.findViewById(R.id.llLeft);
            llView.setTag(leftTag);
            llView.setOnClickListener(mNewsClickListener);

            // set right
            ((NetworkImageView) itemLayout.findViewById(R.id.iv_thumbnail1)).setImageUrl(item1.thumbnail, mImageLoader);
            ((TextView) itemLayout.findViewById(R.id.tv_title1)).setText(item1.title);
            ((TextView) itemLayout.findViewById(R.id.tv_date1)).setText(item1.date);

            LinearLayout llView1 = (LinearLayout) itemLayout.findViewById(R.id.llRight);
            llView1.setTag(rightTag);
            llView1.setOnClickListener(mNewsClickListener);

            newsListLayout.addView(itemLayout);
        }

        // The headline section's on-screen position depends only on when this method is called
        // relative to the other add methods.
        mHomeLayout.addView(mNewsLayout);
    }

    /**
     * Pairs consecutive items into two-element rows using integer division. An odd final item is
     * left out, and a list of zero or one items gives no rows. Each call returns a new list and
     * does not change the input.
     */
    public ArrayList<ArrayList<CommonListData>> makeTwoSizeArray(ArrayList<CommonListData> list) {
        ArrayList<ArrayList<CommonListData>> mNewsTwoListDatas = new ArrayList<ArrayList<CommonListData>>();
        CommonListData leftData, RightData;

        if (mNewsTwoListDatas != null) mNewsTwoListDatas.clear();
        int twoSize = list.size() / 2;

        for (int i = 0; i < twoSize; i++) {
            leftData = list.get(i * 2);
            RightData = list.get(i * 2 + 1);

            ArrayList<CommonListData> rowList = new ArrayList<CommonListData>();
            rowList.add(leftData);
            rowList.add(RightData);
            mNewsTwoListDatas.add(rowList);
        }

        return mNewsTwoListDatas;
    }

    /**
     * The tapped position is used directly as an index into mLatestFullData, the same list passed
     * to the adapter. Attaching the shared touch listener lets horizontal drags scroll this grid
     * inside the vertical page.
     */
    private void addProgramLayout() {
        if (mProgramLayout == null) return;
        if (mHomeData == null) return;

        mProgramClickListener = new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                CommonListData item = mHomeData.mLatestFullData.get(position);

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("detail_type", DetailActivity.TYPE_VIDEO);
                intent.putExtra("detail_url", item.detailUrl);
                startActivity(intent);
            }
        };

        HomeGridAdapter programAdapter = new HomeGridAdapter(getActivity(), mHomeData.mLatestFullData, R.layout.item_home_program);
        TwoWayGridView twoWayGridView = (TwoWayGridView) mProgramLayout.findViewById(R.id.tg_list);
        twoWayGridView.setOnItemClickListener(mProgramClickListener);
        twoWayGridView.setOnTouchListener(mScrollLockListener);

        twoWayGridView.setAdapter(programAdapter);

        mHomeLayout.addView(mProgramLayout);
    }

    /**
     * Built the same way as the program grid, but over mClipsData with the clips item layout. The
     * section title is left as the layout resource defines it.
     */
    private void addClipsLayout() {
        if (mClipsLayout == null) return;
        if (mHomeData == null) return;

        mClipsClickListener = new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                CommonListData item = mHomeData.mClipsData.get(position);

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("detail_type", DetailActivity.TYPE_VIDEO);
                intent.putExtra("detail_url", item.detailUrl);
                startActivity(intent);
            }
        };

        HomeGridAdapter programAdapter = new HomeGridAdapter(getActivity(), mHomeData.mClipsData, R.layout.item_home_clips);
        TwoWayGridView twoWayGridView = (TwoWayGridView) mClipsLayout.findViewById(R.id.tg_list);
        twoWayGridView.setOnItemClickListener(mClipsClickListener);
        twoWayGridView.setOnTouchListener(mScrollLockListener);
        twoWayGridView.setAdapter(programAdapter);

        mHomeLayout.addView(mClipsLayout);
    }

    /**
     * Reuses the clips layout resource, so the title text is overwritten here to tell this section
     * apart from the clips section.
     */
    private void addMostPopularLayout() {
        if (mMostPoularLayout == null) return;
        if (mHomeData == null) return;

        ((TextView)mMostPoularLayout.findViewById(R.id.tv_clips_title)).setText(R.string.home_most_popular_title);

        mMostPopularClickListener = new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                CommonListData item = mHomeData.mMostPopularData.get(position);

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("detail_type", DetailActivity.TYPE_VIDEO);
                intent.putExtra("detail_url", item.detailUrl);
                startActivity(intent);
            }
        };

        HomeGridAdapter programAdapter = new HomeGridAdapter(getActivity(), mHomeData.mMostPopularData, R.layout.item_home_clips);
        TwoWayGridView twoWayGridView = (TwoWayGridView) mMostPoularLayout.findViewById(R.id.tg_list);
        twoWayGridView.setOnItemClickListener(mMostPopularClickListener);
        twoWayGridView.setOnTouchListener(mScrollLockListener);
        twoWayGridView.setAdapter(programAdapter);

        mHomeLayout.addView(mMostPoularLayout);
    }

    /**
     * Has no data guard and is called last, so the footer always ends the page, even when parsing
     * returned null.
     */
    private void addBrinovioLogo() {
        View logo = mLayoutInflater.inflate(R.layout.list_footer_view, null, false);
        logo.findViewById(R.id.vTopLine).setVisibility(View.GONE);
        mHomeLayout.addView(logo);
    }

    /**
     * Fetches the banner XML and fills mBannerMap. The returned flag becomes "true" as soon as
     * HTTP 200 is received, even if parsing fails afterwards, and it is only logged. Only a
     * connect timeout of 2000 ms is set on the connection.
     */
    class BannerConnection extends AsyncTask<String, Void, String>
    {
        private int responseHttp = 0;
        private String flag="false";

        @Override
        protected String doInBackground(String... urls)
        {
            try
            {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(2000);
                HttpURLConnection httpConnection = (HttpURLConnection)connection;

                int rCode = httpConnection.getResponseCode();

                Log.v("100","rCode:" + rCode);
                if (rCode==HttpURLConnection.HTTP_OK)
                {

                    flag = "true";
                    XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                    XmlPullParser xmlPullParser = parserCreator.newPullParser();
                    xmlPullParser.setInput( httpConnection.getInputStream(), "utf-8");

                    int eventType = xmlPullParser.getEventType();
                    String TagName = "";
                    // Remembers the latest start-tag name and stores a TEXT event only under the
                    // four recognised tags, which are matched case-insensitively but stored under
                    // fixed keys. Clearing the name at END_TAG stops whitespace between tags from
                    // overwriting a value. For example, <SERVICE_CHK>ON</SERVICE_CHK> stores "ON",
                    // and a repeated tag overwrites the earlier value.
                    while (eventType != XmlPullParser.END_DOCUMENT)
                    {
                        switch (eventType)
                        {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.END_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                TagName = xmlPullParser.getName();
                                break;

                            case XmlPullParser.TEXT:
                                if(TagName.equalsIgnoreCase("SERVICE_CHK")==true)
                                {
                                    mBannerMap.put("SERVICE_CHK", xmlPullParser.getText());
                                }
                                else if(TagName.equalsIgnoreCase("IMAGE_URL")==true)
                                {
                                    mBannerMap.put("IMAGE_URL", xmlPullParser.getText());
                                }
                                else if(TagName.equalsIgnoreCase("LINK_URL_Android")==true)
                                {
                                    mBannerMap.put("LINK_URL_Android", xmlPullParser.getText());
                                }
                                else if(TagName.equalsIgnoreCase("LINK_STATUS")==true)
                                {
                                    mBannerMap.put("LINK_STATUS", xmlPullParser.getText());
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                TagName = "";
                                break;
                        }
                        eventType = xmlPullParser.next();
                    }

                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                System.out.println("Thong bao loi: " + e.toString() );
            }

            return flag;
        }

        @Override
        protected void onPostExecute(String recieve)
        {
            Log.v("100","recieve:" + recieve);
            Log.v("100","mBannerMap: " + mBannerMap.toString());

            // updateBanner runs whatever the outcome, so a failed first fetch leaves SERVICE_CHK
            // missing and the banner hidden.
            updateBanner();
        }
    }

    /**
     * The target view is kept in a field during doInBackground so that onPostExecute can reach it
     * on the main thread.
     */
    public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

        ImageView imageView = null;

        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            this.imageView = imageViews[0];
            return download_Image(BrinovioAPI.INSTANCE.getBannerImgUrl());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // On a failed download the result is null, and setImageBitmap(null) leaves the view
            // without an image.
            imageView.setImageBitmap(result);
        }

        /**
         * Opens a plain connection and decodes the stream as a bitmap. Any exception is swallowed
         * and null is returned, and decodeStream also returns null for data it cannot decode.
         */
        private Bitmap download_Image(String url) {


            Bitmap bmp = null;
            try{
                URL imageUrl = new URL(url);
                HttpURLConnection con = (HttpURLConnection)imageUrl.openConnection();
                InputStream is = con.getInputStream();
                bmp = BitmapFactory.decodeStream(is);
                if (null != bmp)
                    return bmp;

            }catch(Exception e){}
            return bmp;

        }
    }
}
