package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The menu tree: the sections of the app with their catalogs, and the language it was loaded for.
 */
public class MenuTree {
    @SerializedName("menu")
    @Expose
    private List<Menu> menu = null;
    @SerializedName("language")
    @Expose
    private String language;

    public List<Menu> getMenu() {
        return menu;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
