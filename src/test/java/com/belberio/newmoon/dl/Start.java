package com.belberio.newmoon.dl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: brings the app up and down under Robolectric as Android does, with the app's log on
 * the console. Run by name: mvn test -Dtest=Start. Robolectric, with robolectric.bindRealServices
 * (surefire's argLine), creates LocalService when NewMoon binds it and destroys it when NewMoon
 * unbinds it; the main looper is run after each step, as Android's would be.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private ActivityController<? extends Activity> controller;

	/** Resolves the launcher activity from the manifest and takes it through create, start and resume. */
	public Activity up() throws ClassNotFoundException {
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		controller = Robolectric.buildActivity(launcher, launch).create().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Takes the activity through pause, stop and destroy. */
	public void down() {
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages logged under tag, oldest first. */
	public static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void run() throws ClassNotFoundException {
		up();
		down();
	}
}
