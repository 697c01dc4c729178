/*
 * Robolectric tests of the forgotten-password and registration flows that start from
 * LoginActivity. fromLogin clicks a link on a fresh login screen and builds the screen named by
 * the intent that click started. enterCode fills in a user, asks the server for a code, and then
 * either follows the next intent into FindPasswordCheckPassActivity or checks that a wrong code is
 * refused. setPassword fills in both password fields, and each test ends by logging in through
 * LoginActivityTest.
 */
package com.welmerex.gxmoblie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PasswordAndRegeditTest extends StandInTest {

	/** Opens a screen from the login screen's link. */
	private Activity fromLogin(int link, Class<? extends Activity> screen) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(link).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The started intent is passed to buildActivity, so the new screen sees the extras the
		// login screen put on it.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Asks for a code for the user and enters it (or the wrong one); returns the next screen. */
	private Activity enterCode(Activity screen, String user, boolean right) {
		((EditText) screen.findViewById(R.id.in_id)).setText(user);
		screen.findViewById(R.id.get_uid).performClick();
		// The code exists only after the server has handled the request the click sent, so the
		// test polls for it instead of reading it right after the click.
		waitUntil(() -> server.codeFor(user) != null);
		String code = right ? server.codeFor(user) : "000000";
		((EditText) screen.findViewById(R.id.in_uid)).setText(code);
		screen.findViewById(R.id.regedit_btn).performClick();
		if (!right) {
			waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
			// No screen may start after a refused code, and returning null tells callers there is
			// no next screen.
			assertNull(shadowOf(screen).getNextStartedActivity());
			return null;
		}
		Intent next = waitForNext(screen);
		// The find-password screen and the registration screen both hand the user on under the
		// extra userid, and both lead to FindPasswordCheckPassActivity.
		assertEquals(user, next.getStringExtra("userid"));
		return Robolectric.buildActivity(FindPasswordCheckPassActivity.class, next).setup().get();
	}

	/**
	 * Presses OK without waiting, so each caller checks the outcome itself.
	 */
	private static void setPassword(Activity screen, String pass, String again) {
		((EditText) screen.findViewById(R.id.in_pa)).setText(pass);
		((EditText) screen.findViewById(R.id.in_paa)).setText(again);
		screen.findViewById(R.id.ok_btn).performClick();
	}

	/**
	 * Both fields get the same text, so the screen must then go back to LoginActivity.
	 */
	private void setPasswordAndReturnToLogin(Activity screen, String pass) {
		setPassword(screen, pass, pass);
		assertEquals(LoginActivity.class.getName(), waitForNext(screen).getComponent().getClassName());
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		Activity find = fromLogin(R.id.find_password, FindPasswordActivity.class);
		setPasswordAndReturnToLogin(enterCode(find, "zhangsan", true), "newpass");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The old password 123456 must now fail with the login error toast before the new one is
		// tried.
		LoginActivityTest.type(login, "zhangsan", "123456");
		waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		LoginActivityTest.logIn("zhangsan", "newpass");
	}

	@Test
	public void newUserRegistersAndLogsIn() {
		Activity regedit = fromLogin(R.id.regedit_btn, RegeditActivity.class);
		setPasswordAndReturnToLogin(enterCode(regedit, "wangwu", true), "wangwu1");
		// The registration success toast is still the latest one after the return to the login
		// screen.
		assertEquals(app.getString(R.string.regedit_succ), ShadowToast.getTextOfLatestToast());
		LoginActivityTest.logIn("wangwu", "wangwu1");
	}

	@Test
	public void wrongCodeAndDifferentPasswordsAreRefused() {
		enterCode(fromLogin(R.id.find_password, FindPasswordActivity.class), "zhangsan", false);
		enterCode(fromLogin(R.id.regedit_btn, RegeditActivity.class), "wangwu", false);
		// zhaoliu gets past the code step, so only the mismatched abc123 and abc124 remain to be
		// refused.
		Activity pass = enterCode(fromLogin(R.id.regedit_btn, RegeditActivity.class), "zhaoliu", true);
		setPassword(pass, "abc123", "abc124");
		assertEquals(app.getString(R.string.pass_isnot_agea), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pass).getNextStartedActivity());
	}
}
