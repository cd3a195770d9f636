/*
 * Gson target for the live events reply: an error object and the list of SportContent entries
 * describing each event.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveEventsRes {

    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("sport_contents")
    @Expose
    private List<SportContent> sportContents = null;

    /**
     * 
     * @return
     *     The sportContents
     */
    public List<SportContent> getSportContents() {
        return sportContents;
    }

    /**
     * 
     * @param sportContents
     *     The sport_contents
     */
    public void setSportContents(List<SportContent> sportContents) {
        this.sportContents = sportContents;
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

}
