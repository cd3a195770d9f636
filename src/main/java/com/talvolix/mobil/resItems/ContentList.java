/*
 * Gson fills the page from 'error' and 'contents'; contents stays null, not empty, when the key is
 * missing.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of a catalog's contents.
 */
public class ContentList {
    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("contents")
    @Expose
    private List<Content> contents = null;

    public Error getError() {
        return error;
    }

    public List<Content> getContents() {
        return contents;
    }
}
