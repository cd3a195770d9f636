/*
 * Gson model of a season ordering choice, made of a numeric field selector and a numeric mode,
 * each null when its key is missing; it has the same shape as the episode ordering.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SeasonSearchOrder {

    /**
     * Same keys and types as EpisodeSearchOrder; the values pass through unchecked.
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
