/*
 * Robolectric tests of the experience tab on MainHomeActivity. They cover its menu,
 * pull-to-refresh and side drawer, a head photo picked from the gallery and uploaded, and answers
 * that arrive after the main screen is gone. openTab logs in and waits for the four menu entries.
 * pickPhoto drives the photo dialog, captures the gallery intent and answers it with a uri: either
 * a file uri from picture(), or a media-documents uri that MediaStoreProvider resolves to that
 * same file. photoShown then looks for the stored photo at the picked width in the image loader's
 * memory cache.
 */
package com.welmerex.gxmoblie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ExperienceTest extends StandInTest {

	/** Logs in and opens the experience tab. */
	private MainHomeActivity openTab() {
		MainHomeActivity home = LoginActivityTest.logIn("zhangsan", "123456");
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("experience");
		// The tab's views are built asynchronously, so the menu can be null at first; four
		// children is its size once loaded.
		waitUntil(() -> home.findViewById(R.id.menu_llt) != null
				&& ((ViewGroup) home.findViewById(R.id.menu_llt)).getChildCount() == 4);
		return home;
	}

	/** A picture on the phone. */
	private File picture() throws Exception {
		File picture = new File(app.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// The picture is 40 by 30, and photoShown uses the width 40 to recognise it in the
			// cache.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return picture;
	}

	/** Picks a picture from the gallery for the head photo; the gallery answers with the uri. */
	private void pickPhoto(MainHomeActivity home, Uri picked) {
		home.findViewById(R.id.header_img).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dis_f).performClick();
		// Robolectric records a start for result as a plain start as well, so that entry is
		// drained here and later getNextStartedActivity checks don't see the gallery intent.
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The gallery's answer is delivered straight to the activity, with the picked uri as its
		// data.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** Whether the image loader holds the user's uploaded photo, as wide as the picture picked. */
	private boolean photoShown() {
		// The url is built even before any upload, which is why photoOf is also checked for null
		// below.
		String url = "http://127.0.0.1:" + server.getPort() + "/weekly/imgd/" + server.photoOf("zhangsan");
		// Cache keys are matched by prefix, because the loader may add size information after the
		// url.
		return server.photoOf("zhangsan") != null && ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(k -> k.startsWith(url) && ImageLoader.getInstance().getMemoryCache().get(k).getWidth() == 40);
	}

	/** Stands in for the device's media store: the picture is image 7. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider itself; the field must be set before
		 * the provider is queried.
		 */
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The row holds one value, so a projection with any other column count would make
			// MatrixCursor reject the row.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only a lookup of external image 7 by _id yields a row, and any other query gets an
			// empty cursor.
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && "_id=?".equals(selection)
					&& "7".equals(selectionArgs[0])) {
				cursor.addRow(new Object[] { picture.getPath() });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void menuOpensSubjects() {
		MainHomeActivity home = openTab();
		ViewGroup menu = (ViewGroup) home.findViewById(R.id.menu_llt);
		// Child 1 is the second menu entry, and clicking its left_llt opens ContentListActivity
		// titled after that subject.
		menu.getChildAt(1).findViewById(R.id.left_llt).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ContentListActivity.class.getName(), next.getComponent().getClassName());
		ContentListActivity list = open(next);
		assertEquals("业务演示", ((android.widget.TextView) list.findViewById(R.id.title_txt)).getText().toString());
		pullDown(home.findViewById(R.id.swipe_refresh));
		// A refresh must rebuild the menu to four entries rather than add to it.
		waitUntil(() -> menu.getChildCount() == 4);
		home.findViewById(R.id.menu_img).performClick();
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// The drawer animates, so the looper advances in 50 ms steps, 20 times for one second in
		// all, and the window is drawn each time so the animation can finish.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			home.getWindow().getDecorView().draw(canvas);
		}
		assertTrue(((DrawerLayout) home.findViewById(R.id.slidingmenumain)).isDrawerOpen(Gravity.START));
	}

	@Test
	public void pickedPhotoIsUploadedAndStays() throws Exception {
		pickPhoto(openTab(), Uri.fromFile(picture()));
		waitUntil(() -> server.photoOf("zhangsan") != null);
		// Clearing the cache makes the reopened tab load the photo again, so photoShown proves the
		// tab shows the uploaded photo.
		ImageLoader.getInstance().clearMemoryCache();
		openTab();
		waitUntil(this::photoShown);
	}

	@Test
	public void photoPickedAsMediaDocumentIsUploadedAndShown() throws Exception {
		MediaStoreProvider.picture = picture();
		// media is the authority of MediaStore.Images.Media.EXTERNAL_CONTENT_URI, so queries for
		// that uri reach this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// The percent-encoded document id decodes to image:7, and 7 is the id the provider answers
		// for.
		pickPhoto(openTab(), Uri.parse("content://com.android.providers.media.documents/document/image%3A7"));
		waitUntil(this::photoShown);
	}

	/** Answers that come after the main screen was left, on the information or experience tab, are dropped. */
	@Test
	public void answersAfterLeavingTheMainScreen() {
		MainHomeActivity home = LoginActivityTest.logIn("zhangsan", "123456");
		// One extra copy goes through its whole life at once. A second copy is left on the
		// experience tab, then destroyed, and a second of idling lets its answers arrive after it
		// is gone.
		Robolectric.buildActivity(MainHomeActivity.class, home.getIntent()).setup().pause().stop().destroy();
		ActivityController<MainHomeActivity> left = Robolectric.buildActivity(MainHomeActivity.class, home.getIntent()).setup();
		((FragmentTabHost) left.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("experience");
		ShadowLooper.idleMainLooper();
		left.pause().stop().destroy();
		idleForASecond();
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("experience");
		waitUntil(() -> home.findViewById(R.id.menu_llt) != null
				&& ((ViewGroup) home.findViewById(R.id.menu_llt)).getChildCount() == 4);
	}

	@Test
	public void failedUploadKeepsOldPhoto() throws Exception {
		// The next photo upload fails, so the network error toast must appear and the server must
		// still hold no photo.
		server.failNext("mapps.userservice.upload.photo");
		MainHomeActivity home = openTab();
		pickPhoto(home, Uri.fromFile(picture()));
		waitUntil(() -> home.getString(R.string.net_error_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.photoOf("zhangsan"));
	}
}
