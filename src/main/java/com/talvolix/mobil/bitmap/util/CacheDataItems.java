package com.talvolix.mobil.bitmap.util;

import android.util.SparseArray;

import com.talvolix.mobil.items.EpisodeItem;
import com.talvolix.mobil.items.ProductItem;
import com.talvolix.mobil.resItems.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The service data that CacheManagerServiceData keeps for the process: channels and products by
 * filter, episodes by id. The maps are created on first use.
 */
public class CacheDataItems {

	public HashMap<String, List<Channel>> mChannelList;
	public HashMap<String, List<ProductItem>> mProductItem;
	public SparseArray<ArrayList<EpisodeItem>> mEpisodeItem;
}
