/*
 * Holds the SDK's session as plain public fields on one shared instance. Nothing here checks or
 * guards them, so readers see whatever value was written last.
 */
package com.calribex.data;

import android.os.Handler;

/**
 * The SDK's session, filled by the game after sign-in: who plays (account, access_token), which
 * game (OAppId, its package PackageName, agent_id), where the SDK's server is (ahost), unread
 * hints, the orientation, and the handler of the pay screen that is open.
 */
public class XmwTimeData {

	private static final XmwTimeData instance = new XmwTimeData();

	public Handler handler;
	public boolean islandscape;
	public String agent_id;
	public String access_token;
	/**
	 * XmwMatrix.invokeLogin sets this to "", together with access_token.
	 */
	public String account;
	public String OAppId;
	public String ahost;
	public String PackageName;
	public String ActivityClassName;
	public int hints;

	public static XmwTimeData getInstance() {
		return instance;
	}
}
