/*
 * TextView that is always drawn bold, with an optional custom font. It reads the font number from
 * the FontableTextView styleable shared with FontableTextView, applies it through
 * FMTextUtils.setCustomFont when set, and then requests the bold style on whatever typeface
 * results.
 */
package com.brinovio.arirangtv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.util.FMTextUtils;

public class FontableTextBoldView extends TextView {
	
	public FontableTextBoldView(final Context context, final AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FontableTextView);
		// A missing attribute yields -1, so only an explicit font number reaches setCustomFont.
		final int fontNum = styledAttrs.getInt(0, -1);
		styledAttrs.recycle();
		
		if (fontNum != -1)
        FMTextUtils.setCustomFont(this, context, fontNum);
		
		// Passing the current typeface keeps any custom font chosen above and only adds bold; this
		// runs last so it also covers the case where no font was set.
		setTypeface(getTypeface(), Typeface.BOLD);
	}

    public FontableTextBoldView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FontableTextView);
        final int fontNum = styledAttrs.getInt(0, -1);
        styledAttrs.recycle();
        
        if (fontNum != -1)
        FMTextUtils.setCustomFont(this, context, fontNum);
        
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
