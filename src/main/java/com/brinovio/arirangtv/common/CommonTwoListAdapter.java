/*
 * Shows rows of one or two news entries side by side, built the same way as the other two-column
 * adapter. The outer list holds rows, each inner list holds one or two CommonListData, and both
 * ViewHolders are cached in order in the view's tag. Besides titles and thumbnails, it binds a
 * video-type icon, a date and a duration when the layout has those views. Tapping a half starts
 * DetailActivity with TYPE_NEWS and that entry's detail URL.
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

public class CommonTwoListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ArrayList<ArrayList<CommonListData>> mListDatas;
	private int mLayoutId;
	private ImageLoader mImageLoader;
	
	/**
	 * The context's application must be a SharedManager for the shared ImageLoader cast to
	 * succeed. The layout supplies the view ids looked up in getView.
	 */
	public CommonTwoListAdapter(Context context, ArrayList<ArrayList<CommonListData>> data, int layoutId) {
		mContext = context;
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListDatas = data;
		mLayoutId = layoutId;
		mImageLoader = ((SharedManager)mContext.getApplicationContext()).getImageLoader();
	}
	
	public void setListData(ArrayList<ArrayList<CommonListData>> data) {
		mListDatas = data;
	}
	
	@Override
	public int getCount() {
		// A row count, not an entry count: [[a,b],[c]] gives 2.
		return mListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's inner list rather than one entry.
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArrayList<CommonListData> list = mListDatas.get(position);
		final CommonListData item = list.get(0);
		// An empty inner list makes get(0) throw. Only an inner list of exactly two entries
		// produces a right-hand item.
		final CommonListData item1 = (list.size() == 2) ? list.get(1) : null;

		ViewHolder holder;
		ViewHolder holder1;
		// The type, date and duration views may be missing from a given layout; findViewById then
		// yields null, and the binding code below checks for that.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mLayoutId, parent, false);
			
			holder = new ViewHolder();
			holder1 = new ViewHolder();
			
			holder.title = (FontableTextView)convertView.findViewById(R.id.tv_title);
			holder.date = (FontableTextView)convertView.findViewById(R.id.tv_date);
			holder.img = (NetworkImageView)convertView.findViewById(R.id.iv_thumbnail);
			holder.type = (ImageView)convertView.findViewById(R.id.iv_vod_type);
			holder.llView = (LinearLayout)convertView.findViewById(R.id.llLeft);
			holder.duration = (FontableTextView)convertView.findViewById(R.id.tv_duration);
			
			holder1.title = (FontableTextView)convertView.findViewById(R.id.tv_title1);
			holder1.date = (FontableTextView)convertView.findViewById(R.id.tv_date1);
			holder1.img = (NetworkImageView)convertView.findViewById(R.id.iv_thumbnail1);
			holder1.type = (ImageView)convertView.findViewById(R.id.iv_vod_type1);
			holder1.llView = (LinearLayout)convertView.findViewById(R.id.llRight);
			holder1.duration = (FontableTextView)convertView.findViewById(R.id.tv_duration1);

			ArrayList<ViewHolder> alHolder = new ArrayList<ViewHolder>();
			alHolder.add(holder);
			alHolder.add(holder1);
			convertView.setTag(alHolder);
		} else {
			// Index 0 is the left holder and 1 the right, matching the order in which they were
			// added.
			ArrayList<ViewHolder> alHolder = (ArrayList<ViewHolder>) convertView.getTag();
			holder = alHolder.get(0);
			holder1 = alHolder.get(1);
		}
		
		holder.title.setText(Html.fromHtml(item.title));
		holder.img.setImageUrl(item.thumbnail, mImageLoader);
		// Rebound on each call so the listener captures the current row's item, not one from a
		// recycled row.
		holder.llView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DetailActivity.class);
				intent.putExtra("detail_type", DetailActivity.TYPE_NEWS);
				intent.putExtra("detail_url", item.detailUrl);
				mContext.startActivity(intent);
			}
		});
		// A videoType of 1 picks the full-video icon; any other value, 0 included, picks the clip
		// icon.
		if(holder.type != null) holder.type.setImageResource(item.videoType == 1 ? R.drawable.icon_video_full : R.drawable.icon_video_clip);
		if(holder.date != null) holder.date.setText(item.date);
		// The duration is written only when the layout has the view and the entry has a duration
		// string.
		if(holder.duration != null && item.duration != null) holder.duration.setText(item.duration);
		
		// The right half is shown again on every bind because a recycled view may have been hidden
		// by an earlier one-item row. INVISIBLE keeps its space in the layout.
		if(item1 != null) {
			holder1.llView.setVisibility(View.VISIBLE);
			holder1.title.setText(Html.fromHtml(item1.title));
			holder1.img.setImageUrl(item1.thumbnail, mImageLoader);
			holder1.llView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, DetailActivity.class);
					intent.putExtra("detail_type", DetailActivity.TYPE_NEWS);
					intent.putExtra("detail_url", item1.detailUrl);
					mContext.startActivity(intent);
				}
			});
			if(holder1.type != null) holder1.type.setImageResource(item1.videoType == 1 ? R.drawable.icon_video_full : R.drawable.icon_video_clip);
			if(holder1.date != null) holder1.date.setText(item1.date);
			if(holder1.duration != null) holder1.duration.setText(item1.duration);
		} else {
			holder1.llView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	private class ViewHolder {
		NetworkImageView img;
		FontableTextView title;
		ImageView type;
		FontableTextView date;
		LinearLayout llView;
		FontableTextView duration;
	}
}
