/*
 * Gson fills error and programs from the answer's keys; programs stays null, not an empty list,
 * when its key is missing.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The programmes of a channel for a day.
 */
public class DailyGuideResponse {
    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("programs")
    @Expose
    private List<Program> programs = null;

    public Error getError() {
        return error;
    }

    public List<Program> getPrograms() {
        return programs;
    }
}
