package com.welmerex.gxmoblie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.StandInTest;
import com.welmerex.gxmoblie.activity.ContentListActivity;
import com.welmerex.gxmoblie.activity.LoginActivityTest;
import com.welmerex.gxmoblie.activity.MainHomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ExperienceTest extends StandInTest {

	/** Logs in and opens the experience tab. */
	private MainHomeActivity openTab() {
		MainHomeActivity home = LoginActivityTest.logIn("zhangsan", "123456");
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("experience");
		waitUntil(() -> home.findViewById(R.id.menu_llt) != null
				&& ((ViewGroup) home.findViewById(R.id.menu_llt)).getChildCount() == 4);
		return home;
	}

	/** Picks a picture from the gallery for the head photo. */
	private void pickPhoto(MainHomeActivity home) throws Exception {
		home.findViewById(R.id.header_img).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dis_f).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(app.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	@Test
	public void menuOpensSubjects() {
		MainHomeActivity home = openTab();
		ViewGroup menu = (ViewGroup) home.findViewById(R.id.menu_llt);
		menu.getChildAt(1).findViewById(R.id.left_llt).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ContentListActivity.class.getName(), next.getComponent().getClassName());
		ContentListActivity list = open(next);
		assertEquals("业务演示", ((android.widget.TextView) list.findViewById(R.id.title_txt)).getText().toString());
		pullDown(home.findViewById(R.id.swipe_refresh));
		waitUntil(() -> menu.getChildCount() == 4);
		home.findViewById(R.id.menu_img).performClick();
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			home.getWindow().getDecorView().draw(canvas);
		}
		assertTrue(((DrawerLayout) home.findViewById(R.id.slidingmenumain)).isDrawerOpen(Gravity.START));
	}

	@Test
	public void pickedPhotoIsUploadedAndStays() throws Exception {
		pickPhoto(openTab());
		waitUntil(() -> server.photoOf("zhangsan") != null);
		String url = "http://127.0.0.1:" + server.getPort() + "/weekly/imgd/" + server.photoOf("zhangsan");
		ImageLoader.getInstance().clearMemoryCache();
		openTab();
		waitUntil(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url)));
	}

	@Test
	public void failedUploadKeepsOldPhoto() throws Exception {
		server.failNext("mapps.userservice.upload.photo");
		MainHomeActivity home = openTab();
		pickPhoto(home);
		waitUntil(() -> home.getString(R.string.net_error_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.photoOf("zhangsan"));
	}
}
