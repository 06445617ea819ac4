/*
 * EditText that takes an optional font number from its layout attributes and applies it through
 * FMTextUtils.setCustomFont. Each constructor lets the superclass finish first, then reads the
 * attribute and recycles the array before setting the font.
 */
package com.brinovio.arirangtv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.util.FMTextUtils;

public class FontableEditText extends EditText {
	
	public FontableEditText(final Context context, final AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FontableEditText);
		// Reads the first entry of the FontableEditText styleable; -1 marks the attribute as
		// absent and leaves the default font in place.
		final int fontNum = styledAttrs.getInt(0, -1);
		styledAttrs.recycle();
		
		if (fontNum != -1)
        FMTextUtils.setCustomFont(this, context, fontNum);
	}

    public FontableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FontableEditText);
        final int fontNum = styledAttrs.getInt(0, -1);
        styledAttrs.recycle();
        
        if (fontNum != -1)
        FMTextUtils.setCustomFont(this, context, fontNum);
    }
}
