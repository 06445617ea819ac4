/*
 * Lists the program titles of one TV category, two per row, on top of the category handling of
 * CategoryListFragment. onCreate picks the category by index from the saved state or the arguments
 * and builds the adapter, which initLayout sets on the list. Every onResume and every category
 * click starts a background parse of that category's shows. The result replaces the list, is
 * regrouped into rows and is pushed to the adapter.
 */
package com.brinovio.arirangtv.program;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.common.CategoryListFragment;
import com.brinovio.arirangtv.common.CommonShowTwoListAdapter;
import com.brinovio.arirangtv.data.BrinovioAPI;
import com.brinovio.arirangtv.data.CategoryData;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.parser.ShowsParser;
import com.brinovio.arirangtv.util.Logger;

import java.util.ArrayList;

/**
 * 프로그램 제목 리스트가 보여지는 화면.
 */
public class ShowListFragment extends CategoryListFragment{

	public static final String TAG = "ShowListFragment";

    private CommonShowTwoListAdapter mAdapter;

    /**
     * Last parsed result; it is replaced by each load, not appended to.
     */
    private ArrayList<CommonListData> mShowListDatas = new ArrayList<>();
    /**
     * Rows of at most two items, cleared and rebuilt on every load.
     */
    private ArrayList<ArrayList<CommonListData>> mShowTwoListDatas = new ArrayList<>();

	/**
	 * Stores the category index in the arguments.
	 */
	public static ShowListFragment newInstance(int categoryIndex) {
		ShowListFragment fragment = new ShowListFragment();
		Bundle b = new Bundle();
		// The same key is used for the saved state, so both paths read SUBMENU_INDEX.
		b.putInt(SUBMENU_INDEX, categoryIndex);
		fragment.setArguments(b);
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The category list is read first, so the selected index can pick its entry below.
        mCategory = BrinovioAPI.INSTANCE.getTVCategory();

        if ( savedInstanceState != null ) {
            mSelectedCategoryIndex = savedInstanceState.getInt(SUBMENU_INDEX, 0);
        }
        else if ( getArguments() != null ) {
            mSelectedCategoryIndex = getArguments().getInt(SUBMENU_INDEX, 0);
        }

        mSelectedCategory = mCategory.get(mSelectedCategoryIndex);

        // Created before super.onCreate, so it is ready wherever the base class calls initLayout.
        mAdapter = new CommonShowTwoListAdapter(getActivity(), mShowTwoListDatas, R.layout.item_show_list);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        mListView.setAdapter(mAdapter);
    }

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning to this screen fetches the selected category
		// again.
		getShowsList(mSelectedCategory.categoryCode);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the index under the argument key that onCreate reads back.
		outState.putInt(SUBMENU_INDEX, mSelectedCategoryIndex);
		super.onSaveInstanceState(outState);
	}

    @Override
    protected void onClickCategoryItem(int index, CategoryData categoryData) {
        // Loads the clicked category's shows without changing the stored selection here.
        getShowsList(categoryData.categoryCode);
    }

    /**
     * Shows 데이터 요청
     */
    private void getShowsList(String code) {
        AsyncTask<String, Void, ArrayList<CommonListData>> listAsyncTask = new AsyncTask<String, Void, ArrayList<CommonListData>>() {
            @Override
            protected ArrayList<CommonListData> doInBackground(String... params) {
                // A new parser for each request, so loads share no parser state.
                ShowsParser showsParser = new ShowsParser();
                return showsParser.showListParser(params[0]);
            }

            @Override
            protected void onPostExecute(ArrayList<CommonListData> commonListDatas) {
                // Replaces the previous list, so the screen shows only the latest category.
                mShowListDatas = commonListDatas;
                for (CommonListData l : mShowListDatas) {
                    Logger.debug(TAG, "Show Title : " + l.title);
                }
                makeTwoSizeArray();
                mAdapter.setListData(mShowTwoListDatas);
                mAdapter.notifyDataSetChanged();
            }
        };
        listAsyncTask.execute(code);
    }

    /**
     * 리스트 데이터를 두 개씩 묶어 행 단위 리스트로 변환
     */
    public void makeTwoSizeArray() {

        // Clearing comes before the empty check, so a null or empty result empties the list
        // instead of leaving stale rows.
        if (mShowTwoListDatas != null)
            mShowTwoListDatas.clear();

        // A null or empty result leaves no rows.
        if (mShowListDatas == null || mShowListDatas.size() == 0)
            return;

        boolean isLeftData = true;
        ArrayList<CommonListData> rowList = null;

        Log.v("100", "save mSavedDatas size: " + mShowTwoListDatas.size());

        // Same pairing as the play list fragment: five titles give rows of two, two and one.
        for (int i = 0; i < mShowListDatas.size(); i++) {

            if (isLeftData) {
                rowList = new ArrayList<CommonListData>();
            }

            CommonListData c = mShowListDatas.get(i);

            rowList.add(c);

            if (!isLeftData)
                mShowTwoListDatas.add(rowList);

            // With an odd count, the final title gets a row of its own.
            if (isLeftData && i == mShowListDatas.size() - 1){
                mShowTwoListDatas.add(rowList);
            }

            if (!isLeftData)
                isLeftData = true;
            else
                isLeftData = false;
        }
    }

}
