/*
 * Holds the fields Gson writes as the JSON body of an event ticket request, each under the
 * snake_case key named in its annotation. Values go in one by one through the setters before
 * serialization. Boxed types let any field stay null, and Gson by default leaves null fields out,
 * so unset values are simply absent from the JSON.
 */
package com.talvolix.mobil.reqItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventTicketRequest
{
    /**
     * Integer here, while the VOD request sends cdn_type as a String, so the two are filled
     * differently.
     */
    @SerializedName("cdn_type")
    @Expose
    private Integer cdnType;
    
    @SerializedName("event_id")
    @Expose
    private String eventId;
    
    @SerializedName("usage_spec_id")
    @Expose
    private Integer usageSpecId;
    
    @SerializedName("stream_format")
    @Expose
    private String streamFormat;
    
    @SerializedName("cdn_uri")
    @Expose
    private String cdnUri;
    
    /**
     * Sent under the key prirono_auth_id, the same key the live TV request uses.
     */
    @SerializedName("prirono_auth_id")
    @Expose
    private String prironoAuthId;
    
    /**
     * A plain string passed through as set; nothing here builds or checks its content.
     */
    @SerializedName("event_data")
    @Expose
    private String eventData;
    
    public Integer getCdnType() 
    {
        return cdnType;
    }
    
    public void setCdnType(Integer cdnType)
    {
        this.cdnType = cdnType;
    }
    
    public String getEventId() 
    {
        return eventId;
    }
    
    public void setEventId(String eventId)
    {
        this.eventId = eventId;
    }
    
    public Integer getUsageSpecId() 
    {
        return usageSpecId;
    }
    
    public void setUsageSpecId(Integer usageSpecId) 
    {
        this.usageSpecId = usageSpecId;
    }
    
    public String getStreamFormat() 
    {
        return streamFormat;
    }
    
    public void setStreamFormat(String streamFormat) 
    {
        this.streamFormat = streamFormat;
    }
    
    public String getCdnUri() 
    {
        return cdnUri;
    }
    
    public void setCdnUri(String cdnUri) 
    {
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
