package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Images of a content or a channel; the poster URL is URL-encoded.
 */
public class Media {
    @SerializedName("poster")
    @Expose
    private String poster;

    public String getPoster() {
        return poster;
    }
}
