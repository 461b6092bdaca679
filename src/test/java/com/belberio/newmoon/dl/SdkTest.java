/*
 * Drives Sdk's login, member-centre and payment calls the way the game's Lua does, then answers
 * the Downjoy dialogs by clicking their buttons. The Lua bridge only logs, so each test compares
 * the bridge log with the expected callback and release for the handle.
 */
package com.belberio.newmoon.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each job runs on the started NewMoon, calling Sdk as the engine's Lua bridge does. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	/**
	 * A fresh up before each test and a down after it mean the Downjoy instance, which holds the
	 * logged-in name, is dropped between tests.
	 */
	private final Start start = new Start();

	@Before
	public void up() throws Exception {
		start.up();
	}

	@After
	public void down() {
		start.down();
	}

	/**
	 * Idles after the click so the listener's callback has reached the bridge, and returns the
	 * dialog so a caller can check whether it closed.
	 */
	private static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * The login dialog's view is the name field, so the text typed there is what Downjoy trims and
	 * checks.
	 */
	private static void login(int handle, String name) {
		Sdk.login(handle);
		EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		field.setText(name);
		click(AlertDialog.BUTTON_POSITIVE);
	}

	private static String lua() {
		return Start.log("Cocos2dxLuaJavaBridge").toString();
	}

	@Test
	public void loginSendsAccountToLuaAndReleasesHandle() {
		login(7, "alice");
		// The expected LOGIN line is mid|token|username|nickname, where the mid is digits and the
		// token is a 36-character UUID string.
		assertTrue(lua(), lua().matches("\\[callLuaFunctionWithString 7 LOGIN\\|\\d+\\|[0-9a-f-]{36}\\|alice\\|alice, releaseLuaFunction 7\\]"));
	}

	@Test
	public void loginCancelIsToldApartFromFailure() {
		Sdk.login(7);
		// Cancel carries Downjoy.CANCELLED (100) and is expected as CANCEL_LOGIN, while the empty
		// name is error code 1 and is expected as FAIL with its message.
		click(AlertDialog.BUTTON_NEGATIVE);
		login(8, "");
		assertEquals("[callLuaFunctionWithString 7 CANCEL_LOGIN, releaseLuaFunction 7, "
				+ "callLuaFunctionWithString 8 FAIL|The user name is empty, releaseLuaFunction 8]", lua());
	}

	@Test
	public void centreSwitchAccountLogsOut() {
		login(7, "bob");
		// The centre dialog shows the logged-in name, and Switch account clears it before the
		// callback, which is expected to become LOGOUT.
		Sdk.showCenter(8);
		assertEquals("bob", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(lua(), lua().endsWith("callLuaFunctionWithString 8 LOGOUT, releaseLuaFunction 8]"));
	}

	@Test
	public void centreBeforeLoginFails() {
		// With no name held, Downjoy calls onError at once and shows no dialog.
		Sdk.showCenter(8);
		assertEquals("[callLuaFunctionWithString 8 FAIL|Nobody is logged in, releaseLuaFunction 8]", lua());
	}

	@Test
	public void payShowsOrderAndAnswersUnpaidWithoutLua() {
		// The memo in the dialog is expected to be built from the two ids and the extra string as
		// 3:|77:|abc.
		Sdk.pay(60, "3", "77", "abc");
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertEquals("Price: 60\nProduct: " + NewMoon.instance.getString(R.string.gold_name) + "\nMemo: 3:|77:|abc", message);
		// Pay answers through onPaymentError as unpaid, and the dialog closes on the click; no Lua
		// call is expected.
		assertFalse(click(AlertDialog.BUTTON_POSITIVE).isShowing());
		assertEquals("[]", lua());
	}
}
