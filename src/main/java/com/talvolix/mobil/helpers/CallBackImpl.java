/*
 * Abstract base that leaves the JSON callback for subclasses to implement.
 */
package com.talvolix.mobil.helpers;

import org.json.JSONObject;

public abstract class CallBackImpl implements CallBack {
	@Override
	public abstract void jsonPasstoCallback(JSONObject jsonObject);
}
