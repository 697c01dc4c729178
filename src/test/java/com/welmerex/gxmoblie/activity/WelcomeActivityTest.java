/*
 * Robolectric tests of what WelcomeActivity does on start. On a plain start it stores a splash
 * image id and moves to LoginActivity. When the server reports a newer version it offers an update
 * and downloads the APK through UpdateService. When login details are saved it logs in by itself.
 * Each test sets up preferences or the server first, then builds a fresh WelcomeActivity and waits
 * for the result.
 */
package com.welmerex.gxmoblie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.welmerex.gxmoblie.StandInTest;
import com.welmerex.gxmoblie.service.UpdateService;
import com.welmerex.gxmoblie.utils.CacheUtil;
import com.welmerex.gxmoblie.utils.SessionId;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class WelcomeActivityTest extends StandInTest {

	@Test
	public void startStoresSplashAndGoesToLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), waitForNext(welcome).getComponent().getClassName());
		// The id may be stored after the login screen has started, so the test polls for it rather
		// than reading it once.
		waitUntil(() -> "img-splash".equals(
				SharedPreferencesUtil.getInstance(app).getStringValue("splash_image_id")));
	}

	@Test
	public void newerVersionOffersUpdate() {
		// The version is set before the screen is built so that the check at start sees it, and
		// the dialog title carries the same number.
		server.setUpdateVersion("1.1");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.1", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's handler run and start the service before the
		// test looks for it.
		ShadowLooper.idleMainLooper();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getStringExtra("url").endsWith("/weekly/d/apk-1"));
		// Robolectric only records started services, so the recorded intent is run through a real
		// UpdateService by hand. The file it writes must be as long as the body the server sends.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		File apk = new File(CacheUtil.getCacheDirectory(app, "apk"), "gxmoblie.apk");
		waitUntil(() -> apk.length() == "PK-stand-in-apk".length());
	}

	@Test
	public void savedLoginLogsInByItself() {
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
		// These keys must be set before the activity is built, because it decides whether to log
		// in by itself when it starts.
		prefs.putValue("atuo_l", true);
		prefs.putValue("username", "zhangsan");
		prefs.putValue("password", "123456");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainHomeActivity.class.getName(), waitForNext(welcome).getComponent().getClassName());
		// The static SessionId.SESSIONID must hold the session the server issued for zhangsan, and
		// the information the server returned must be saved.
		assertEquals(server.sessionOf("zhangsan"), SessionId.SESSIONID);
		assertEquals("s-info", prefs.getStringValue("information"));
	}
}
