/*
 * Gson-mapped response body holding a proxy URL, a list of TicketList entries, a multi-play
 * session key, a DRM token and an error object. Each field is bound to a snake_case JSON key
 * through @SerializedName. The getters and setters only read and write the fields, and nothing
 * here validates or combines them.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TicketResponse {

    @SerializedName("proxy_url")
    @Expose
    private String proxyUrl;
    @SerializedName("ticket_list")
    @Expose
    private List<TicketList> ticketList = null;
    @SerializedName("multi_play_session_key")
    @Expose
    private String multiPlaySessionKey;
    @SerializedName("drm_token")
    @Expose
    private String drmToken;
    @SerializedName("error")
    @Expose
    private Error error;

    public String getProxyUrl() {
        return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    public List<TicketList> getTicketList() {
        return ticketList;
    }

    public void setTicketList(List<TicketList> ticketList) {
        this.ticketList = ticketList;
    }

    public String getMultiPlaySessionKey() {
        return multiPlaySessionKey;
    }

    public void setMultiPlaySessionKey(String multiPlaySessionKey) {
        this.multiPlaySessionKey = multiPlaySessionKey;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public String getDrmToken() {
        return drmToken;
    }

    public void setDrmToken(String drmToken) {
        this.drmToken = drmToken;
    }

}
