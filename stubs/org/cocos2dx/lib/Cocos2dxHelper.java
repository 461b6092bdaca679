/*
 * Stand-in for the cocos2d-x engine's helper, which is not rebuilt: the members the app calls
 * only. The engine's side is a log line, so a run shows what the game receives.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
	public static void notifyNetworkType(int type) {
		Log.d(Cocos2dxHelper.class.getSimpleName(), "notifyNetworkType " + type);
	}
}
