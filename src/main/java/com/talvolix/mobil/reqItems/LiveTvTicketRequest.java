/*
 * Holds the fields Gson writes as the JSON body of a live TV ticket request, keyed by the names in
 * the annotations. It matches the event request except that a numeric channel_id takes the place
 * of event_id and there is no usage_spec_id. Any field left unset stays null and, under Gson
 * defaults, is omitted from the JSON.
 */
package com.talvolix.mobil.reqItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveTvTicketRequest 
{
    
    @SerializedName("cdn_type")
    @Expose
    private Integer cdnType;
    
    /**
     * Boxed Integer, so an unset channel is null rather than 0 and is not written as a zero id.
     */
    @SerializedName("channel_id")
    @Expose
    private Integer channelId;
    
    @SerializedName("stream_format")
    @Expose
    private String streamFormat;
    
    @SerializedName("cdn_uri")
    @Expose
    private String cdnUri;
    
    @SerializedName("prirono_auth_id")
    @Expose
    private String prironoAuthId;
    
    @SerializedName("event_data")
    @Expose
    private String eventData;
    
    public Integer getCdnType() {
        return cdnType;
    }
    
    public void setCdnType(Integer cdnType) {
        this.cdnType = cdnType;
    }
    
    public Integer getChannelId() {
        return channelId;
    }
    
    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }
    
    public String getStreamFormat() {
        return streamFormat;
    }
    
    public void setStreamFormat(String streamFormat) {
        this.streamFormat = streamFormat;
    }
    
    public String getCdnUri() {
        return cdnUri;
    }
    
    public void setCdnUri(String cdnUri) {
        this.cdnUri = cdnUri;
    }
    
    public String getPrironoAuthId() 
    {
        return prironoAuthId;
    }
    
    public void setPrironoAuthId(String prironoAuthId) 
    {
        this.prironoAuthId = prironoAuthId;
    }

	/**
	 * @return the eventData
	 */
	public String getEventData() {
		return eventData;
	}

	/**
	 * @param eventData the eventData to set
	 */
	public void setEventData(String eventData) {
		this.eventData = eventData;
	}

}
