/*
 * Gson fills an episode from its JSON "id" key and nested "localizable_title" object; there are no
 * setters, so only deserialization sets the fields.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An episode of a season.
 */
public class Episode {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("localizable_title")
    @Expose
    private LocalizableTitle localizableTitle;

    public String getId() {
        return id;
    }

    public LocalizableTitle getLocalizableTitle() {
        return localizableTitle;
    }
}
