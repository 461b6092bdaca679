/*
 * Stand-in for the Downjoy sign-in and payment SDK, which is not rebuilt: the members the app
 * calls only. Sign-in takes any non-empty name and keeps it on this device; there is no account
 * server. It is a billing stand-in: every payment answers unpaid.
 */
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Downjoy {
	public static final int CANCELLED = 100;
	private static final String TAG = "Downjoy";
	private static Downjoy instance = null;

	private final Map<String, Integer> mids = new HashMap<String, Integer>();
	private String username = null;
	private AlertDialog dialog = null;

	/** Makes the one instance on the first call and keeps it; the ids and key are not checked. */
	public static Downjoy getInstance(Context context, String merchantId, String appId, String serverSeqNum, String appKey) {
		if (instance == null) {
			instance = new Downjoy();
		}
		return instance;
	}

	/** The configured instance, or null before getInstance(Context, ...) and after destroy(). */
	public static Downjoy getInstance() {
		return instance;
	}

	/** There is no floating icon here: ignored. */
	public void showDownjoyIconAfterLogined(boolean show) {
	}

	/** There is no floating icon here: ignored. */
	public void setInitLocation(int location) {
	}

	public void openLoginDialog(Activity activity, final CallbackListener listener) {
		final EditText name = new EditText(activity);
		name.setHint("User name");
		show(new AlertDialog.Builder(activity).setTitle("Downjoy login").setView(name)
				.setPositiveButton("Log in", (d, which) -> login(name.getText().toString().trim(), listener))
				.setNegativeButton("Cancel", (d, which) -> listener.onLoginError(new DownjoyError(CANCELLED, "Login cancelled"))));
	}

	private void login(String name, CallbackListener listener) {
		if (name.isEmpty()) {
			listener.onLoginError(new DownjoyError(1, "The user name is empty"));
			return;
		}
		mids.putIfAbsent(name, 10000 + mids.size());
		username = name;
		Bundle bundle = new Bundle();
		bundle.putString("dj_mid", String.valueOf(mids.get(name)));
		bundle.putString("dj_username", name);
		bundle.putString("dj_nickname", name);
		bundle.putString("dj_token", UUID.randomUUID().toString());
		listener.onLoginSuccess(bundle);
	}

	public void openMemberCenterDialog(Activity activity, final CallbackListener listener) {
		if (username == null) {
			listener.onError(new Error("Nobody is logged in"));
			return;
		}
		show(new AlertDialog.Builder(activity).setTitle("Downjoy member centre").setMessage(username)
				.setPositiveButton("Switch account", (d, which) -> {
					username = null;
					listener.onSwitchAccountAndRestart();
				})
				.setNegativeButton("Close", null));
	}

	public void openPaymentDialog(Activity activity, int money, String productName, String memo, final CallbackListener listener) {
		final String orderNo = UUID.randomUUID().toString();
		show(new AlertDialog.Builder(activity).setTitle("Downjoy payment")
				.setMessage("Price: " + money + "\nProduct: " + productName + "\nMemo: " + memo)
				.setPositiveButton("Pay", (d, which) -> listener.onPaymentError(new DownjoyError(1, "Unpaid: this build takes no payment"), orderNo))
				.setNegativeButton("Cancel", (d, which) -> listener.onPaymentError(new DownjoyError(CANCELLED, "Payment cancelled"), orderNo)));
	}

	private void show(AlertDialog.Builder builder) {
		dialog = builder.setCancelable(false).show();
	}

	public void resume(Context context) {
		Log.d(TAG, "resume");
	}

	public void pause() {
		Log.d(TAG, "pause");
	}

	/** Closes an open dialog and drops the instance. */
	public void destroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		instance = null;
		Log.d(TAG, "destroy");
	}
}
