package com.welmerex.gxmoblie;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.robolectric.RuntimeEnvironment;

import com.welmerex.gxmoblie.stub.CompanyServer;
import com.welmerex.gxmoblie.utils.DataManager;
import com.welmerex.gxmoblie.utils.DownFielToSdcardUtil;
import com.welmerex.gxmoblie.utils.SessionId;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.web.GxMoblieClient;

import org.junit.After;
import org.junit.Before;
import org.apache.http.Header;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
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
		// Written before DataManager.init so the app reads this server's address.
		prefs.putValue("ip", "127.0.0.1");
		prefs.putValue("port", String.valueOf(server.getPort()));
		DataManager.getIntance().init(app);
		// The session is static and would otherwise carry over from an earlier test.
		SessionId.SESSIONID = "";
		// The download helper keeps the storage folder of the run that made it; each test has its own.
		Field instance = DownFielToSdcardUtil.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		// With sInstance null the helper is created again on its next use.
		instance.set(null, null);
	}

	@After
	public void stopServer() {
		// @After runs even when a test fails, so every test's server is stopped.
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		// 400 rounds of 25 ms make the ten seconds; answers reach the app only when the main
		// looper runs.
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

	/** Sends requests of the app's as a screen would, and waits until the stand-in answered them all. */
	public static void send(RequestParams... requests) {
		// A one-element array, because the callbacks can only change locals through a final
		// reference.
		int[] answered = new int[1];
		for (RequestParams request : requests) {
			GxMoblieClient.getIntance(RuntimeEnvironment.getApplication()).post(request, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int status, Header[] headers, String body) {
					answered[0]++;
				}

				@Override
				public void onFailure(int status, Header[] headers, String body, Throwable error) {
					// Failures count too: the wait is for an answer, not for success.
					answered[0]++;
				}
			});
		}
		waitUntil(() -> answered[0] == requests.length);
	}

	/** Idles the main looper for a second, for an answer that shows nothing to wait for. */
	public static void idleForASecond() {
		// 40 rounds of 25 ms.
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens the screen an intent names, as the app would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The class comes from the intent's component, so an implicit intent can't be opened.
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()),
					intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the activity to start another one and opens it. */
	public static <T extends Activity> T openNext(Activity activity) {
		return open(waitForNext(activity));
	}

	/** Drags a finger down over a view, as a user pulls a list to refresh it. */
	public static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moves in 50-pixel steps from 60 to 1000, each y ms after the press, so the drag reads as
		// one continuous pull.
		for (int y = 60; y <= 1000; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	/** The position of the first item of a list whose text holds the label, or -1. */
	public static int positionOf(AdapterView<?> list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items are matched on their JSON form, so the label may sit in any field; null items
			// are skipped.
			if (item != null && describe(item).contains(label)) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks the item of a list whose text holds the label. */
	public static void click(AdapterView<?> list, String label) {
		int i = positionOf(list, label);
		assertTrue(label + " is not listed", i >= 0);
		// getAdapter of a list with headers or footers includes them, so i matches the list's own
		// positions.
		list.performItemClick(null, i, i);
	}

	private static String describe(Object item) {
		try {
			return new ObjectMapper().writeValueAsString(item);
		} catch (Exception e) {
			// Items Jackson can't serialize fall back to toString.
			return String.valueOf(item);
		}
	}

	/** Waits for the activity to start another one, and returns that intent. */
	public static Intent waitForNext(Activity activity) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first non-null read is
		// kept.
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
