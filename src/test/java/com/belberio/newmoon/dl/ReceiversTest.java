/*
 * Tests for the alarm, reminder and network receivers, run against the real app under Robolectric.
 * Game state is written to the prefs file first, then the receiver code is driven in one of three
 * ways: directly, through the game's up and down, or by broadcasts. Each case asserts the alarms
 * scheduled, the notification shown or the engine log. Every broadcast and alarm send is followed
 * by idling the main looper, so the receivers have run before anything is checked.
 */
package com.belberio.newmoon.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each test writes its game state through this editor and must commit it before the receiver
	 * code reads it.
	 */
	private SharedPreferences.Editor prefs() {
		return app.getSharedPreferences("NewMoonPrefsFile", Context.MODE_PRIVATE).edit();
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Matches on the SHOW_TYPE extra of each alarm's saved intent and returns null when none
	 * matches; because the default is 0, a showType of 0 would also match alarms that carry no
	 * extra.
	 */
	private ScheduledAlarm alarm(int showType) {
		for (ScheduledAlarm alarm : alarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(Receivers.AlarmReceiver.SHOW_TYPE, 0) == showType) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * Reminders are expected under notification id 0; null means nothing is showing.
	 */
	private Notification shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Types 1 and 2 are the start and stop marks that LocalService sends, and 3 stands for an
	 * alarm firing with the given show type.
	 */
	private void mark(int type, int showType) {
		send(new Intent("com.belberio.newmoon.AlarmReceiver").putExtra("alarm_extra", type).putExtra(Receivers.AlarmReceiver.SHOW_TYPE, showType));
	}

	/**
	 * A null info means there is no active network at all.
	 */
	private void network(NetworkInfo info) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void stopSchedulesRemindersAlarmShowsOneAndStartCancelsThem() throws Exception {
		// The manor time is stored in seconds as an int, one hour from now, and the alarm is
		// expected at that time in milliseconds.
		long manor = System.currentTimeMillis() / 1000 + 3600;
		prefs().putInt("energy", 50).putInt("manor1", (int) manor).commit();
		Start start = new Start();
		start.up();
		start.down();

		assertEquals(manor * 1000, alarm(4).triggerAtTime);
		ScheduledAlarm energy = alarm(6);
		// Firing the energy alarm's PendingIntent stands for the alarm going off, and the idle
		// lets the receiver post its notification.
		energy.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shown();
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.notification5), notification.tickerText.toString());
		assertEquals(R.drawable.push, notification.icon);
		assertEquals(NewMoon.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Starting the game again is expected to clear both the scheduled alarms and the shown
		// reminder.
		start.up();
		assertTrue(alarms().isEmpty());
		assertNull(shown());
		start.down();
	}

	@Test
	public void startPushSetsOnlyAlarmsThatAreDue() {
		long now = System.currentTimeMillis();
		// Energy 101 with a manor time a minute in the past means neither the manor alarm nor the
		// energy alarm is due.
		prefs().putInt("energy", 101).putInt("manor1", (int) (now / 1000 - 60)).commit();
		Receivers.AlarmReceiver.startPush(app);
		assertNull(alarm(4));
		assertNull(alarm(6));

		prefs().putInt("energy", 100).commit();
		Receivers.AlarmReceiver.startPush(app);
		// At energy 100 the alarm is expected 21 × 1800 s = 37,800,000 ms ahead, with up to a
		// minute allowed for time taken by the test.
		long energyAt = alarm(6).triggerAtTime - now;
		assertTrue(energyAt >= 21 * 1800 * 1000L && energyAt < 21 * 1800 * 1000L + 60000);

		// The noon alarm (show type 1) is expected only while today's noon is still ahead.
		Calendar noon = Calendar.getInstance();
		noon.set(noon.get(Calendar.YEAR), noon.get(Calendar.MONTH), noon.get(Calendar.DATE), 12, 0, 0);
		assertEquals(noon.getTimeInMillis() > now, alarm(1) != null);
	}

	@Test
	public void manorTimeSkipsAnEmptyFirstSlotInBothModes() {
		// Slot 1 holds 0, so it counts as empty; the default mode is expected to return the latest
		// of 2000, 1000 and 3000, and mode 1 the earliest.
		prefs().putInt("manor1", 0).putInt("manor2", 2000).putInt("manor3", 1000).putInt("manor4", 3000).commit();
		assertEquals(3000, Receivers.AlarmReceiver.getManorTime(app));
		prefs().putInt("manor_mode", 1).commit();
		assertEquals(1000, Receivers.AlarmReceiver.getManorTime(app));
	}

	@Test
	public void alarmShowsNothingWhileTheGameRuns() {
		// While the start mark stands, alarm 6 must show nothing; after the stop mark, the same
		// alarm shows the energy reminder.
		mark(1, 0);
		mark(3, 6);
		assertNull(shown());
		mark(2, 0);
		mark(3, 6);
		assertEquals(app.getString(R.string.notification5), shown().tickerText.toString());
	}

	@Test
	public void networkTypeReachesEngineOnlyWhileActivityExists() throws Exception {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		Start start = new Start();
		start.up();
		network(wifi);
		start.down();
		network(wifi);
		// TYPE_WIFI is 1; the second broadcast comes after destroy, when
		// Cocos2dxActivity.getInstance() is null, so only one call is expected.
		assertEquals("[notifyNetworkType 1]", Start.log("Cocos2dxHelper").toString());
	}

	@Test
	public void noConnectedNetworkIsMinusOne() throws Exception {
		Start start = new Start();
		start.up();
		// Both a null network and a disconnected wifi network are expected to reach the engine as
		// -1.
		network(null);
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		start.down();
		assertEquals("[notifyNetworkType -1, notifyNetworkType -1]", Start.log("Cocos2dxHelper").toString());
	}
}
