/*
 * Gson model of an episode ordering choice, made of a numeric field selector and a numeric mode,
 * each left null when its key is missing.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EpisodeSearchOrder {

    /**
     * The number is passed through as received; nothing here checks it against a set of allowed
     * values.
     */
    @SerializedName("order_field")
    @Expose
    private Integer orderField;
    @SerializedName("order_mode")
    @Expose
    private Integer orderMode;

    /**
     * 
     * @return
     *     The orderField
     */
    public Integer getOrderField() {
        return orderField;
    }

    /**
     * 
     * @param orderField
     *     The order_field
     */
    public void setOrderField(Integer orderField) {
        this.orderField = orderField;
    }

    /**
     * 
     * @return
     *     The orderMode
     */
    public Integer getOrderMode() {
        return orderMode;
    }

    /**
     * 
     * @param orderMode
     *     The order_mode
     */
    public void setOrderMode(Integer orderMode) {
        this.orderMode = orderMode;
    }

}
