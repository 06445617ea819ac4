/*
 * Backs a list with one row per CommonListData. Rows are inflated from the layout id given to the
 * constructor and reused through a ViewHolder kept in the row's tag. Thumbnails load through the
 * image loader taken from the application object, which must be a SharedManager. The type icon,
 * date and duration views are optional, so the same adapter serves layouts that lack them.
 */
package com.brinovio.arirangtv.common;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.SharedManager;
import com.brinovio.arirangtv.data.CommonListData;
import com.brinovio.arirangtv.view.FontableTextView;

import java.util.ArrayList;

public class CommonListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private int mLayoutId;
	private ArrayList<CommonListData> mListDatas;
	private ImageLoader mImageLoader;
	private Context mContext;

	/**
	 * Caches a row's view lookups so a reused row skips findViewById.
	 */
	private class ViewHolder {
		FontableTextView title;
		NetworkImageView img;
		ImageView type;
		FontableTextView date;
		FontableTextView duration;
	}

	public CommonListAdapter(Context context,
			ArrayList<CommonListData> listDatas, int id) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListDatas = listDatas;
		mLayoutId = id;
		// Throws ClassCastException if the application object is not a SharedManager.
		mImageLoader = ((SharedManager) mContext.getApplicationContext())
				.getImageLoader();
	}

	/**
	 * Only swaps the list reference. The list view shows the new data after notifyDataSetChanged
	 * is called.
	 */
	public void setListData(ArrayList<CommonListData> listDatas) {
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

		ViewHolder vh;
		final CommonListData item = mListDatas.get(position);

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mLayoutId, parent, false);
			vh = new ViewHolder();
			vh.title = (FontableTextView) convertView.findViewById(R.id.tv_title);
			vh.date = (FontableTextView) convertView
					.findViewById(R.id.tv_date);
			vh.img = (NetworkImageView) convertView
					.findViewById(R.id.iv_thumbnail);
			vh.type = (ImageView) convertView.findViewById(R.id.iv_vod_type);
			vh.duration = (FontableTextView) convertView.findViewById(R.id.tv_duration);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The title may carry HTML markup, which Html.fromHtml turns into styled text.
		vh.title.setText(Html.fromHtml(item.title));
		// The URL is set on every bind, so a reused row is pointed at its current item's
		// thumbnail.
		vh.img.setImageUrl(item.thumbnail, mImageLoader);
		if (vh.type != null) {
			// A videoType of 1 shows the full-video icon; any other value, for example 2, shows
			// the clip icon.
			vh.type.setImageResource((item.videoType == 1) ? R.drawable.icon_video_full
					: R.drawable.icon_video_clip);
		}
		if (vh.date != null) {
			vh.date.setText(item.date);
		}
		if (vh.duration != null) {
			vh.duration.setText(item.duration);

		}
		return convertView;
	}
}
