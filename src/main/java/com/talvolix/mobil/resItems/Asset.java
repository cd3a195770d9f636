package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A playable asset of a version; its label names the play button.
 */
public class Asset {
    @SerializedName("asset_id")
    @Expose
    private String assetId;
    @SerializedName("asset_label")
    @Expose
    private String assetLabel;

    public String getAssetId() {
        return assetId;
    }

    public String getAssetLabel() {
        return assetLabel;
    }
}
