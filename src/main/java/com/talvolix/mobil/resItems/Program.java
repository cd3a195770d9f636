/*
 * Gson model of one scheduled program: a numeric program id, a separate string EPG id, a name,
 * start and end times and a duration. Times stay as the raw strings from the JSON, so any
 * comparison or formatting happens in the caller after parsing; every field is null when its key
 * is absent.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Program {

    /**
     * Integer id distinct from epgProgramId, which is a String; the class does not link the two.
     */
    @SerializedName("program_id")
    @Expose
    private Integer programId;
    @SerializedName("epg_program_id")
    @Expose
    private String epgProgramId;
    @SerializedName("program_name")
    @Expose
    private String programName;
    /**
     * The start key is utc_start_date while the end key is utc_end_date_time; both map to plain
     * strings.
     */
    @SerializedName("utc_start_date")
    @Expose
    private String utcStartDate;
    /**
     * No check here ties the end to the start or to the duration.
     */
    @SerializedName("utc_end_date_time")
    @Expose
    private String utcEndDateTime;
    /**
     * Double, so a fractional value survives deserialization; the class does not convert or check
     * it.
     */
    @SerializedName("duration")
    @Expose
    private Double duration;

    /**
     * 
     * @return
     *     The programId
     */
    public Integer getProgramId() {
        return programId;
    }

    /**
     * 
     * @param programId
     *     The program_id
     */
    public void setProgramId(Integer programId) {
        this.programId = programId;
    }

    /**
     * 
     * @return
     *     The epgProgramId
     */
    public String getEpgProgramId() {
        return epgProgramId;
    }

    /**
     * 
     * @param epgProgramId
     *     The epg_program_id
     */
    public void setEpgProgramId(String epgProgramId) {
        this.epgProgramId = epgProgramId;
    }

    /**
     * 
     * @return
     *     The programName
     */
    public String getProgramName() {
        return programName;
    }

    /**
     * 
     * @param programName
     *     The program_name
     */
    public void setProgramName(String programName) {
        this.programName = programName;
    }

    /**
     * 
     * @return
     *     The utcStartDate
     */
    public String getUtcStartDate() {
        return utcStartDate;
    }

    /**
     * 
     * @param utcStartDate
     *     The utc_start_date
     */
    public void setUtcStartDate(String utcStartDate) {
        this.utcStartDate = utcStartDate;
    }

    /**
     * 
     * @return
     *     The utcEndDateTime
     */
    public String getUtcEndDateTime() {
        return utcEndDateTime;
    }

    /**
     * 
     * @param utcEndDateTime
     *     The utc_end_date_time
     */
    public void setUtcEndDateTime(String utcEndDateTime) {
        this.utcEndDateTime = utcEndDateTime;
    }

    /**
     * 
     * @return
     *     The duration
     */
    public Double getDuration() {
        return duration;
    }

    /**
     * 
     * @param duration
     *     The duration
     */
    public void setDuration(Double duration) {
        this.duration = duration;
    }

}
