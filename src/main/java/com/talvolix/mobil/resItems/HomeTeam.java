package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Home team of a match; the logo URL is URL-encoded, the score null before kick-off.
 */
public class HomeTeam {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("score")
    @Expose
    private Integer score;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public Integer getScore() {
        return score;
    }
}
