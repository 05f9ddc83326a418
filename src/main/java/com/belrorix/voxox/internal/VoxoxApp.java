package com.belrorix.voxox.internal;

import android.app.Application;
import android.content.Context;

import com.belrorix.voxox.utils.config.ApiConfig;

/**
 * The application: a reachable singleton for code without a Context, and the place the keys are set up.
 */
public class VoxoxApp extends Application {

	private static VoxoxApp instance;

	public static VoxoxApp getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ApiConfig.initKeys(this);
	}
}
