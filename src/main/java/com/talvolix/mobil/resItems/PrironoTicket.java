/*
 * Gson reads the "auth_info" and "auth_hash" keys; the two go together to
 * StreamPlayer.setAuthorization, info first, which sends them in its play request.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Authorization of a P2P stream, handed to StreamPlayer.setAuthorization.
 */
public class PrironoTicket {
    @SerializedName("auth_info")
    @Expose
    private String authInfo;
    @SerializedName("auth_hash")
    @Expose
    private String authHash;

    public String getAuthInfo() {
        return authInfo;
    }

    public String getAuthHash() {
        return authHash;
    }
}
