/*
 * Needs GameActivity.selfreference to be set while it runs. Its only output is the shared static
 * NDKJavaLink.return_status.
 */
package com.briverio.game;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Background half of NDKJavaLink.GetOnlineStatus: stores whether the active network is connected. */
class CheckOnlinStatus implements Runnable
{
	@Override
	public void run()
	{
		ConnectivityManager cm = (ConnectivityManager) GameActivity.selfreference.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network (null) counts as offline, the same as a network that exists but is not
		// connected.
		NDKJavaLink.return_status = info != null && info.isConnected() ? NDKJavaLink.ONLINESTATUS_TRUE : NDKJavaLink.ONLINESTATUS_FALSE;
	}
}
