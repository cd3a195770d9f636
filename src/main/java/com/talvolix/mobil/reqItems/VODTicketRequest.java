/*
 * Holds the fields Gson writes as the JSON body of a video-on-demand ticket request, which names
 * its item by asset_id and cms_content_id rather than by event or channel. Values go in through
 * the setters before serialization; anything left unset stays null and Gson's default output drops
 * it.
 */
package com.talvolix.mobil.reqItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VODTicketRequest
{
    @SerializedName("asset_id")
    @Expose
    private String assetId;
    
    /**
     * A String here, unlike the Integer cdn_type of the event and live TV requests, so callers
     * pass the value as text.
     */
    @SerializedName("cdn_type")
    @Expose
    private String cdnType;
    
    @SerializedName("cdn_uri")
    @Expose
    private String cdnUri;
    
    @SerializedName("cms_content_id")
    @Expose
    private String cmsContentId;
    
    @SerializedName("stream_format")
    @Expose
    private String streamFormat;
    
    /**
     * Same key and Integer type as usage_spec_id in the event ticket request and in SportContent.
     */
    @SerializedName("usage_spec_id")
    @Expose
    private Integer usageSpecId;
    
    @SerializedName("event_data")
    @Expose
    private String eventData;
    
    public String getAssetId() 
    {
        return assetId;
    }
    
    public void setAssetId(String assetId) 
    {
        this.assetId = assetId;
    }
    
    public String getCdnType() 
    {
        return cdnType;
    }
    
    public void setCdnType(String cdnType) 
    {
        this.cdnType = cdnType;
    }
    
    public String getCdnUri() 
    {
        return cdnUri;
    }
    
    public void setCdnUri(String cdnUri)
    {
        this.cdnUri = cdnUri;
    }
    
    public String getCmsContentId()
    {
        return cmsContentId;
    }
    
    public void setCmsContentId(String cmsContentId) 
    {
        this.cmsContentId = cmsContentId;
    }
    
    public String getStreamFormat()
    {
        return streamFormat;
    }
    
    public void setStreamFormat(String streamFormat) 
    {
        this.streamFormat = streamFormat;
    }
    
    public Integer getUsageSpecId() 
    {
        return usageSpecId;
    }
    
    public void setUsageSpecId(Integer usageSpecId) 
    {
        this.usageSpecId = usageSpecId;
    }

    public String getEventData() 
    {
		return eventData;
	}

	public void setEventData(String eventData) 
	{
		this.eventData = eventData;
	}
    
}
