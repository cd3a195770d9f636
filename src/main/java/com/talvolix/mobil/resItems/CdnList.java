package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One CDN entry inside the cdn_list array of CdnListResponse.
 */
public class CdnList {

    @SerializedName("uri")
    @Expose
    private String uri;
    /**
     * Boxed Boolean, so it is null when the server sends no hd key; unboxing that null throws.
     */
    @SerializedName("hd")
    @Expose
    private Boolean hd;
    /**
     * Numeric provider code; provider_str carries the matching text as sent by the server.
     */
    @SerializedName("provider")
    @Expose
    private Integer provider;
    @SerializedName("provider_str")
    @Expose
    private String providerStr;
    /**
     * Filled only from JSON, and no default is applied when the key is missing.
     */
    @SerializedName("label")
    @Expose
    private String label;

    /**
     * 
     * @return
     *     The hd
     */
    public Boolean getHd() {
        return hd;
    }

    /**
     * 
     * @param hd
     *     The hd
     */
    public void setHd(Boolean hd) {
        this.hd = hd;
    }

    /**
     * 
     * @return
     *     The uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * 
     * @param uri
     *     The uri
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * 
     * @return
     *     The provider
     */
    public Integer getProvider() {
        return provider;
    }

    /**
     * 
     * @param provider
     *     The provider
     */
    public void setProvider(Integer provider) {
        this.provider = provider;
    }

    /**
     * 
     * @return
     *     The providerStr
     */
    public String getProviderStr() {
        return providerStr;
    }

    /**
     * 
     * @param providerStr
     *     The provider_str
     */
    public void setProviderStr(String providerStr) {
        this.providerStr = providerStr;
    }

    /**
     * 
     * @return
     *     The label
     */
    public String getLabel() {
        return label;
    }

    /**
     * 
     * @param label
     *     The label
     */
    public void setLabel(String label) {
        this.label = label;
    }

}
