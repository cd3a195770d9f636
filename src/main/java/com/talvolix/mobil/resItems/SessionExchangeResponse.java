/*
 * Gson target for the session exchange reply: an error object read from the key error and a status
 * string.
 */
package com.talvolix.mobil.resItems;

import com.google.gson.annotations.SerializedName;

public class SessionExchangeResponse
{

	/**
	 * ******* Member Variables *******
	 */
	@SerializedName("error")
	private ErrorResponse errorResponse;

	/**
	 * Mapped from the JSON key status, not statusCode, and kept as a String rather than a number.
	 */
	@SerializedName("status")
	private String statusCode;

	/**
	 * 
	 * ******* Getter and Setter Methods *******
	 */

	public ErrorResponse getErrorResponse()
	{
		return errorResponse;
	}

	public void setErrorResponse(ErrorResponse errorResponse)
	{
		this.errorResponse = errorResponse;
	}

	public String getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(String statusCode)
	{
		this.statusCode = statusCode;
	}

}
