package com.talvolix.mobil.adapters;

import android.content.Context;

import com.talvolix.mobil.items.SubMenuItem;

import java.util.List;

/**
 * The category list of the tablet layout: the same rows of sub menu names as the phone's filter
 * drop-down.
 */
public class AdapterCategoryList extends AdapterFilterCategory {

    public AdapterCategoryList(Context context, List<SubMenuItem> objects) {
        super(context, objects);
    }
}
