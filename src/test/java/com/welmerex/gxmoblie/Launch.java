/*
 * Drives the app from WelcomeActivity to the first screen it starts, printing each screen's class
 * and visible texts to standard output; StandInTest supplies the server and the ip and port
 * settings.
 */
package com.welmerex.gxmoblie;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.gxmoblie.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app: the server stand-in, then WelcomeActivity under Robolectric, following each
 * screen the app moves on to and printing it with the texts it shows.
 * Run by name: mvn -q test -Dtest=Launch
 */
public class Launch extends StandInTest {

	@Test
	public void start() {
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		print(screen);
		// waitForNext idles the main looper until WelcomeActivity starts another screen, failing
		// after ten seconds.
		Intent next = waitForNext(screen);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) classOf(next);
		print(Robolectric.buildActivity(type, next).setup().get());
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// The intent's component names the class; a name that does not load becomes an
			// IllegalStateException.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// Empty text prints the hint in brackets instead, so an empty field with hint Name
			// prints [Name], each entry on its own indented line.
			texts.append("\n  ").append(t.length() > 0 ? t : "[" + hint + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
