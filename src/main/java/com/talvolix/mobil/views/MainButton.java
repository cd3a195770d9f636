/*
 * Compound view that inflates home_button into itself and keeps that layout's icon and label
 * views. The Set methods forward an image or text to those views.
 */
package com.talvolix.mobil.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvolix.mobil.R;

public class MainButton extends LinearLayout {
    private ImageView imgIco;
    private ImageView imageView;
    private TextView textView;

    public MainButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.home_button, this);
        imgIco = (ImageView) findViewById(R.id.ImgIcoHomeButton);
        textView = (TextView) findViewById(R.id.TxtHomeButton);

    }

    public MainButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.home_button, this);
        imgIco = (ImageView) findViewById(R.id.ImgIcoHomeButton);
        textView = (TextView) findViewById(R.id.TxtHomeButton);
    }

    public void SetImage(Drawable conImage) {
    }

    public void SetImageIcon(int conImage) {
        // The resource id becomes the icon view's background, so it can sit behind a drawable set
        // through the Drawable overload.
        imgIco.setBackgroundResource(conImage);
    }

    public void SetImageIcon(Drawable conImage) {
        imgIco.setImageDrawable(conImage);
    }

    public void SetText(CharSequence text) {
        textView.setText(text);
    }

    public void SetBackgorundImage(int drawable) {
    }

    @Override
    public void setPressed(boolean pressed) {
        // The label is marked selected on every press-state change, including release, and nothing
        // here clears that selection.
        textView.setSelected(true);
        super.setPressed(pressed);
    }

}
