/*
 * Gson target for the init reply: an error object, a tracking id string, the list of available
 * languages and an update object. All four are filled straight from JSON keys with no checks, so
 * each is null when its key is missing.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitResponse {

    @SerializedName("error")
    @Expose
    private Error error;
    /**
     * Kept as an opaque string; nothing here parses or validates it.
     */
    @SerializedName("init_track_id")
    @Expose
    private String initTrackId;
    @SerializedName("available_languages")
    @Expose
    private List<AvailableLanguage> availableLanguages = null;
    @SerializedName("update")
    @Expose
    private Update update;

    /**
     * 
     * @return
     *     The initTrackId
     */
    public String getInitTrackId() {
        return initTrackId;
    }

    /**
     * 
     * @param initTrackId
     *     The init_track_id
     */
    public void setInitTrackId(String initTrackId) {
        this.initTrackId = initTrackId;
    }

    /**
     * 
     * @return
     *     The availableLanguages
     */
    public List<AvailableLanguage> getAvailableLanguages() {
        return availableLanguages;
    }

    /**
     * 
     * @param availableLanguages
     *     The available_languages
     */
    public void setAvailableLanguages(List<AvailableLanguage> availableLanguages) {
        this.availableLanguages = availableLanguages;
    }

    /**
     * 
     * @return
     *     The update
     */
    public Update getUpdate() {
        return update;
    }

    /**
     * 
     * @param update
     *     The update
     */
    public void setUpdate(Update update) {
        this.update = update;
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
