/*
 * Gson fills the content's "error" object and "versions" list; a missing key leaves its field
 * null, the list included, since it starts as null, not empty.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The versions of a content.
 */
public class VersionsResponse {
    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("versions")
    @Expose
    private List<Version> versions = null;

    public Error getError() {
        return error;
    }

    public List<Version> getVersions() {
        return versions;
    }
}
