package com.belberio.newmoon.dl;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by NewMoon for as long as the game runs. Its creation and destruction are the game's start
 * and stop marks, alarm_extra 1 and 2, sent to AlarmReceiver.
 */
public class LocalService extends Service {
	private final IBinder binder = new Binder();

	@Override
	public void onCreate() {
		super.onCreate();
		sendMark(1);
	}

	@Override
	public void onDestroy() {
		sendMark(2);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void sendMark(int type) {
		Intent intent = new Intent("com.belberio.newmoon.AlarmReceiver");
		intent.putExtra("alarm_extra", type);
		sendBroadcast(intent);
	}
}
