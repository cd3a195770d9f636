package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the password reminder; a null error means the mail was sent.
 */
public class ForgotPassRes {
    @SerializedName("error")
    @Expose
    private Error error;

    public Error getError() {
        return error;
    }
}
