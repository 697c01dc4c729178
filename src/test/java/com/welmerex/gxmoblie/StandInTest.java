package com.welmerex.gxmoblie;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.welmerex.gxmoblie.stub.CompanyServer;
import com.welmerex.gxmoblie.utils.DataManager;
import com.welmerex.gxmoblie.utils.SessionId;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in and points the app at it through the "ip" and "port" preferences. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected CompanyServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new CompanyServer();
		app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
		prefs.putValue("ip", "127.0.0.1");
		prefs.putValue("port", String.valueOf(server.getPort()));
		DataManager.getIntance().init(app);
		SessionId.SESSIONID = "";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Waits for the activity to start another one, and returns that intent. */
	public static Intent waitForNext(Activity activity) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
