/*
 * Button that reads an optional integer font attribute from layout XML and, when present, passes
 * it with the view and context to FMTextUtils.setCustomFont. Both constructors repeat the same
 * steps after the superclass has applied its own styling.
 */
package com.brinovio.arirangtv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.brinovio.arirangtv.R;
import com.brinovio.arirangtv.util.FMTextUtils;

public class FontableButton extends Button {
	
	public FontableButton(final Context context, final AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FontableButton);
		// Index 0 is the first attribute of the FontableButton styleable; the default -1 comes
		// back when the layout omits it, and that case skips the font call.
		final int fontNum = styledAttrs.getInt(0, -1);
		styledAttrs.recycle();
		
		if (fontNum != -1)
        FMTextUtils.setCustomFont(this, context, fontNum);
	}

    public FontableButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.FontableButton);
        final int fontNum = styledAttrs.getInt(0, -1);
        // The array is recycled once the int is read, since nothing after this line reads from it.
        styledAttrs.recycle();
        
        if (fontNum != -1)
        FMTextUtils.setCustomFont(this, context, fontNum);
    }
}
