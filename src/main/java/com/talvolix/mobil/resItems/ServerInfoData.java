package com.talvolix.mobil.resItems;

import com.google.gson.annotations.SerializedName;

/**
 * Server stage and endpoint, mapped by Gson only; the fields are package-private and have no
 * setters.
 */
public class ServerInfoData
{
	/**
	 * Gson key for stage
	 */
	@SerializedName("stage")
	String stage;

	/**
	 * Gson key for endpoint
	 */
	@SerializedName("endpoint")
	String endpoint;

	/**
	 * This method returns stage
	 * @return
	 */
	public String getStage(){
		return stage;
	}

	/**
	 * This method returns endpoint
	 * @return
	 */
	public String getEndpoint(){
		return endpoint;
	}

}
