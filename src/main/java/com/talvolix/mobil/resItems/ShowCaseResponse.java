/*
 * Gson target for the showcase reply: an error object plus a list of showcase entries, each
 * holding a title, an image URL and a target URI. The main screen's showcase adapter takes that
 * list and builds one page per entry, so the list's order is the page order and its size the page
 * count.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShowCaseResponse {

    @SerializedName("error")
    @Expose
    private Error_ error;

    /**
     * When showcases is absent this stays null, so check it before handing it to the showcase
     * adapter, which calls size on it.
     */
    @SerializedName("showcases")
    public List<ShowCaseData> showCases;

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

    /**
     * 
     * @return
     *     The showcases
     */
    public List<ShowCaseData> getShowCaseData() {
        return showCases;
    }

    /**
     * 
     * @param showCases
     *     The showcases
     */
    public void setShowCaseData(List<ShowCaseData> showCases) {
        this.showCases = showCases;
    }

    /**
     * Non-static inner class, so code outside an enclosing instance cannot create one with a plain
     * new expression.
     */
    public class ShowCaseData {

        @SerializedName("title")
        private String title;

        @SerializedName("image_url")
        private String image_url;

        @SerializedName("target_uri")
        private String target_uri;

        /**
         * 
         * @return
         *     The title
         */
        public String getTitle() {
            return title;
        }

        /**
         * 
         * @param title
         *     The title
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * 
         * @return
         *     The image_url
         */
        public String getImage_url() {
            return image_url;
        }

        /**
         * 
         * @param image_url
         *     The image_url
         */
        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        /**
         * 
         * @return
         *     The target_uri
         */
        public String getTarget_uri() {
            return target_uri;
        }

        /**
         * 
         * @param target_uri
         *     The target_uri
         */
        public void setTarget_uri(String target_uri) {
            this.target_uri = target_uri;
        }
    }
}
