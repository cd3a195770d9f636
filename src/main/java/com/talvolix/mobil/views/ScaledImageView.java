/*
 * NetworkImageView subclass that stores its Context and, when measured, calls getDrawable and then
 * leaves all sizing to the NetworkImageView measurement pass.
 */
package com.talvolix.mobil.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class ScaledImageView extends NetworkImageView {

    Context mContext;
    float targetHeight;

    public ScaledImageView(Context context) {
        super(context);
        mContext = context;
    }

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getDrawable();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
