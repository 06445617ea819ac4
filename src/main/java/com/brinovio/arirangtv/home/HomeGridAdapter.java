/*
 * Binds a list of items to grid cells inflated from a layout the caller gives, which must contain
 * the thumbnail and title ids read in getView. Recycled cells are reused, and thumbnails load
 * through the application's shared image loader.
 */
package com.brinovio.arirangtv.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.SharedManager;
import com.brinovio.arirangtv.data.CommonListData;

import java.util.ArrayList;

/**
 * Adapter of the home grids: each item's thumbnail and title in the given layout.
 */
public class HomeGridAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<CommonListData> mListDatas;
	private int mLayoutId;
	private ImageLoader mImageLoader;

	/**
	 * The application context must be SharedManager for the image loader cast to succeed; the list
	 * is kept by reference, so later changes to it appear after notifyDataSetChanged.
	 */
	public HomeGridAdapter(Context context, ArrayList<CommonListData> listDatas, int layoutId) {
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListDatas = listDatas;
		mLayoutId = layoutId;
		mImageLoader = ((SharedManager) context.getApplicationContext()).getImageLoader();
	}

	@Override
	public int getCount() {
		return mListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an item's id changes when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new cells are inflated; a recycled cell has both its image URL and title
		// overwritten, so nothing from its previous item stays.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mLayoutId, parent, false);
		}
		CommonListData item = mListDatas.get(position);
		((NetworkImageView) convertView.findViewById(R.id.iv_thumbnail)).setImageUrl(item.thumbnail, mImageLoader);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(item.title);
		return convertView;
	}
}
