/*
 * Stand-in for the Getui push SDK, which is not rebuilt: the members the app calls only. It
 * connects to no push service and logs the initialize call.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		Log.d(PushManager.class.getSimpleName(), "initialize " + context.getPackageName());
	}
}
