/*
 * Stand-in for the cocos2d-x engine's activity, which is not rebuilt: the members the app calls
 * only. It has no GL thread, so GL tasks run on the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Cocos2dxActivity instance = null;

	/** The live activity from its onCreate until its onDestroy, null otherwise. */
	public static Cocos2dxActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void runOnGLThread(Runnable task) {
		runOnUiThread(task);
	}
}
