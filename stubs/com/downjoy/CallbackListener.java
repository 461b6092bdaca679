/*
 * Stand-in for the Downjoy SDK's callback type, which is not rebuilt: each callback the app
 * overrides, with an empty body.
 */
package com.downjoy;

import android.os.Bundle;

public class CallbackListener {
	public void onLoginSuccess(Bundle bundle) {
	}

	public void onLoginError(DownjoyError error) {
	}

	public void onError(Error error) {
	}

	public void onSwitchAccountAndRestart() {
	}

	public void onPaymentSuccess(String orderNo) {
	}

	public void onPaymentError(DownjoyError error, String orderNo) {
	}
}
