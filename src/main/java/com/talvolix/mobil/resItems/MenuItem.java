package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A sub menu of a section: its name and the catalog it lists.
 */
public class MenuItem {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("catalog")
    @Expose
    private String catalog;

    public String getName() {
        return name;
    }

    public String getCatalog() {
        return catalog;
    }
}
