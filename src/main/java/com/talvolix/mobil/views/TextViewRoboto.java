/*
 * TextView that replaces its typeface at construction with a Roboto font loaded from assets. The
 * two-argument constructor, used when inflating from XML, reads a typeface name string from the
 * TypefacedTextView styleable and maps it to a font file. The one- and three-argument constructors
 * ignore any attributes and always apply Roboto-Medium. In edit mode, as in layout previews, no
 * font is set.
 */
package com.talvolix.mobil.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvolix.mobil.R;

/**
 * Supported attributes:
 * - typeface: one of ROBOTO_* values declared here.
 */
public class TextViewRoboto extends TextView {

    /**
     * Integer codes for Roboto styles. The style methods here match typeface names as strings, not
     * these numbers.
     */
    public static final int ROBOTO_THIN = 0;
    public static final int ROBOTO_THIN_ITALIC = 1;
    public static final int ROBOTO_LIGHT = 2;
    public static final int ROBOTO_LIGHT_ITALIC = 3;
    public static final int ROBOTO_REGULAR = 4;
    public static final int ROBOTO_ITALIC = 5;
    public static final int ROBOTO_MEDIUM = 6;
    public static final int ROBOTO_MEDIUM_ITALIC = 7;
    public static final int ROBOTO_BOLD = 8;
    public static final int ROBOTO_BOLD_ITALIC = 9;
    public static final int ROBOTO_BLACK = 10;
    public static final int ROBOTO_BLACK_ITALIC = 11;
    public static final int ROBOTO_CONDENSED_LIGHT = 12;
    public static final int ROBOTO_CONDENSED_LIGHT_ITALIC = 13;
    public static final int ROBOTO_CONDENSED_REGULAR = 14;
    public static final int ROBOTO_CONDENSED_ITALIC = 15;
    public static final int ROBOTO_CONDENSED_BOLD = 16;
    public static final int ROBOTO_CONDENSED_BOLD_ITALIC = 17;
    public static final int ROBOTO_SLAB_THIN = 18;
    public static final int ROBOTO_SLAB_LIGHT = 19;
    public static final int ROBOTO_SLAB_REGULAR = 20;
    public static final int ROBOTO_SLAB_BOLD = 21;
    Context context;

    public TextViewRoboto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Goes through the attribute-free style, so a typeface attribute passed in attrs is not
        // read on this path.
        style(context);
    }

    public TextViewRoboto(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        style(context, attrs);
    }

    public TextViewRoboto(Context context) {
        super(context);
        this.context = context;
        style(context);
    }

    /**
     * Always Roboto-Medium outside edit mode.
     */
    private void style(Context context) {
        if (!isInEditMode())
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
    }

    private void style(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            // Only index 0 of TypefacedTextView, its first attribute, is read, and the string is
            // taken before recycle hands the array back.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
            String typeface = a.getString(0);
            a.recycle();
            // Six names map to their own files: ROBOTO_MEDIUM, ROBOTO_REGULAR, ROBOTO_BOLD,
            // ROBOTO_CONDENSED_REGULAR, ROBOTO_CONDENSED_LIGHT and ROBOTO_CONDENSED_BOLD. Any
            // other non-null string, such as ROBOTO_LIGHT or ROBOTO_SLAB_BOLD, falls to
            // Roboto-Thin, and a missing attribute gives Roboto-Medium.
            if (typeface != null) {
                if (typeface.equals("ROBOTO_MEDIUM")) {
                    setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
                } else if (typeface.equals("ROBOTO_REGULAR")) {
                    setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
                } else if (typeface.equals("ROBOTO_BOLD")) {
                    setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
                } else if (typeface.equals("ROBOTO_CONDENSED_REGULAR")) {
                    setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf"));
                } else if (typeface.equals("ROBOTO_CONDENSED_LIGHT")) {
                    setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.ttf"));
                } else if (typeface.equals("ROBOTO_CONDENSED_BOLD")) {
                    setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf"));
                } else {
                    // The match is case-sensitive, so roboto_bold also lands here and gives Thin.
                    setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf"));
                }
            } else {
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
            }
        }
    }
}
