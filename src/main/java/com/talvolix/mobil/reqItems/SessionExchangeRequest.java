/*
 * Carries one auth code that Gson writes under the key AuthCode; the class has a setter but no
 * getter.
 */
package com.talvolix.mobil.reqItems;

import com.google.gson.annotations.SerializedName;

public class SessionExchangeRequest
{

	/** ******* Member Variables ******* */

	@SerializedName("AuthCode")
	private String authCode;

	/** ******* Setter Methods ******* */
	public void setAuthCode(String authCode)
	{
		this.authCode = authCode;
	}

}
