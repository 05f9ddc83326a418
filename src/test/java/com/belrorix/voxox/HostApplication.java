package com.belrorix.voxox;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.belrorix.voxox.internal.VoxoxApp;

/**
 * Host stand-in for the process start (named in robolectric.properties): Android keeps a sticky CONNECTIVITY_ACTION
 * broadcast of the network that is up, which a receiver hears as soon as it registers; Robolectric keeps none. Here
 * the app's process starts with it posted, mobile data up, before the app's own onCreate.
 */
public class HostApplication extends VoxoxApp {

	@Override
	public void onCreate() {
		sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE));
		super.onCreate();
	}
}
