/*
 * Stand-in for the cocos2d-x engine's Lua-Java bridge, which is not rebuilt: the members the app
 * calls only. The Lua side is a log line, so a run shows what the game's Lua receives.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	private static final String TAG = Cocos2dxLuaJavaBridge.class.getSimpleName();

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.d(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.d(TAG, "releaseLuaFunction " + luaFunctionId);
	}
}
