/*
 * Keeps one Volley RequestQueue and ImageLoader for the app behind a singleton, and shows a shared
 * error toast. On first use it builds the queue with a disk cache and an HttpURLConnection-based
 * stack. getInstance stores the passed Context in a static field that queue creation and the toast
 * both use, so getInstance must run before the other methods. Requests are tagged so they can
 * later be cancelled as a group.
 */
package com.talvolix.mobil.volley;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.talvolix.mobil.R;
import com.talvolix.mobil.helpers.Helper;

import java.io.File;

public class VolleyRequestApplication {
    public static final String TAG = "VolleyPatterns";

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private BitmapLruCache mBitmapLruCache;
    
    
    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes, the most the disk cache keeps before it evicts entries.
     */
    private static final int DEFAULT_DISK_USAGE_BYTES = 25 * 1024 * 1024;

    public static Toast toastShow;
    
    private static VolleyRequestApplication sInstance;
    private static Context mContext; 
    
 
    /**
     * Reads the static mContext, not its argument. The queue is started at once, so requests added
     * later are dispatched without any further call.
     */
    private static RequestQueue newRequestQueue(Context context) {    
    	File fCacheDir = Helper.createCachedDirectory(mContext);  
        Network network; 
        HurlStack  stack = new HurlStack(); 
        network = new BasicNetwork(stack);  
        Cache cache = new DiskBasedCache(fCacheDir, DEFAULT_DISK_USAGE_BYTES);  
        RequestQueue queue = new RequestQueue(cache, network);  
        queue.start();  
        return queue;  
    }  
    
    
    public static synchronized VolleyRequestApplication getInstance(Context context) { 
    	if(sInstance==null)
    	{
    		 sInstance = new VolleyRequestApplication();  
    	}
        // Set on every call, even when the instance already exists, so the most recent caller's
        // Context is the one used.
        mContext = context;
        return sInstance;
    }
    
    public RequestQueue getRequestQueue() {
    
        // Built once. The Context held in mContext at that moment picks the cache directory for
        // the whole life of the queue.
        if (mRequestQueue == null) {
        	mRequestQueue = newRequestQueue(mContext);
        }

        return mRequestQueue;
    }

    
    
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so cancelPendingRequests with an empty tag also
        // cancels these requests.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        // A timeout of 120000 ms (two minutes) and 0 retries: a slow or failed request reports an
        // error once instead of being sent again.
        req.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            // The tag is cast to CharSequence, so it must be a string type, or a
            // ClassCastException is thrown. An empty tag maps to TAG, as in addToRequestQueue.
            mRequestQueue.cancelAll(TextUtils.isEmpty((CharSequence) tag) ? TAG : tag);
            Log.d("Volley", "cancelAllPendingRequests-"+(TextUtils.isEmpty((CharSequence) tag) ? TAG : tag));
        }
    }

    public ImageLoader getImageLoader() {
        // Both calls create the queue and the bitmap cache if needed, so the loader is built with
        // non-null arguments.
        getRequestQueue();
        getBitMapCache();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue, mBitmapLruCache);
            BitmapLruCache bitmapLruCache = new BitmapLruCache();
        }
        return this.mImageLoader;
    }
    

    
    
    public BitmapLruCache getBitMapCache() {
        if (mBitmapLruCache == null) {
            mBitmapLruCache = new BitmapLruCache();
        }
     return mBitmapLruCache;
    }
    
    
    public void showErrorToast(){
    	// Cancels any toast still on screen, so repeated errors replace it instead of queuing up
    	// behind it.
    	if(toastShow!=null){
    		toastShow.cancel();
    		toastShow=null;
    	}
    	toastShow = Toast.makeText(mContext,mContext.getResources().getString(R.string.alert_dataReadingError),
            	Toast.LENGTH_LONG);
    	// Without a connection, the text switches to the I/O error string before the toast is
    	// shown.
    	if(Helper.CheckInternetConnectionExistence(mContext)==false)
			toastShow.setText(mContext.getResources().getString(R.string.err_io));
    	toastShow.show();
    }

}
