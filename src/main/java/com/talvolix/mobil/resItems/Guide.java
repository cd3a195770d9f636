/*
 * Gson reads a channel's "now" and "next" keys into these strings; either getter returns null when
 * its key is absent.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Now and next programme names of a channel.
 */
public class Guide {
    @SerializedName("now")
    @Expose
    private String now;
    @SerializedName("next")
    @Expose
    private String next;

    public String getNow() {
        return now;
    }

    public String getNext() {
        return next;
    }
}
