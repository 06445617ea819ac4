/*
 * Stand-in for the TwoWayGridView of the "com.jess.ui" library, which no registry here serves.
 * Only what HomeFragment calls: one horizontal row of the adapter's views, scrolling sideways,
 * rebuilt when the adapter's data changes; a tap on an item calls onItemClick.
 */
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {
    private final LinearLayout mRow;
    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }
    };

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillRow();
    }

    private void fillRow() {
        mRow.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            View item = mAdapter.getView(position, null, mRow);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position, mAdapter.getItemId(position));
                }
            });
            mRow.addView(item);
        }
    }
}
