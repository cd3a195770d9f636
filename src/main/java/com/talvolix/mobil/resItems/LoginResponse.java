/*
 * Gson fills the login answer's token fields and error object from JSON; there are no setters, so
 * the values never change after deserialization.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the password login: the OAuth2 token fields and an error.
 */
public class LoginResponse {
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("token_type")
    @Expose
    private String tokenType;
    /**
     * Boxed, so a missing "expires_in" key leaves null, and unboxing that into an int would throw
     * a NullPointerException.
     */
    @SerializedName("expires_in")
    @Expose
    private Integer expiresIn;
    /**
     * The package's own Error type, not java.lang.Error.
     */
    @SerializedName("error")
    @Expose
    private Error error;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public Error getError() {
        return error;
    }
}
