/*
 * Gson model of one sports event entry from the live events reply: a string id, a usage spec id,
 * home and away team objects and an event info object with live and finished flags and a start
 * date. Every field is set straight from its key and is null when that key is missing.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SportContent {

    /**
     * String id, matching the String type of event_id in the event ticket request.
     */
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Same key and Integer type as usage_spec_id in the event and VOD ticket requests.
     */
    @SerializedName("usage_spec_id")
    @Expose
    private Integer usageSpecId;
    @SerializedName("home_team")
    @Expose
    private HomeTeam homeTeam;
    @SerializedName("away_team")
    @Expose
    private AwayTeam awayTeam;
    /**
     * Null when event_info is absent, so check it before reading its flags.
     */
    @SerializedName("event_info")
    @Expose
    private EventInfo eventInfo;

    /**
     * 
     * @return
     *     The id
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The usageSpecId
     */
    public Integer getUsageSpecId() {
        return usageSpecId;
    }

    /**
     * 
     * @param usageSpecId
     *     The usage_spec_id
     */
    public void setUsageSpecId(Integer usageSpecId) {
        this.usageSpecId = usageSpecId;
    }

    /**
     * 
     * @return
     *     The homeTeam
     */
    public HomeTeam getHomeTeam() {
        return homeTeam;
    }

    /**
     * 
     * @param homeTeam
     *     The home_team
     */
    public void setHomeTeam(HomeTeam homeTeam) {
        this.homeTeam = homeTeam;
    }

    /**
     * 
     * @return
     *     The awayTeam
     */
    public AwayTeam getAwayTeam() {
        return awayTeam;
    }

    /**
     * 
     * @param awayTeam
     *     The away_team
     */
    public void setAwayTeam(AwayTeam awayTeam) {
        this.awayTeam = awayTeam;
    }

    /**
     * 
     * @return
     *     The eventInfo
     */
    public EventInfo getEventInfo() {
        return eventInfo;
    }

    /**
     * 
     * @param eventInfo
     *     The event_info
     */
    public void setEventInfo(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

}
