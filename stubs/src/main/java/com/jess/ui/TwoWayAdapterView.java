/*
 * Stand-in for the TwoWayAdapterView of the "com.jess.ui" TwoWayGridView library, which no
 * registry here serves. Only what HomeFragment calls: an adapter view that scrolls sideways and
 * hands taps on its items to an OnItemClickListener.
 */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public abstract class TwoWayAdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null) {
            return false;
        }
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);
}
