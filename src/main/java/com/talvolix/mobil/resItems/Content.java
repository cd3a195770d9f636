/*
 * Gson maps one content entry of a list answer; every field stays null when its key is missing,
 * and there are no setters to change them afterwards.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A VOD content (a title or a series) of a catalog.
 */
public class Content {
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Kept as raw text; nothing in this class interprets the value.
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("localizable_title")
    @Expose
    private LocalizableTitle localizableTitle;
    @SerializedName("media")
    @Expose
    private Media media;
    /**
     * The initializer is null as well, so getMetadata() returns null, not an empty list, when the
     * key is absent.
     */
    @SerializedName("metadata")
    @Expose
    private List<Metadatum> metadata = null;
    @SerializedName("season_search_order")
    @Expose
    private SeasonSearchOrder seasonSearchOrder;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public LocalizableTitle getLocalizableTitle() {
        return localizableTitle;
    }

    public Media getMedia() {
        return media;
    }

    public List<Metadatum> getMetadata() {
        return metadata;
    }

    public SeasonSearchOrder getSeasonSearchOrder() {
        return seasonSearchOrder;
    }
}
