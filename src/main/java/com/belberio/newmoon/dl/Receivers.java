/*
 * Schedules and shows local reminder notifications, and reports network changes to the Cocos2d-x
 * layer. AlarmReceiver takes three kinds of broadcast: game started cancels every pending alarm
 * and the shown notification, game stopped schedules them again, and an alarm firing shows one
 * notification. It shares with them a static map of reminder types and a flag that records whether
 * the game is running. Trigger times come from the clock and from the game's SharedPreferences
 * file. ConnectionReceiver maps each connectivity broadcast to a network type code and hands it to
 * Cocos2dxHelper.
 */
package com.belberio.newmoon.dl;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Receivers {
	public static class AlarmReceiver extends BroadcastReceiver {
		private static final int LED_COLOR = 0xff00ff00;
		private static final int LED_ON_MS = 300;
		private static final int LED_OFF_MS = 1000;

		public static final String TAG = "NewMoon.AlarmReceiver";
		public static final String SHOW_TYPE= "show_type";
		/**
		 * This is held only in process memory. If the process is restarted, it starts out false,
		 * so alarms that fire are shown until the next "game started" broadcast arrives.
		 */
		private static boolean isGameStarted = false;

		// show type -> (seconds after midnight, string resource id)
		private static HashMap<Integer, Alarm> alarmMap = new HashMap<Integer, Alarm>();

		/**
		 * secondsAfterMidnight is local time of day for types 1 and 5, and unused for 4 and 6, which
		 * compute their own trigger time. intent keeps the last scheduled PendingIntent so
		 * stopPush can cancel it.
		 */
		private static class Alarm {
			public PendingIntent intent = null;
			public int secondsAfterMidnight = 0;
			public int resId = 0;
			
			public Alarm(int secondsAfterMidnight, int resId) {
				this.secondsAfterMidnight = secondsAfterMidnight;
				this.resId = resId;
			}
		}
		
		static {
			alarmMap.put(1, new Alarm(43200, R.string.notification1));
			alarmMap.put(4, new Alarm(0, R.string.notification4));
			alarmMap.put(5, new Alarm(64800, R.string.notification1));
			alarmMap.put(6, new Alarm(0, R.string.notification5));	
		}

		@Override
		public void onReceive(Context context, Intent intent) { 
			// 1: game started, 2: game stopped, 3: show notification
			int type = intent.getIntExtra("alarm_extra", 1);
			
			Log.d(TAG, "[ALARM NOTIFICATION]: " + type);
			
			switch (type) {
			case 1:	
				isGameStarted = true;
				stopPush(context);
				break;
			case 2:
				isGameStarted = false;
				startPush(context);
				break;
			// A fired alarm is dropped while the game is running. The show type chooses the text,
			// and an unknown type shows nothing.
			case 3:
				if (!isGameStarted) {
					showNotification(context, intent.getIntExtra(SHOW_TYPE, 0));
				}
			default:
				break;
			}
		}
		
		/**
		 * Each map entry gets its own PendingIntent, with the show type as the request code.
		 * FLAG_CANCEL_CURRENT therefore replaces that type's earlier alarm and leaves the other
		 * types alone. An entry that gets no intent keeps whatever intent it held before.
		 */
		public static void startPush(Context context) {
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Iterator<Map.Entry<Integer, Alarm>> iter = alarmMap.entrySet().iterator();			
			
			while (iter.hasNext()) {
				Map.Entry<Integer, Alarm> entry = iter.next();
				PendingIntent intent = null;
				long triggerAtMillis = 0;
				int showType = entry.getKey();
				Alarm alarm = entry.getValue();
				Calendar calendar = Calendar.getInstance();
				long currentTime = System.currentTimeMillis();
				
				calendar.setTimeInMillis(currentTime);
				Intent notificationIntent = new Intent("com.belberio.newmoon.AlarmReceiver"); 
				notificationIntent.putExtra(SHOW_TYPE, showType);
				notificationIntent.putExtra("alarm_extra", 3);
				
				switch (showType) {
				case 1:
				case 5:
					// Today's midnight plus secondsAfterMidnight, with no rollover to the next day. For
					// example, at 14:00 type 1 (12:00) is skipped and type 5 (18:00) is set.
					calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
					calendar.add(Calendar.SECOND, alarm.secondsAfterMidnight);
					triggerAtMillis = calendar.getTimeInMillis();
					if (triggerAtMillis > currentTime) {
						intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					}
					break;
				case 4:{
					// The stored manor value counts seconds, and it is turned into milliseconds so
					// it can be compared with currentTimeMillis. If getManorTime returns 0, the
					// time is in the past and no alarm is set.
					triggerAtMillis = getManorTime(context) * 1000L;
					Log.d(TAG, "Manor: " + triggerAtMillis + " " + currentTime);				
					if (triggerAtMillis > currentTime) {
						intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					}	
					break;
				}					
				case 6:{
					// The stored energy is read against a cap of 200, and a missing key counts as
					// full. The alarm is set only when 100 or more is missing. For example, with a
					// stored value of 40 the gap is 160, and the alarm fires after (160/5+1) ×
					// 1800 s = 33 half-hours, which is 16.5 hours.
					int energy = getIntegerForKey(context, "energy", 200);
					energy = 200 - energy;
					Log.d(TAG, "energy: " + energy);
					if (energy >= 100) {
						triggerAtMillis = currentTime + (energy / 5 + 1) * 1800 * 1000;
						intent = PendingIntent.getBroadcast(context, showType, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					}
					break;
				}					
				default:
					break;
				}
				
				// The intent is stored on the shared Alarm so stopPush can cancel it later.
				if (intent != null) {
					alarm.intent = intent;
					am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, intent);
				}
			}
		}			
		
		public static void stopPush(Context context) {
			NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notifyMgr != null) {
				// Every reminder uses notification id 0, so this clears whichever one is showing,
				// and each new notification replaces the last one.
				notifyMgr.cancel(0);
			}
			
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (am != null) {
				Iterator<Map.Entry<Integer, Alarm>> iter = alarmMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Integer, Alarm> entry = iter.next();
					Alarm alarm = entry.getValue();
					
					if(alarm.intent != null) {
						Log.d(TAG, "stop push " + entry.getKey());
						// Nulling the intent after cancelling keeps a later stopPush from
						// cancelling it twice. The next startPush can then set it again.
						am.cancel(alarm.intent);
						alarm.intent = null;
					}
				}
			}
		}		
		
		private static void showNotification(Context context, int showType) {
			Log.d(TAG, "notification " + showType);
			
			Alarm alarm = alarmMap.get(showType);
			if (alarm != null) {
				// Daily types reschedule when they fire. Because startPush sets only times still
				// ahead today, the 12:00 alarm sets up 18:00, and the 18:00 alarm sets up neither
				// of them. It does reschedule types 4 and 6 from current data.
				if (showType == 1 || showType == 5) {
					startPush(context);
				}
				
				CharSequence text = context.getString(alarm.resId);			

				// The PendingIntent to launch our activity if the user selects this notification
				Intent intent = new Intent(context, NewMoon.class);
				// CLEAR_TOP brings an existing NewMoon to the front instead of stacking a new copy
				// on top of it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

				// set the icon, scrolling text and timestamp
				Notification notification = new Notification(R.drawable.push, text, System.currentTimeMillis());	

				notification.ledARGB = LED_COLOR;
				notification.ledOnMS = LED_ON_MS;
				notification.ledOffMS = LED_OFF_MS;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.setLatestEventInfo(context, context.getString(R.string.app_name), text, contentIntent);
				
				NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);	 
				if (notifyMgr != null) {
					notifyMgr.notify(0, notification);			
				}				
			}
		}		
		
		/**
		 * Reads from the "NewMoonPrefsFile" preferences that the game writes. The default is
		 * returned when the key is absent.
		 */
		public static int getIntegerForKey(Context context, String key, int defaultValue) {
			SharedPreferences settings = context.getSharedPreferences("NewMoonPrefsFile", Context.MODE_PRIVATE);
			return settings.getInt(key, defaultValue);
		}
		
		// mode 0: latest non-zero manor time, mode 1: earliest one
		public static int getManorTime(Context context) {
			// Reads manor1 through manor5 and skips zeros. Mode 0 keeps the largest and mode 1 the
			// smallest. For example, with manor1=0, manor2=500 and manor3=300, mode 0 gives 500
			// and mode 1 gives 300. Any other mode returns 0.
			int mode = getIntegerForKey(context, "manor_mode", 0);
			int time = 0;
			
			switch (mode) {
			case 0:
				time = getIntegerForKey(context, "manor1", 0);
				for (int i = 2; i <= 5; i++) {
					int temp = getIntegerForKey(context, "manor" + i, 0);
					if ((temp!=0)&&(temp > time)) {
					    time = temp;
					}
				}
				break;
			case 1:
				time = getIntegerForKey(context, "manor1", 0);
				for (int i = 2; i <= 5; i++) {
					int temp = getIntegerForKey(context, "manor" + i, 0);
					// The time == 0 test lets the first non-zero slot replace a manor1 that is
					// empty, because otherwise no value would be less than 0.
					if ((temp!=0)&&(time == 0 || temp < time)) {
					    time = temp;
					}
				}				
				break;
			default:
				break;
			}
			
			return time;
		}
	}
	
	public static class ConnectionReceiver extends BroadcastReceiver {
		public static final String TAG = "NewMoon.ConnectionReceiver";
		
		@Override  
		public void onReceive(Context ctx, Intent intent) {
			ConnectivityManager mgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = mgr.getActiveNetworkInfo();	
			
			Log.d(TAG, String.format("network change %s Activity %s", Boolean.toString(ni == null), Boolean.toString(Cocos2dxActivity.getInstance() != null)));

			if (Cocos2dxActivity.getInstance() != null) {
				// Sends the ConnectivityManager type only when a network is fully connected.
				// Anything else, including no active network, is reported as -1. Nothing is sent
				// while no Cocos2d-x activity exists.
				if ( !(ni == null || ni.getState() != NetworkInfo.State.CONNECTED) ) {
					Cocos2dxHelper.notifyNetworkType(ni.getType());
				} else {
					Cocos2dxHelper.notifyNetworkType(-1);
				}
			}
		}
	}
}
