/*
 * Serializable name and value pair for one submenu entry. Its only constructor takes both values,
 * and the setters can replace either one later.
 */
package com.talvolix.mobil.items;

import java.io.Serializable;

public class SubMenuItem implements Serializable	
{

	private static final long serialVersionUID = 1487223748649230878L;

	
	private String ItemName;
	public String getItemName() {
		return ItemName;
	}
	public void setItemName(String itemName) {
		ItemName = itemName;
	}
	public String getItemValue() {
		return ItemValue;
	}
	public void setItemValue(String itemValue) {
		ItemValue = itemValue;
	}



	private String ItemValue;
	
    public SubMenuItem(String itemName, String itemValue) {
    	
    	ItemName = itemName;
    	ItemValue = itemValue;
		
	} 
	
}
