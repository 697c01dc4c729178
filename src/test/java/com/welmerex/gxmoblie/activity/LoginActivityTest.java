/*
 * Login screen tests against the local test server: the right password reaches the main screen and
 * stores the session, empty or wrong input stays on the screen with a toast, and a changed port
 * setting moves where the app connects. logIn is reused by other tests that need a signed-in main
 * screen.
 */
package com.welmerex.gxmoblie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.StandInTest;
import com.welmerex.gxmoblie.utils.DataManager;
import com.welmerex.gxmoblie.utils.SessionId;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends StandInTest {

	static void type(LoginActivity login, String user, String pass) {
		((EditText) login.findViewById(R.id.in_user)).setText(user);
		((EditText) login.findViewById(R.id.in_pass)).setText(pass);
		// The click only starts the login; callers wait for its outcome themselves.
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Logs in through the login screen and opens the main screen it goes to. */
	public static MainHomeActivity logIn(String user, String pass) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, user, pass);
		Intent next = waitForNext(login);
		// Fails at once if login led anywhere other than the main screen.
		assertEquals(MainHomeActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainHomeActivity.class, next).setup().get();
	}

	@Test
	public void rightPasswordReachesMainHome() {
		logIn("zhangsan", "123456");
		// The session the server issued for this user is the one the app stored globally.
		assertEquals(server.sessionOf("zhangsan"), SessionId.SESSIONID);
		assertEquals("s-exp", SharedPreferencesUtil.getInstance(app).getStringValue("experience"));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsStay() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "", "123456");
		// Empty fields are checked at once, so their toasts are there without any waiting.
		assertEquals(login.getString(R.string.please_in_name), ShadowToast.getTextOfLatestToast());
		type(login, "zhangsan", "");
		assertEquals(login.getString(R.string.please_in_pass), ShadowToast.getTextOfLatestToast());
		type(login, "zhangsan", "bad");
		waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The refused login starts no screen and leaves the session as startServer reset it.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", SessionId.SESSIONID);
	}

	@Test
	public void serverSettingChangesWhereTheAppConnects() {
		// Port 1 makes the first attempt fail to connect, which the network error toast confirms.
		DataManager.getIntance().setPort("1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, "zhangsan", "123456");
		waitUntil(() -> login.getString(R.string.net_error_msg).equals(ShadowToast.getTextOfLatestToast()));
		login.findViewById(R.id.httpsetting).performClick();
		Dialog setting = ShadowDialog.getLatestDialog();
		((EditText) setting.findViewById(R.id.port_edittext)).setText(String.valueOf(server.getPort()));
		setting.findViewById(R.id.ok).performClick();
		// Runs the work the OK click posted before the saved port is read back.
		ShadowLooper.idleMainLooper();
		assertEquals(String.valueOf(server.getPort()), SharedPreferencesUtil.getInstance(app).getStringValue("port"));
		// The same credentials now reach the main screen, so the saved port is what the app uses.
		type(login, "zhangsan", "123456");
		assertTrue(waitForNext(login).getComponent().getClassName().endsWith("MainHomeActivity"));
	}
}
