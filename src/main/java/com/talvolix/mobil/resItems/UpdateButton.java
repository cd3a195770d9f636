/*
 * Gson-mapped description of a button, read from the snake_case keys in its @SerializedName
 * annotations: its type as both a number and a string, its visible text and its link. The
 * accessors only get and set the fields.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateButton {
    @SerializedName("button_type")
    @Expose
    private Integer buttonType;
    @SerializedName("button_type_str")
    @Expose
    private String buttonTypeStr;
    @SerializedName("button_text")
    @Expose
    private String buttonText;
    @SerializedName("button_link")
    @Expose
    private String buttonLink;

    public Integer getButtonType() {
        return buttonType;
    }

    public void setButtonType(Integer buttonType) {
        this.buttonType = buttonType;
    }

    public String getButtonTypeStr() {
        return buttonTypeStr;
    }

    public void setButtonTypeStr(String buttonTypeStr) {
        this.buttonTypeStr = buttonTypeStr;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonLink() {
        return buttonLink;
    }

    public void setButtonLink(String buttonLink) {
        this.buttonLink = buttonLink;
    }
}
