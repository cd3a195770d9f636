package com.talvolix.mobil.items;

import android.content.Intent;

import java.util.List;

/**
 * An entry of the left menu: its name, icon, the intent it opens and its sub menus.
 */
public class LeftMenuItem {

	private String menuName;
	private int resId;
	private Intent menuIntent;
	private List<SubMenuItem> subMenuItems;

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public Intent getMenuIntent() {
		return menuIntent;
	}

	public void setMenuIntent(Intent menuIntent) {
		this.menuIntent = menuIntent;
	}

	public List<SubMenuItem> getSubMenuItems() {
		return subMenuItems;
	}

	public void setSubMenuItems(List<SubMenuItem> subMenuItems) {
		this.subMenuItems = subMenuItems;
	}
}
