/*
 * Shows the saved items from DBMgr as a list whose rows each hold two items, with a footer that
 * shows an empty message when nothing is saved. onCreate loads mSavedDatas from the database.
 * onCreateView pairs those items into mSaveTwoListDatas through makeTwoSizeArray and passes that
 * list to the adapter. When the fragment is hidden, items whose saved flag is false are deleted
 * from the database. When it is shown again, the items are reloaded, the same row list is cleared
 * and refilled, and the adapter is notified.
 */
package com.brinovio.arirangtv.saved;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinovio.arirangtv.BaseFragment;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.common.CommonSaveTwoListAdapter;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.db.DBMgr;
import com.brinovio.arirangtv.util.ListFooterUtil;

import java.util.ArrayList;

public class SavedFragment extends BaseFragment {

    public static final String TAG = "SavedFragment";
    private ListView mListView;
    private ArrayList<CommonListData> mSavedDatas;
    private CommonSaveTwoListAdapter mSavedListAdapter;
    /**
     * Rows of at most two items each, built from mSavedDatas; created once here and then cleared
     * and refilled by makeTwoSizeArray.
     */
    private ArrayList<ArrayList<CommonListData>> mSaveTwoListDatas = new ArrayList<>();
    private View.OnClickListener mClickListener;
    private ListFooterUtil mFooterUtil;

    public static SavedFragment newInstance() {
        SavedFragment fragment = new SavedFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedDatas = new ArrayList<>();
        DBMgr.INSTANCE.getSavedItem(mSavedDatas);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_saved, container, false);
        mListView = (ListView)mLayout.findViewById(R.id.lv_list);
        mFooterUtil = new ListFooterUtil(getActivity());
        mListView.addFooterView(mFooterUtil.getFooterView(),  null, false);
        mFooterUtil.setEmptyText(R.string.saved_empty);

        makeTwoSizeArray();
        mSavedListAdapter = new CommonSaveTwoListAdapter(getActivity(), mSaveTwoListDatas, R.layout.item_saved_list);
        mListView.setAdapter(mSavedListAdapter);

        if(mSavedDatas.size() == 0){
            mFooterUtil.setEmptyView(true);
        }else{
            mFooterUtil.setEmptyView(false);
        }

        return mLayout;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(hidden){
            deleteSaved();
        }else{
            reloadSaved();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Deletes from the database each loaded item whose saved flag is false; mSavedDatas itself is
     * left unchanged until reloadSaved fetches again.
     */
    public void deleteSaved(){
        if(mSavedDatas != null){
            for(CommonListData listData : mSavedDatas){
                if(!listData.saved){
                    DBMgr.INSTANCE.deleteSavedItem(listData.id);
                }
            }
        }
    }

    /**
     * Needs onCreateView to have run first, since it uses mSavedListAdapter and mFooterUtil, which
     * are only created there.
     */
    public void reloadSaved(){
        if(mSavedDatas == null){
            mSavedDatas = new ArrayList<>();
        }
        DBMgr.INSTANCE.getSavedItem(mSavedDatas);

        makeTwoSizeArray();
        mSavedListAdapter.notifyDataSetChanged();
        if(mSavedDatas.size() == 0){
            mFooterUtil.setEmptyView(true);
        }else{
            mFooterUtil.setEmptyView(false);
        }
    }

    /**
     * Pairs consecutive items: with five items, i=0 starts row [0], i=1 adds item 1 and appends
     * [0,1], then [2,3] is built the same way, and i=4 starts [4] and appends it as the last odd
     * row, giving three rows.
     */
    public void makeTwoSizeArray(){
        ArrayList<CommonListData>   rowList = null;
        boolean making = true;

        Log.v("100", "makeTwoSizeArray");

        // Old rows are cleared first, so an emptied list shows no rows.
        if(mSaveTwoListDatas != null){
            mSaveTwoListDatas.clear();
        }

        // With no saved items it stops right after the clear, so the adapter has zero rows to
        // show.
        if(mSavedDatas == null || mSavedDatas.size() == 0){
            return;
        }

        Log.v("100", "save mSavedDatas size: " + mSavedDatas.size());
        for(int i=0; i<mSavedDatas.size(); i++){
            if(making){
                rowList = new ArrayList<>();
            }

            CommonListData  data = mSavedDatas.get(i);
            rowList.add(data);

            // making is false on the second item of a row, so the row is complete and is appended
            // now.
            if(!making){
                mSaveTwoListDatas.add(rowList);
            }

            // A lone last item never gets a partner, so without this check an odd final item would
            // be dropped.
            if(making && i == mSavedDatas.size()-1){
                mSaveTwoListDatas.add(rowList);
            }

            if(!making){
                making = true;
            }else{
                making = false;
            }
        }

        Log.v("100", "save mNewsTwoListDatas size : " + mSaveTwoListDatas.size());
        Log.v("100", "save mNewsTwoListDatas size : " + mSaveTwoListDatas.toString());
    }
}
