/*
 * Holds in-memory lists of channels, products and episodes in one CacheDataItems object, shared
 * through a lazily created singleton. Each accessor first makes sure the holder and the map it
 * needs exist, then returns the stored collection itself. Callers therefore read and fill the
 * cache by changing the returned list or map. A key seen for the first time gets an empty list
 * that stays in the map afterwards.
 */
package com.talvolix.mobil.volley;

import android.util.SparseArray;

import com.talvolix.mobil.bitmap.util.CacheDataItems;
import com.talvolix.mobil.items.EpisodeItem;
import com.talvolix.mobil.items.ProductItem;
import com.talvolix.mobil.resItems.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CacheManagerServiceData {

	private static CacheManagerServiceData mCacheManager;
	/**
	 * Static, so every caller sees the same holder whichever instance it goes through;
	 * getCacheData creates it on first use.
	 */
	private static CacheDataItems mCacheDataItems;

	public synchronized static CacheManagerServiceData getInstance() {
		if(mCacheManager==null)
			mCacheManager=new CacheManagerServiceData();
		return mCacheManager;
	}
	
	public CacheDataItems getCacheData() {
    	if(mCacheDataItems==null)
    		mCacheDataItems = new CacheDataItems();
		return mCacheDataItems;
	}
    
	/**
	 * getLiveTvDataFromCache is called for its side effect of creating the holder and the channel
	 * map. The list returned is the one stored under filterId, so adding channels to it fills the
	 * cache for that filter.
	 */
	public List<Channel> getLiveTvDataFromCacheByFilterId(String filterId) {
		getLiveTvDataFromCache();
		if (mCacheDataItems.mChannelList.get(filterId) == null)
			mCacheDataItems.mChannelList.put(filterId,new ArrayList<Channel>());
		
		return mCacheDataItems.mChannelList.get(filterId);
	}

	public HashMap<String, List<ProductItem>> getProductDataFromCache() {
		getCacheData();
		if(mCacheDataItems.mProductItem==null)
			mCacheDataItems.mProductItem = new HashMap<String, List<ProductItem>>();
		
		return mCacheDataItems.mProductItem;
	}
	
	
	/**
	 * Works like the channel lookup: an unknown filterId gets an empty list that is stored and
	 * returned, and later calls return that same list.
	 */
	public List<ProductItem> getProductDataFromCacheByFilterId(String filterId) {
		getProductDataFromCache();
		if (mCacheDataItems.mProductItem.get(filterId) == null)
			mCacheDataItems.mProductItem.put(filterId,new ArrayList<ProductItem>());
		
		return mCacheDataItems.mProductItem.get(filterId);
	}
	
	
	public HashMap<String, List<Channel>> getLiveTvDataFromCache() {
		getCacheData();
		if(mCacheDataItems.mChannelList==null)
			mCacheDataItems.mChannelList = new HashMap<String, List<Channel>>();
		
		return mCacheDataItems.mChannelList;
	}
	
	/**
	 * Episodes are keyed by an int id in a SparseArray. Asking for id 7 twice returns the same
	 * list, which stays empty until a caller adds to it.
	 */
	public ArrayList<EpisodeItem> getEpisodesFromCache(int id) {
		getCacheData();
		if(mCacheDataItems.mEpisodeItem==null)
			mCacheDataItems.mEpisodeItem = new SparseArray<ArrayList<EpisodeItem>>();
		if(mCacheDataItems.mEpisodeItem.get((int)id)==null)
			mCacheDataItems.mEpisodeItem.put(id, new ArrayList<EpisodeItem>());
		return mCacheDataItems.mEpisodeItem.get(id);
	}
	
	/**
	 * Only the channel map is emptied; cached product and episode lists stay in place.
	 */
	public void dropAllCacheData() {
		getCacheData();
		if(mCacheDataItems.mChannelList!=null)
			mCacheDataItems.mChannelList.clear();
	}

	
}
