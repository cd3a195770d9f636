/*
 * Gson maps each field from its JSON key, and a missing key leaves that field null; there are no
 * setters.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A live TV channel with its now/next guide.
 */
public class Channel {
    /**
     * A boxed Integer, so a channel without an id gives null; compare ids with equals rather than
     * ==.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("guide")
    @Expose
    private Guide guide;
    @SerializedName("media")
    @Expose
    private Media media;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Guide getGuide() {
        return guide;
    }

    public Media getMedia() {
        return media;
    }
}
