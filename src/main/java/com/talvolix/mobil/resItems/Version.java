package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A usage version of a content (e.g. original or dubbed) with its assets.
 */
public class Version {
    @SerializedName("usage_spec_id")
    @Expose
    private Integer usageSpecId;
    @SerializedName("assets")
    @Expose
    private List<Asset> assets = null;

    public Integer getUsageSpecId() {
        return usageSpecId;
    }

    public List<Asset> getAssets() {
        return assets;
    }
}
