/*
 * Holds one content item's name, description, content URL and initiator URL, and decides where it
 * is played from. Streaming items play from the URL itself. Other items play from a local path
 * built from the URL's last path segment plus a per-instance number, so two items with the same
 * file name get different local paths.
 */
package com.talvolix.mobil.dxapis;

import android.net.Uri;

import com.talvolix.mobil.helpers.Helper;

public class DxContentItem {
    /**
     * Shared by all instances. Each constructor takes its current value and then increments it, so
     * items are numbered 0, 1, 2… in creation order within the process.
     */
    private  static  int counter = 0;
    private String mName = "";
    private String mDescription = "";
    private String mContentUrl = "";
    private String mInitiatorUrl = "";
    private Boolean mIsStreaming = true;
    private int mUniqNum;

    public DxContentItem() {
        this.mUniqNum = DxContentItem.counter++;
    }

    public DxContentItem(String name, String description, String contentUrl, String initiatorUrl, Boolean mIsStreaming) {
        this.mName = name;
        this.mDescription = description;
        this.mContentUrl = contentUrl;
        this.mInitiatorUrl = initiatorUrl;
        this.mIsStreaming = mIsStreaming;
        this.mUniqNum = DxContentItem.counter++;
    }

    public String getName() { return  mName;}

    public String getDescription(){
        return mDescription;
    }
    public String getContentUrl(){
        return mContentUrl;
    }
    public String getInitiatorUrl(){ return  mInitiatorUrl; }
    /**
     * Example: with mUniqNum 3 and a content URL whose last path segment is clip.mp4, the result
     * is Helper.DX_CONTENT_DIR followed by /3_clip.mp4.
     */
    public String getTemplocalFile(){
        Uri uri = Uri.parse(mContentUrl);
        String lastSegmentPath = uri.getLastPathSegment();
        String localFile = Helper.DX_CONTENT_DIR + "/" + mUniqNum + "_" + lastSegmentPath;
        return localFile;
    }
    /**
     * Streaming items, the default, return the content URL unchanged; the others return the path
     * from getTemplocalFile.
     */
    public String getPlayBackPath(){
        if(mIsStreaming){
            return this.mContentUrl;
        }else {
            return getTemplocalFile();
        }



    }

    public void setName(String name) { this.mName = name; }
    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setContentUrl(String mContentUrl) {
        this.mContentUrl = mContentUrl;
    }
    public void setInitiatorUrl(String mInitiatorUrl){ this.mInitiatorUrl = mInitiatorUrl; }
    public void setmIsStreaming(Boolean mIsStreaming) {
        this.mIsStreaming = mIsStreaming;
    }

    public boolean IsStreaming() {
        return mIsStreaming;
    }
}
