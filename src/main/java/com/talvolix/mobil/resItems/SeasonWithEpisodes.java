/*
 * One page of a season's episodes as Gson reads it; either key may be absent, and the list is
 * initialised to null, so a missing list stays null rather than empty.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of a season's episodes.
 */
public class SeasonWithEpisodes {
    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("episodes")
    @Expose
    private List<Episode> episodes = null;

    public Error getError() {
        return error;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }
}
