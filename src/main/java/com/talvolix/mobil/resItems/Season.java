/*
 * Gson maps a season's "id", "name" and nested "episode_search_order" object from JSON; with
 * getters only, the fields change only through deserialization.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A season of a series.
 */
public class Season {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Stays null when the response has no "episode_search_order" key.
     */
    @SerializedName("episode_search_order")
    @Expose
    private EpisodeSearchOrder episodeSearchOrder;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EpisodeSearchOrder getEpisodeSearchOrder() {
        return episodeSearchOrder;
    }
}
