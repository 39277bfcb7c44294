package com.renroza.bsafe.base;

import org.json.JSONObject;

/**
 * Call back class for webapi calls
 * Use onCreateCallBack() , onSyncCallBack() to do post processing after webapi 
 *
 */
public abstract class BaseCallback {

	/**
	 * Called after data is sent to server and received response as json object
	 * @param results
	 */
	public abstract void onSyncCallBack(JSONObject results);
	/**
	 * Called after user is created at server.
	 * handle state and respond appropriately.
	 * @param state
	 */
	public abstract void onCreateCallBack(int state);

}
