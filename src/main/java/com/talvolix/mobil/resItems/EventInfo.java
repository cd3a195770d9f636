/*
 * Gson model of an event's status: live and finished flags plus a start date kept as the raw
 * string from the JSON.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventInfo {

    /**
     * Boxed Boolean, so a missing is_live key leaves null, and unboxing that in a condition throws
     * NullPointerException.
     */
    @SerializedName("is_live")
    @Expose
    private Boolean isLive;
    @SerializedName("is_finished")
    @Expose
    private Boolean isFinished;
    /**
     * Not parsed into a date here; the value keeps whatever format the server sends, so callers
     * parse it themselves.
     */
    @SerializedName("start_date")
    @Expose
    private String startDate;

    /**
     * 
     * @return
     *     The isLive
     */
    public Boolean getIsLive() {
        return isLive;
    }

    /**
     * 
     * @param isLive
     *     The is_live
     */
    public void setIsLive(Boolean isLive) {
        this.isLive = isLive;
    }

    /**
     * 
     * @return
     *     The isFinished
     */
    public Boolean getIsFinished() {
        return isFinished;
    }

    /**
     * 
     * @param isFinished
     *     The is_finished
     */
    public void setIsFinished(Boolean isFinished) {
        this.isFinished = isFinished;
    }

    /**
     * 
     * @return
     *     The startDate
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * 
     * @param startDate
     *     The start_date
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

}
