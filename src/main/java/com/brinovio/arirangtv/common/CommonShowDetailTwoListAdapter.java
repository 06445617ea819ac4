/*
 * Pairs items into two-cell rows. Element 0 of each inner list fills the left cell, and element 1
 * fills the right cell only when the inner list has exactly two items; otherwise the right cell is
 * made invisible. The row's tag keeps a two-element list of ViewHolders, left first, built on
 * first inflation and read back on reuse. Thumbnails load through the SharedManager image loader.
 * The type icon, date and duration views are optional per layout and are skipped when missing.
 */
package com.brinovio.arirangtv.common;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.SharedManager;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.view.FontableTextView;

import java.util.ArrayList;

/**
 * Two-column adapter like CommonSaveTwoListAdapter, with video type and duration shown. Every tap
 * opens DetailActivity with detail type TYPE_VIDEO, whatever the item's own type.
 */
public class CommonShowDetailTwoListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private int mLayoutId;
	/**
	 * Each inner list is one row of one or two items, and element 0 must exist.
	 */
	private ArrayList<ArrayList<CommonListData>> mListDatas;
	private ImageLoader mImageLoader;

	private Context mContext;

	private class ViewHolder {
		FontableTextView title;
		NetworkImageView img;
		ImageView type;
		FontableTextView date;
		LinearLayout llView;
		FontableTextView duration;
	}

	public CommonShowDetailTwoListAdapter(Context context,
	        ArrayList<ArrayList<CommonListData>> listDatas, int id) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListDatas = listDatas;
		mLayoutId = id;
		mImageLoader = ((SharedManager) mContext.getApplicationContext()).getImageLoader();
	}

	public void setListData(ArrayList<ArrayList<CommonListData>> listDatas) {
		mListDatas = listDatas;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    ArrayList<CommonListData> aItem = mListDatas.get(position);

		// An empty inner list throws IndexOutOfBoundsException here.
		final CommonListData item = aItem.get(0);
		final CommonListData item1;
		// Any size other than 2, for example 1, leaves item1 null, so the right cell is hidden
		// below.
		if(aItem.size() != 2) {
			item1 = null;
        } else {
			item1  = aItem.get(1);
		}

		ViewHolder vh = null;
		ViewHolder vh1 = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mLayoutId, parent, false);
			vh = new ViewHolder();
			vh1 = new ViewHolder();
			vh.title = (FontableTextView) convertView.findViewById(R.id.tv_title);
			vh.date = (FontableTextView) convertView
					.findViewById(R.id.tv_date);
			vh.img = (NetworkImageView) convertView
					.findViewById(R.id.iv_thumbnail);
			vh.type = (ImageView) convertView.findViewById(R.id.iv_vod_type);
			vh.llView = (LinearLayout) convertView
					.findViewById(R.id.llLeft);
			vh.duration = (FontableTextView) convertView.findViewById(R.id.tv_duration);
			vh1.title = (FontableTextView) convertView.findViewById(R.id.tv_title1);
			vh1.date = (FontableTextView) convertView
					.findViewById(R.id.tv_date1);
			vh1.img = (NetworkImageView) convertView
					.findViewById(R.id.iv_thumbnail1);
			vh1.type = (ImageView) convertView.findViewById(R.id.iv_vod_type1);
			vh1.llView = (LinearLayout) convertView
					.findViewById(R.id.llRight);
			vh1.duration = (FontableTextView) convertView.findViewById(R.id.tv_duration1);

		    // Holders are stored left then right, and the reuse branch reads them by index 0 and
		    // 1.
		    ArrayList<ViewHolder> al = new ArrayList<ViewHolder>();
		    al.add(vh);
		    al.add(vh1);
		    convertView.setTag(al);

		} else {
			// The unchecked cast assumes the recycled row came from the inflation branch above.
			ArrayList<ViewHolder> al = (ArrayList<ViewHolder>) convertView.getTag();
			vh = al.get(0);
			vh1 = al.get(1);
		}

		// For left side
		vh.title.setText(Html.fromHtml(item.title));
		vh.img.setImageUrl(item.thumbnail, mImageLoader);
		// A new listener on each bind captures the current left item's URL rather than one from an
		// earlier use of the row.
		vh.llView.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view)
	        {
		        Intent intent = new Intent(mContext, DetailActivity.class);
		        intent.putExtra("detail_url", item.detailUrl);
		        // The type sent is fixed at TYPE_VIDEO here, unlike the saved-list adapter, which forwards
		        // item.type.
		        intent.putExtra("detail_type", DetailActivity.TYPE_VIDEO);
		        mContext.startActivity(intent);
	        }
        });

		if (vh.type != null) {
			// A videoType of 1 picks the full-video icon; any other value, for example 2, picks
			// the clip icon.
			vh.type.setImageResource((item.videoType == 1) ? R.drawable.icon_video_full
					: R.drawable.icon_video_clip);
		}
		if (vh.date != null) {
			vh.date.setText(item.date);
		}
		// For right side
		if (item1 != null)
		{
			// Restores visibility, since a recycled row may have had the right cell hidden.
			vh1.llView.setVisibility(View.VISIBLE);
			// A fresh listener binds the current right item's URL.
			vh1.llView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(mContext, DetailActivity.class);
					intent.putExtra("detail_url", item1.detailUrl);
					intent.putExtra("detail_type", DetailActivity.TYPE_VIDEO);
					mContext.startActivity(intent);
				}
			});

			vh1.title.setText(Html.fromHtml(item1.title));
			vh1.img.setImageUrl(item1.thumbnail, mImageLoader);
			if (vh1.type != null) {
				vh1.type.setImageResource((item1.videoType == 1) ? R.drawable.icon_video_full
								: R.drawable.icon_video_clip);
			}
			if (vh1.date != null) {
				vh1.date.setText(item1.date);
			}
			if (vh1.duration != null) {
				vh1.duration.setText(item1.duration);
			}
		} else {
			// INVISIBLE rather than GONE keeps the empty cell's space in the row.
			vh1.llView.setVisibility(View.INVISIBLE);
		}

		// The left duration is written after the right cell. The two cells use separate views, so
		// this order has no effect on either.
		if (vh.duration != null) {
			vh.duration.setText(item.duration);
		}

		return convertView;
	}
}
