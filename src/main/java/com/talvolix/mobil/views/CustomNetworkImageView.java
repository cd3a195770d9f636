package com.talvolix.mobil.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Showcase banner image loaded by Volley's image loader.
 */
public class CustomNetworkImageView extends NetworkImageView {

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
