/*
 * Inflates the list_footer_view layout once per instance and keeps handles to its empty text,
 * loading text and logo image. A caller attaches the layout to a ListView as a footer and then
 * switches its parts on and off: a loading text or a logo, an optional empty message, and top and
 * bottom divider lines whose visibility and colour can be set. Every setter acts on the same
 * inflated layout, so changes show wherever that footer is attached.
 */
package com.brinovio.arirangtv.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.arirangtv.R;

public class ListFooterUtil {
	private Context mContext;
	private LinearLayout mLayout;
	private TextView mEmptyText;
	private TextView mLoadingText;
	private ImageView mLogoImage;

	public ListFooterUtil(Context context) {
		this.mContext = context;

		// Inflating with a null root leaves layout params unset until the ListView adds the view.
		mLayout = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_footer_view, null, false);

		mEmptyText = (TextView) mLayout.findViewById(R.id.tvEmpty);
		mLoadingText = (TextView) mLayout.findViewById(R.id.tvLoading);
		mLogoImage = (ImageView) mLayout.findViewById(R.id.ivUmmawaLogo);
	}

	public View getFooterView() {
		return mLayout;
	}

	public void addFooterLayout(ListView listView) {
		// A null data object and isSelectable false mean the footer row cannot be clicked or
		// selected. Before API 19, ListView only accepts footers added before setAdapter.
		listView.addFooterView(mLayout, null, false);
	}

	public void setEmptyText(CharSequence emptyText) {
		// The null checks only skip the update when the layout has no tvEmpty or tvLoading view.
		if (mEmptyText != null) {
			mEmptyText.setText(emptyText);
		}
	}

	public void setEmptyText(int emptyTextId) {
		if (mEmptyText != null) {
			mEmptyText.setText(emptyTextId);
		}
	}

	public void setLoadingText(CharSequence loadingText) {
		if (mLoadingText != null) {
			mLoadingText.setText(loadingText);
		}
	}

	public void setLoadingText(int loadingTextId) {
		if (mLoadingText != null) {
			mLoadingText.setText(loadingTextId);
		}
	}

	/**
	 * 리스트 바닥에 .... 로딩중 텍스트 or 로고 설정
	 * 
	 * @param flag
	 *            true -> .... 로딩중, false -> 로고
	 */
	public void setLoadingView(boolean flag) {
		// Exactly one of the two views is visible afterwards. GONE also frees the space of the
		// hidden one.
		if (flag) {
			mLoadingText.setVisibility(View.VISIBLE);
			mLogoImage.setVisibility(View.GONE);
		} else {
			mLoadingText.setVisibility(View.GONE);
			mLogoImage.setVisibility(View.VISIBLE);
		}
	}

	public void setTopLine(boolean flag) {
		// The line views are looked up on every call instead of being cached in fields.
		mLayout.findViewById(R.id.vTopLine).setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void setTopLineColor(int color) {
		mLayout.findViewById(R.id.vTopLine).setBackgroundColor(color);
	}

	public void setBottomLine(boolean flag) {
		mLayout.findViewById(R.id.vBottomLine).setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void setBottomLineColor(int color) {
		mLayout.findViewById(R.id.vBottomLine).setBackgroundColor(color);
	}

	public void setEmptyView(boolean flag) {
		// Hides with GONE, so the footer shrinks instead of keeping blank space.
		mEmptyText.setVisibility(flag ? View.VISIBLE : View.GONE);
	}
}
