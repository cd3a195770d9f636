/*
 * Single-method callback that receives a JSON object from its caller.
 */
package com.talvolix.mobil.helpers;

import org.json.JSONObject;

public interface CallBack {
     public void jsonPasstoCallback(JSONObject jsonObject);
}
