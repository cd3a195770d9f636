package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response for a CDN list request; check error before reading the rest.
 */
public class CdnListResponse
{

    /**
     * The type is Error, not Error_; a java.lang import would not shadow it because the
     * same-package class takes precedence.
     */
    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("action")
    @Expose
    private String action;
    @SerializedName("stream_format")
    @Expose
    private String streamFormat;
    /**
     * Null when the key is absent; Gson replaces this initial null only if cdn_list is present.
     */
    @SerializedName("cdn_list")
    @Expose
    private List<CdnList> cdnList = null;
    /**
     * Boxed, so a missing key leaves it null and unboxing that null throws.
     */
    @SerializedName("live_event")
    @Expose
    private Boolean liveEvent;
    /**
     * Numeric request type paired with the text form in cdn_request_type_str.
     */
    @SerializedName("cdn_request_type")
    @Expose
    private Integer cdnRequestType;
    @SerializedName("cdn_request_type_str")
    @Expose
    private String cdnRequestTypeStr;
    /**
     * The same event_data key is sent in the ticket requests.
     */
    @SerializedName("event_data")
    @Expose
    private String eventData;
    /**
     * Seconds the viewer's right on the stream still runs; the live players' licence timer.
     */
    @SerializedName("time_span")
    @Expose
    private Long timeSpan;

    /**
     * 
     * @return
     *     The action
     */
    public String getAction() {
        return action;
    }

    /**
     * 
     * @param action
     *     The action
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * 
     * @return
     *     The streamFormat
     */
    public String getStreamFormat() {
        return streamFormat;
    }

    /**
     * 
     * @param streamFormat
     *     The stream_format
     */
    public void setStreamFormat(String streamFormat) {
        this.streamFormat = streamFormat;
    }

    /**
     * 
     * @return
     *     The cdnList
     */
    public List<CdnList> getCdnList() {
        return cdnList;
    }

    /**
     * 
     * @param cdnList
     *     The cdn_list
     */
    public void setCdnList(List<CdnList> cdnList) {
        this.cdnList = cdnList;
    }

	public Boolean getLiveEvent()
	{
		return liveEvent;
	}

	public void setLiveEvent(Boolean liveEvent)
	{
		this.liveEvent = liveEvent;
	}

	public Integer getCdnRequestType()
	{
		return cdnRequestType;
	}

	public void setCdnRequestType(Integer cdnRequestType)
	{
		this.cdnRequestType = cdnRequestType;
	}

	public String getCdnRequestTypeStr()
	{
		return cdnRequestTypeStr;
	}

	public void setCdnRequestTypeStr(String cdnRequestTypeStr)
	{
		this.cdnRequestTypeStr = cdnRequestTypeStr;
	}

	/**
	 * @return the error
	 */
	public Error getError() {
		return error;
	}

	/**
	 * @param error the error to set
	 */
	public void setError(Error error) {
		this.error = error;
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

	public Long getTimeSpan() {
		return timeSpan;
	}
}
