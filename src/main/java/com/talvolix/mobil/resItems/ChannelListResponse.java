/*
 * Gson fills error and channels from the answer's keys; channels stays null, not an empty list,
 * when its key is missing.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of a category's channels.
 */
public class ChannelListResponse {
    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("channels")
    @Expose
    private List<Channel> channels = null;

    public Error getError() {
        return error;
    }

    public List<Channel> getChannels() {
        return channels;
    }
}
