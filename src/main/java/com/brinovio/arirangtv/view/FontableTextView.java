/*
 * TextView that applies a custom font when the layout gives one. Each constructor calls the
 * superclass, reads index 0 of the FontableTextView styleable with -1 meaning unset, recycles the
 * array, and then calls FMTextUtils.setCustomFont only for a real value.
 */
package com.brinovio.arirangtv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.util.FMTextUtils;

public class FontableTextView extends TextView {
	
	public FontableTextView(final Context context, final AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FontableTextView);
		final int fontNum = styledAttrs.getInt(0, -1);
		styledAttrs.recycle();
		
		if (fontNum != -1)
        FMTextUtils.setCustomFont(this, context, fontNum);
	}

    public FontableTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FontableTextView);
        // -1 is the default for an absent attribute and is kept out of the font call by the check
        // below.
        final int fontNum = styledAttrs.getInt(0, -1);
        styledAttrs.recycle();
        
        if (fontNum != -1)
        FMTextUtils.setCustomFont(this, context, fontNum);
    }
}
