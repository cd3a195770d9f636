package com.talvolix.mobil.bitmap.util;

import android.content.Context;

/**
 * Divider between the items of a RecyclerView, drawn with the theme's list divider.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

	public DividerItemDecoration(Context context, int orientation) {
		super(context, orientation);
	}
}
