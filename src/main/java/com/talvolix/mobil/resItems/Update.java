/*
 * Gson fills the update prompt's message, button list and status code from the init response's
 * JSON.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Update prompt of the init response; update_status 2 means the update is forced.
 */
public class Update {
    @SerializedName("update_message")
    @Expose
    private String updateMessage;
    /**
     * Initialised to null, so a missing "update_buttons" key gives null rather than an empty list.
     */
    @SerializedName("update_buttons")
    @Expose
    private List<UpdateButton> updateButtons = null;
    /**
     * Boxed, so a missing "update_status" leaves null; unboxing it for a comparison would then
     * throw.
     */
    @SerializedName("update_status")
    @Expose
    private Integer updateStatus;

    public String getUpdateMessage() {
        return updateMessage;
    }

    public List<UpdateButton> getUpdateButtons() {
        return updateButtons;
    }

    public Integer getUpdateStatus() {
        return updateStatus;
    }
}
