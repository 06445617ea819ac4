/*
 * Shows a program's play list in a ListView with a program header and a footer, two items per row.
 * The activity pushes data in: setProgramData fills the header, setListData regroups the flat
 * items into pairs for the adapter, and the footer calls switch between loading and logo. These
 * calls use the header, adapter and footer built in onCreateView, so they need that to have run. A
 * scroll listener given earlier is stored and applied when the view is created.
 */
package com.brinovio.arirangtv.program;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brinovio.arirangtv.BaseFragment;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.common.CommonShowDetailTwoListAdapter;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.util.ListFooterUtil;

import java.util.ArrayList;

/**
 * 프로그램 리스트 화면
 */
public class ProgramPlayListFragment extends BaseFragment {

	public static final String TAG = "ProgramPlayListFragment";

    private ListView mListView;
    private CommonShowDetailTwoListAdapter mAdapter;
	/**
	 * Flat item list last given; setListData keeps the caller's list object rather than a copy.
	 */
	private ArrayList<CommonListData> mPlayListDatas = new ArrayList<>();
    /**
     * Rows of at most two items, which is what the adapter shows; rebuilt in place by
     * makeTwoSizeArray.
     */
    private ArrayList<ArrayList<CommonListData>> mShowTwoListDatas = new ArrayList<>();
    private ListFooterUtil mListFooterUtil;

    private NetworkImageView titleImgView;
    private View mListHeader;

    private AdapterView.OnItemClickListener mOnItemClickListener = null;
    private AbsListView.OnScrollListener mOnScrollListener = null;

	public ProgramPlayListFragment() {
	}

	public static ProgramPlayListFragment newInstance() {
		ProgramPlayListFragment fragment = new ProgramPlayListFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_program_play_list, container, false);

        mListView = (ListView) mLayout.findViewById(R.id.lv_play_list);
        if ( mOnItemClickListener != null ) {
        }
        if (mOnScrollListener != null){
            mListView.setOnScrollListener(mOnScrollListener);
        }

        // The header is added before setAdapter, which older Android versions require for header
        // views.
        initListHeader(inflater);
        mListFooterUtil = new ListFooterUtil(getActivity());
        // The footer is added as not selectable, so taps on it are not item clicks.
        mListView.addFooterView(mListFooterUtil.getFooterView(), null, false);

        mAdapter = new CommonShowDetailTwoListAdapter(getActivity(), mShowTwoListDatas, R.layout.item_vod_duration_list);
        mListView.setAdapter(mAdapter);

        mListFooterUtil.setTopLine(true);
        mListFooterUtil.setBottomLine(true);

		return mLayout;
	}

    private void initListHeader(LayoutInflater inflater) {
        mListHeader = inflater.inflate(R.layout.include_program_title, null, false);
        mListView.addHeaderView(mListHeader, null, false);
    }

    /**
     * Fills the header's image, name and date. The image is resized to the bitmap's aspect ratio
     * once it is drawn.
     */
    public void setProgramData(ProgramData programData, ImageLoader imageLoader) {
        titleImgView = (NetworkImageView) mListHeader.findViewById(R.id.iv_program);
        if (programData.topImage != null) {
            titleImgView.setImageUrl(programData.topImage, imageLoader);
            // 이미지 로딩 후 이미지 비율에 맞춰 높이 조절
            titleImgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The view waits until it has a size and a bitmap, because the ratio cannot be
                    // computed before then.
                    if ( titleImgView.getWidth() != 0 && titleImgView.getHeight() != 0
                            && titleImgView.getLayoutParams() != null
                            && titleImgView.getDrawable() != null
                            && (titleImgView.getDrawable() instanceof BitmapDrawable ) ) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleImgView.getLayoutParams();

                        // Stops once the height matches, so the listener, which stays registered,
                        // does not keep resizing on later layout passes.
                        if (lp.height != titleImgView.getHeight()) {
                            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;

                            BitmapDrawable bd = (BitmapDrawable) titleImgView.getDrawable();
                            // Scales the height by the view-to-bitmap width ratio; for example, a
                            // 1080 px view showing a 640×360 bitmap gives s = 1.6875 and a height
                            // of 607.
                            float s = titleImgView.getWidth() / (float) bd.getBitmap().getWidth();
                            lp.height = (int) (s * bd.getBitmap().getHeight());
                            titleImgView.setLayoutParams(lp);
                        }

                    }
                }
            });
        }
        ((TextView)mListHeader.findViewById(R.id.tv_program_title)).setText(programData.name);
        ((TextView)mListHeader.findViewById(R.id.tv_program_date)).setText(programData.date);

        mListHeader.findViewById(R.id.tv_sub_menu).setVisibility(View.VISIBLE);
    }

	/**
	 * Regroups the items into rows and refreshes the adapter.
	 */
	public void setListData(ArrayList<CommonListData> listData) {
        mPlayListDatas = listData;
        makeTwoSizeArray();
        mAdapter.setListData(mShowTwoListDatas);
        mAdapter.notifyDataSetChanged();
	}

    public void setOnListItemClickListener(AdapterView.OnItemClickListener onListItemClick){
        mOnItemClickListener = onListItemClick;
        if ( mListView != null ) {
            mListView.setOnItemClickListener(mOnItemClickListener);
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener){
        mOnScrollListener = onScrollListener;
        if ( mListView != null ) {
            mListView.setOnScrollListener(mOnScrollListener);
        }
    }

    public void setFooterLoading() {
        mListFooterUtil.setLoadingView(true);
    }
    public void setFooterLogo() {
        mListFooterUtil.setLoadingView(false);
    }

    /**
     * 리스트 데이터를 두 개씩 묶어 행 단위 리스트로 변환
     */
    public void makeTwoSizeArray() {

        // An empty or null list returns before clearing, so the rows shown before are left as they
        // were.
        if (mPlayListDatas == null || mPlayListDatas.size() == 0)
            return;

        if (mShowTwoListDatas != null)
            mShowTwoListDatas.clear();

        // Alternates between the left and right slot; for example, five items a to e become rows
        // [a,b], [c,d], [e].
        boolean isLeftData = true;
        ArrayList<CommonListData> rowList = null;

        Log.v("100", "save mSavedDatas size: " + mShowTwoListDatas.size());

        for (int i = 0; i < mPlayListDatas.size(); i++) {

            if (isLeftData) {
                rowList = new ArrayList<>();
            }

            CommonListData c = mPlayListDatas.get(i);

            rowList.add(c);

            // A row is added when its right slot is filled.
            if (!isLeftData)
                mShowTwoListDatas.add(rowList);

            // With an odd count, the last item is added as a row of one.
            if (isLeftData && i == mPlayListDatas.size() - 1){
                mShowTwoListDatas.add(rowList);
            }

            if (!isLeftData)
                isLeftData = true;
            else
                isLeftData = false;
        }
    }


}
