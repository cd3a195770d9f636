package com.talvolix.mobil.resItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A section of the menu tree with its sub menus.
 */
public class Menu {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("menu_items")
    @Expose
    private List<MenuItem> menuItems = null;

    public String getName() {
        return name;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }
}
