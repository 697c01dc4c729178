/*
 * Tests of the main screen's menus and its other tab, each starting from a fresh login: the
 * company app list failing and refreshing, app download and an installed app without a launcher,
 * favourites listing, paging and document re-download, the downloads list, settings, password
 * change with an expired session, and crash report upload. The tests drive real screens with
 * Robolectric against the local test server and poll the main looper for results.
 */
package com.welmerex.gxmoblie.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.StandInTest;
import com.welmerex.gxmoblie.application.MyApplication;
import com.welmerex.gxmoblie.bean.BbsListBean;
import com.welmerex.gxmoblie.bean.ContentBean;
import com.welmerex.gxmoblie.request.CCCollectionAddRequest;
import com.welmerex.gxmoblie.request.PostCollectionAddRequest;
import com.welmerex.gxmoblie.utils.CacheUtil;
import com.welmerex.gxmoblie.utils.SessionId;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import com.loopj.android.http.RequestParams;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MenuAndOtherTest extends StandInTest {
	private MainHomeActivity home;

	@Before
	public void logIn() {
		// Every test begins logged in on the main screen with an account the server knows.
		home = LoginActivityTest.logIn("zhangsan", "123456");
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens the other tab and waits for its two company apps. */
	private ListView otherTab() {
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("other");
		// The list view exists only once the tab's fragment is created, so both the lookup and the
		// count of 2 are polled.
		waitUntil(() -> home.findViewById(R.id.list_view) != null
				&& ((ListView) home.findViewById(R.id.list_view)).getAdapter().getCount() == 2);
		return (ListView) home.findViewById(R.id.list_view);
	}

	@Test
	public void failedAppListStopsLoadingAndRefreshShowsApps() {
		// Lets the home screen finish loading its two notices before switching tabs.
		waitUntil(() -> ((ListView) home.findViewById(R.id.notice_list)).getCount() == 2);
		// The next request the server receives under this name fails.
		server.failNext("mapps.client.content.get");
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("other");
		waitUntil(() -> home.getString(R.string.net_error_msg).equals(ShadowToast.getTextOfLatestToast()));
		// The failed load leaves the list with no footer row at all.
		assertEquals(0, ((ListView) home.findViewById(R.id.list_view)).getFooterViewsCount());
		// A pull-down refresh then loads both apps, which otherTab waits for.
		pullDown(home.findViewById(R.id.swipe_refresh));
		otherTab();
	}

	@Test
	public void companyAppIsDownloaded() throws Exception {
		click(otherTab(), "掌上学堂");
		// Clicking the app brings up a dialog, and confirming it starts the download.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		Intent install = waitForNext(home);
		// The finished download goes out in an ACTION_VIEW intent whose file holds exactly the
		// server's bytes for that package.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertArrayEquals("APK of com.welmerex.school".getBytes("UTF-8"),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void installedAppWithoutLauncherOpensNothing() {
		PackageInfo school = new PackageInfo();
		school.packageName = "com.welmerex.school";
		school.applicationInfo = new ApplicationInfo();
		school.applicationInfo.packageName = school.packageName;
		// Registers the package with no activities, so it counts as installed but has nothing to
		// launch.
		shadowOf(app.getPackageManager()).installPackage(school);
		ListView apps = otherTab();
		// Clears intents started during setup, so the null check sees only what the click started.
		shadowOf(app).clearNextStartedActivities();
		click(apps, "掌上学堂");
		// Nothing appears to wait on, so a fixed second passes before the check.
		idleForASecond();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void favouritesAreListedAndOpen() {
		BbsListBean post = new BbsListBean();
		post.setPostId("5100");
		// Adds one post favourite from the post detail screen and one content favourite from the
		// content page, each through its own button.
		Activity detail = Robolectric.buildActivity(BbsDetailActivity.class,
				new Intent(app, BbsDetailActivity.class).putExtra("bbs", post)).setup().get();
		detail.findViewById(R.id.shouchang_img).performClick();
		ContentBean content = new ContentBean();
		content.setId("2200");
		content.setTitle("4G资费说明");
		content.setUrl("/weekly/content/2200");
		Activity page = Robolectric.buildActivity(ContentWebActivity.class,
				new Intent(app, ContentWebActivity.class).putExtra("cb", content)).setup().get();
		page.findViewById(R.id.share_img).performClick();
		// Both saves are confirmed on the server before the favourites screen opens.
		waitUntil(() -> server.postCollectionsOf("zhangsan").size() == 1 && server.contentCollectionsOf("zhangsan").size() == 1);
		// Clears earlier started intents, so the following waits see only new ones.
		shadowOf(app).clearNextStartedActivities();

		home.findViewById(R.id.my_fav).performClick();
		MyFavActivity fav = openNext(home);
		ListView posts = (ListView) fav.findViewById(R.id.list_view);
		// positionOf matches the label against each item serialized to JSON, so the title has to
		// appear among the item's fields.
		waitUntil(() -> posts.getCount() > 0 && positionOf(posts, "网络优化经验") >= 0);
		click(posts, "网络优化经验");
		assertEquals(BbsDetailActivity.class.getName(), waitForNext(fav).getComponent().getClassName());
		((FragmentTabHost) fav.findViewById(android.R.id.tabhost)).setCurrentTabByTag("zixun");
		waitUntil(() -> ((ListView) fav.findViewById(R.id.list_view)).getCount() > 0
				&& positionOf((ListView) fav.findViewById(R.id.list_view), "4G资费说明") >= 0);
		click((ListView) fav.findViewById(R.id.list_view), "4G资费说明");
		assertEquals(ContentWebActivity.class.getName(), waitForNext(fav).getComponent().getClassName());
	}

	/** Opens "my favourites" on one of its tabs and returns its list. */
	private ListView favourites(MyFavActivity fav, String tab) {
		((FragmentTabHost) fav.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
		// One idle pass lets the tab's fragment create its list before the lookup.
		ShadowLooper.idleMainLooper();
		return (ListView) fav.findViewById(R.id.list_view);
	}

	/** After a short first page, a refresh that finds a page and more brings the "more" row back. */
	@Test
	public void favouritesRefreshBringsMoreBack() {
		server.failNext("mapps.forum.postcollection.get");
		home.findViewById(R.id.my_fav).performClick();
		MyFavActivity fav = openNext(home);
		ListView contents = favourites(fav, "zixun");
		// Both tabs start without a footer row: the content tab after a short first page, the post
		// tab after its failed load.
		waitUntil(() -> contents.getFooterViewsCount() == 0);
		ListView posts = favourites(fav, "tizi");
		waitUntil(() -> posts.getFooterViewsCount() == 0);
		// Fifty post favourites (ids 5000 to 5049) and fifty content favourites (ids 2001 to 2050)
		// go out in one batch straight through the client.
		RequestParams[] adds = new RequestParams[100];
		for (int i = 0; i < 50; i++) {
			PostCollectionAddRequest post = new PostCollectionAddRequest();
			post.put("postId", String.valueOf(5000 + i));
			adds[i] = post.getRp();
			CCCollectionAddRequest content = new CCCollectionAddRequest();
			content.put("postId", String.valueOf(2001 + i));
			adds[50 + i] = content.getRp();
		}
		send(adds);
		pullDown(fav.findViewById(R.id.swipe_refresh));
		// ListView.getCount counts footer rows too, so 51 here includes the single footer.
		waitUntil(() -> posts.getCount() == 51 && posts.getFooterViewsCount() == 1);
		favourites(fav, "zixun");
		pullDown(fav.findViewById(R.id.swipe_refresh));
		waitUntil(() -> contents.getCount() == 51 && contents.getFooterViewsCount() == 1);
	}

	@Test
	public void failedDocumentDownloadIsFetchedAgain() throws Exception {
		CCCollectionAddRequest add = new CCCollectionAddRequest();
		add.put("postId", "2402");
		// Adds content 2402 through the client before the favourites screen loads.
		send(add.getRp());
		home.findViewById(R.id.my_fav).performClick();
		MyFavActivity fav = openNext(home);
		ListView contents = favourites(fav, "zixun");
		waitUntil(() -> positionOf(contents, "规章制度汇编") >= 0);
		// Only the first document fetch fails; the second click has to download again, and the
		// opened file holds the full text.
		server.failNext("/weekly/d/");
		click(contents, "规章制度汇编");
		idleForASecond();
		click(contents, "规章制度汇编");
		assertArrayEquals("制度汇编正文".getBytes("UTF-8"),
				Files.readAllBytes(new File(waitForNext(fav).getData().getPath()).toPath()));
	}

	@Test
	public void downloadsAreListedAndOpen() throws Exception {
		// Seeds the GXMDownload folder with two finished files sharing one modification time and a
		// partial file dated a minute back.
		File dir = new File(Environment.getExternalStorageDirectory(), "GXMDownload");
		dir.mkdirs();
		Files.write(new File(dir, "手册.pdf").toPath(), new byte[] { 1, 2, 3 });
		File sameTime = new File(dir, "说明.txt");
		Files.write(sameTime.toPath(), new byte[] { 4 });
		sameTime.setLastModified(new File(dir, "手册.pdf").lastModified());
		File partialFile = new File(dir, "视频.mp4_###t_100_####d_40_d_.gxm");
		Files.write(partialFile.toPath(), new byte[40]);
		partialFile.setLastModified(System.currentTimeMillis() - 60000);
		home.findViewById(R.id.my_downloads).performClick();
		DownloadsActivity downloads = openNext(home);
		ListView list = (ListView) downloads.findViewById(R.id.list_view);
		// All three files are listed, the partial one included.
		assertEquals(3, list.getCount());
		android.view.View partial = list.getAdapter().getView(positionOf(list, ".gxm"), null, list);
		assertEquals("视频.mp4", ((TextView) partial.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("继续", ((TextView) partial.findViewById(R.id.downloadbt)).getText().toString());
		// Clicking a finished file's name opens it in an ACTION_VIEW intent on its path.
		list.getAdapter().getView(positionOf(list, "手册.pdf"), null, list).findViewById(R.id.txt_name).performClick();
		Intent open = waitForNext(downloads);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getData().getPath().endsWith("GXMDownload/手册.pdf"));

		// A deleted file leaves the list when the rescan is handed to the main thread, not before.
		ShadowLooper.idleMainLooper();
		list.getAdapter().getView(positionOf(list, "手册.pdf"), null, list).findViewById(R.id.deletebt).performClick();
		// Waits, without running it, until a task reaches the main looper, for at most about two
		// seconds of 5 ms sleeps.
		for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(5);
		}
		assertEquals(3, list.getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void settingsTakeEffect() throws Exception {
		// Seeds a file in the word cache folder for the clear action to delete.
		File cached = new File(CacheUtil.getCacheDirectory(app, "word"), "old.doc");
		Files.write(cached.toPath(), new byte[] { 7 });
		home.findViewById(R.id.setting).performClick();
		Dialog setting = ShadowDialog.getLatestDialog();
		CheckBox wifiOnly = (CheckBox) setting.findViewById(R.id.wifi_control_checkbox);
		// The wifi-only box starts checked, and after one click the wifidownload preference reads
		// true.
		assertTrue(wifiOnly.isChecked());
		wifiOnly.performClick();
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
		assertTrue(prefs.getBooleanValue("wifidownload"));
		setting.findViewById(R.id.ok_lg).performClick();
		WelcomeActivity start = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainHomeActivity.class.getName(), waitForNext(start).getComponent().getClassName());
		setting.findViewById(R.id.clear_rt).performClick();
		assertFalse(cached.exists());
		assertEquals(app.getString(R.string.clear_issucs), ShadowToast.getTextOfLatestToast());
		assertEquals("1.0", ((TextView) setting.findViewById(R.id.ver)).getText().toString());
		// With the server offering 2.0, the version check shows an alert whose title carries that
		// version.
		server.setUpdateVersion("2.0");
		setting.findViewById(R.id.get_version).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本2.0".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
	}

	private void changePassword(Activity screen, String old, String pass, String again) {
		((EditText) screen.findViewById(R.id.in_old)).setText(old);
		((EditText) screen.findViewById(R.id.in_pa)).setText(pass);
		((EditText) screen.findViewById(R.id.in_paa)).setText(again);
		screen.findViewById(R.id.ok_btn).performClick();
	}

	@Test
	public void changePasswordThenLogout() {
		home.findViewById(R.id.edt_pass).performClick();
		PasswordChangeActivity change = openNext(home);
		// A mismatched repeat is refused at once, so its toast needs no wait; a wrong old password
		// needs the server's answer.
		changePassword(change, "123456", "abc999", "abc998");
		assertEquals(app.getString(R.string.pass_isnot_agea), ShadowToast.getTextOfLatestToast());
		changePassword(change, "wrong", "abc999", "abc999");
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		changePassword(change, "123456", "abc999", "abc999");
		waitUntil(change::isFinishing);
		// A successful change closes the screen and saves the new password in preferences, and the
		// new password then logs in.
		assertEquals("abc999", SharedPreferencesUtil.getInstance(app).getStringValue("password"));
		MainHomeActivity again = LoginActivityTest.logIn("zhangsan", "abc999");

		String old = SessionId.SESSIONID;
		again.findViewById(R.id.out_lg).performClick();
		assertEquals(LoginActivity.class.getName(), waitForNext(again).getComponent().getClassName());
		// Restoring the session id from before logout makes the next request carry a session that
		// logout ended, and the app answers by returning to the login screen.
		SessionId.SESSIONID = old;
		again.findViewById(R.id.edt_pass).performClick();
		PasswordChangeActivity expired = openNext(again);
		changePassword(expired, "abc999", "abc000", "abc000");
		assertEquals(LoginActivity.class.getName(), waitForNext(expired).getComponent().getClassName());
	}

	@Test
	public void crashReportIsSent() throws Exception {
		// An uncaught exception on another thread writes one report file into the error cache
		// folder.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("测试崩溃");
		});
		crashing.start();
		crashing.join();
		File[] reports = CacheUtil.getCacheDirectory(app, "error").listFiles();
		assertEquals(1, reports.length);
		((MyApplication) app).onCreate();
		waitUntil(() -> server.feedbacks().stream().anyMatch(m -> m.contains("测试崩溃")));
		waitUntil(() -> !reports[0].exists());
	}
}
