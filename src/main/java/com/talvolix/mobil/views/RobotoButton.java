/*
 * Button that sets a Roboto typeface from assets when constructed, picked by the first attribute
 * of the TypefacedTextView styleable, in the same way as the EditText and TextView variants in
 * this package.
 */
package com.talvolix.mobil.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.talvolix.mobil.R;

public class RobotoButton extends Button {

    public RobotoButton(Context context) {
        super(context);
        onInitTypeface(context, null, 0);
    }

    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInitTypeface(context, attrs, 0);
    }

    public RobotoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInitTypeface(context, attrs, defStyleAttr);
    }


    private void onInitTypeface(Context context, AttributeSet attrs, int defStyle) {
        // In edit mode, as in layout previews, no font is loaded and the default typeface remains.
        if (!isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
            String typeface = array.getString(0);
            // The array is recycled after reading; the String already obtained stays valid.
            array.recycle();
            // Null gives Medium. ROBOTO_MEDIUM, ROBOTO_REGULAR and ROBOTO_CONDENSED_BOLD map to
            // their own files. Any other value falls to Thin, so ROBOTO_BOLD yields Roboto-Thin on
            // a button.
            if (typeface != null) {
                if (typeface.equals("ROBOTO_MEDIUM")) {
                    setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                } else if (typeface.equals("ROBOTO_REGULAR")) {
                    setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                } else if (typeface.equals("ROBOTO_CONDENSED_BOLD")) {
                    setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf"));
                } else {
                    setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf"));
                }
            } else {
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
            }
        }
    }
}
