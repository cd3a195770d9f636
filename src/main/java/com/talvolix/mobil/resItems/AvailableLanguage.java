/*
 * Gson fills both fields by reflection from the JSON keys; a missing key leaves its field null,
 * and there are no setters.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A language the service offers.
 */
public class AvailableLanguage {
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("name")
    @Expose
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
