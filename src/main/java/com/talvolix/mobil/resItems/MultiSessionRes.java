package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the multi-login check; an error message means the session was taken over.
 */
public class MultiSessionRes {
    @SerializedName("error")
    @Expose
    private Error error;

    public Error getError() {
        return error;
    }
}
