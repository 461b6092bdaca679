/*
 * Checks that one up and down of the launcher activity sets up Downjoy and the push manager, binds
 * and unbinds LocalService, and schedules reminders on stop. It reads the stub SDKs' log tags and
 * Robolectric's record of service connections and alarms.
 */
package com.belberio.newmoon.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.downjoy.Downjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void upAndDownReachSdkPushServiceAndReminders() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		// 150 of 200 energy missing: the energy reminder is due at any hour.
		app.getSharedPreferences("NewMoonPrefsFile", Context.MODE_PRIVATE).edit().putInt("energy", 50).commit();
		Start start = new Start();

		assertTrue(start.up() instanceof NewMoon);
		assertTrue(NewMoon.isSdkInited);
		assertNotNull(Downjoy.getInstance());
		// The push stub logs the package name it was initialized with.
		assertEquals("[initialize com.belberio.newmoon.dl]", Start.log("PushManager").toString());
		// The one bound connection is LocalService, whose creation sends start mark 1, and the
		// receiver logs it.
		assertEquals(1, shadowApp.getBoundServiceConnections().size());
		assertEquals("[[ALARM NOTIFICATION]: 1]", Start.log("NewMoon.AlarmReceiver").toString());
		assertEquals("[resume]", Start.log("Downjoy").toString());

		start.down();
		// The resume logged on up is followed by pause and then destroy on down, and destroy
		// clears the instance.
		assertEquals("[resume, pause, destroy]", Start.log("Downjoy").toString());
		assertNull(Downjoy.getInstance());
		assertEquals(1, shadowApp.getUnboundServiceConnections().size());
		assertTrue(Start.log("NewMoon.AlarmReceiver").contains("[ALARM NOTIFICATION]: 2"));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// With 150 energy missing, the stop mark is expected to leave at least one reminder
		// scheduled.
		assertNotNull(shadowOf(am).peekNextScheduledAlarm());
	}
}
