package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Content together with its seasons; error is mapped from the same JSON object.
 */
public class ContentSeasonsResponse {

    @SerializedName("error")
    @Expose
    private Error error;
    @SerializedName("content")
    @Expose
    private Content content;
    /**
     * Null, not empty, when the response has no seasons key.
     */
    @SerializedName("seasons")
    @Expose
    private List<Season> seasons = null;

    /**
     * 
     * @return
     *     The content
     */
    public Content getContent() {
        return content;
    }

    /**
     * 
     * @param content
     *     The content
     */
    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * 
     * @return
     *     The seasons
     */
    public List<Season> getSeasons() {
        return seasons;
    }

    /**
     * 
     * @param seasons
     *     The seasons
     */
    public void setSeasons(List<Season> seasons) {
        this.seasons = seasons;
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
