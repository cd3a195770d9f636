/*
 * Gson target for a content detail reply, holding a content object and an error object; either is
 * null when its key is absent from the JSON.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentDetail {

    @SerializedName("content")
    @Expose
    private Content content;
    /**
     * Typed as Error_, not the Error type used by InitResponse and LiveEventsRes.
     */
    @SerializedName("error")
    @Expose
    private Error_ error;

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
     *     The error
     */
    public Error_ getError() {
        return error;
    }

    /**
     * 
     * @param error
     *     The error
     */
    public void setError(Error_ error) {
        this.error = error;
    }

}
