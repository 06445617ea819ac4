/*
 * Lays items out two per row. Each list entry is an inner list: its first item fills the left
 * cell, and its second item fills the right cell only when the inner list holds exactly two;
 * otherwise the right cell is made invisible. Each row's tag holds a list of two ViewHolders, left
 * then right, created on first inflation and read back on reuse. Tapping a cell opens
 * DetailActivity with that item's type and detail URL. Tapping a saved icon flips that item's
 * saved flag in place through SavedIconClickListener, so the change lives in the CommonListData
 * objects of the list passed in.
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

public class CommonSaveTwoListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private int mLayoutId;
    /**
     * Each inner list is one row and needs at least one item, because element 0 is always read.
     */
    private ArrayList<ArrayList<CommonListData>> mListDatas;
    private ImageLoader mImageLoader;

    private Context mContext;

    /**
     * One holder is used per cell, so each row carries two.
     */
    private class ViewHolder {
        FontableTextView title;
        NetworkImageView img;
        FontableTextView date;
        LinearLayout llView;
        ImageView savedIcon;
    }

    public CommonSaveTwoListAdapter(Context context,
            ArrayList<ArrayList<CommonListData>> listDatas, int id) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListDatas = listDatas;
        mLayoutId = id;
        mImageLoader = ((SharedManager) mContext.getApplicationContext())
                .getImageLoader();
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
        // A size of 1, or anything other than 2, leaves item1 null, and the right cell is hidden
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
            vh.savedIcon = (ImageView) convertView
                    .findViewById(R.id.iv_saved_icon);
            vh.llView = (LinearLayout) convertView
                    .findViewById(R.id.llLeft);
            vh1.title = (FontableTextView) convertView.findViewById(R.id.tv_title1);
            vh1.date = (FontableTextView) convertView
                    .findViewById(R.id.tv_date1);
            vh1.img = (NetworkImageView) convertView
                    .findViewById(R.id.iv_thumbnail1);
            vh1.savedIcon = (ImageView) convertView
                    .findViewById(R.id.iv_saved_icon1);
            vh1.llView = (LinearLayout) convertView
                    .findViewById(R.id.llRight);
            // Both holders share one tag in left-then-right order, and the reuse branch reads them
            // back by index.
            ArrayList<ViewHolder> al = new ArrayList<ViewHolder>();
            al.add(vh);
            al.add(vh1);
            convertView.setTag(al);
        } else {
            // The unchecked cast assumes the recycled row was built by the branch above.
            ArrayList<ViewHolder> al = (ArrayList<ViewHolder>) convertView.getTag();
            vh = al.get(0);
            vh1 = al.get(1);
        }

        // For left side
        vh.title.setText(Html.fromHtml(item.title));
        vh.img.setImageUrl(item.thumbnail, mImageLoader);
        // A fresh listener is made on each bind so it captures the item now shown, not the one the
        // recycled row first held.
        vh.llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("detail_type", item.type);
                intent.putExtra("detail_url", item.detailUrl);
                mContext.startActivity(intent);
            }
        });
        // The icon is set from the flag on every bind, since a recycled row may still show another
        // item's state.
        vh.savedIcon
                .setImageResource((item.saved) ? R.drawable.icon_saved_on
                        : R.drawable.icon_saved);
        // The listener is rebuilt on each bind so it flips the current item's flag.
        vh.savedIcon.setOnClickListener(new SavedIconClickListener(item));

        if (vh.date != null) {
            vh.date.setText(item.date);
        }

        // For right side
        if (item1 != null)
        {
            // Made visible again because a recycled row may have had this cell hidden for a
            // one-item entry.
            vh1.llView.setVisibility(View.VISIBLE);

            vh1.title.setText(Html.fromHtml(item1.title));
            vh1.img.setImageUrl(item1.thumbnail, mImageLoader);
            vh1.llView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("detail_type", item1.type);
                    intent.putExtra("detail_url", item1.detailUrl);
                    mContext.startActivity(intent);
                }
            });
            vh1.savedIcon
                    .setImageResource((item1.saved) ? R.drawable.icon_saved_on
                                    : R.drawable.icon_saved);
            vh1.savedIcon.setOnClickListener(new SavedIconClickListener(item1));

            if (vh1.date != null) {
                vh1.date.setText(item1.date);
            }
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space in the layout.
            vh1.llView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Toggles the item's saved mark and its icon. SavedFragment deletes unmarked items when the tab
     * is hidden.
     */
    private static class SavedIconClickListener implements View.OnClickListener {
        /**
         * This is the same object held in the adapter's list, so changing it changes the list data
         * itself.
         */
        private final CommonListData mItem;

        SavedIconClickListener(CommonListData item) {
            mItem = item;
        }

        @Override
        public void onClick(View view) {
            // The flag is flipped first, and the icon is then drawn from the new value: false
            // becomes true and shows icon_saved_on.
            mItem.saved = !mItem.saved;
            ((ImageView) view).setImageResource(mItem.saved ? R.drawable.icon_saved_on : R.drawable.icon_saved);
        }
    }
}
