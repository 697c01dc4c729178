/*
 * Exercises the net disk tab of the home screen and the folder, picker, move, search and share
 * screens it opens. Before each test the network is set to Wi-Fi, the user logs in, the "dunpan"
 * tab is selected, and the root list waits for its 7 rows. opr builds the same parameters a screen
 * sends for a disk operation, so a test can change the server's files directly with send. action
 * taps a button under one row, answer fills and confirms the name dialog, and popup taps an entry
 * of a title bar pop-up. Assertions read back either the lists or the server's copy of the files.
 */
package com.welmerex.gxmoblie.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.StandInTest;
import com.welmerex.gxmoblie.activity.DunPanDetailActivity;
import com.welmerex.gxmoblie.activity.LoginActivity;
import com.welmerex.gxmoblie.activity.LoginActivityTest;
import com.welmerex.gxmoblie.activity.MainHomeActivity;
import com.welmerex.gxmoblie.activity.MyShareActivity;
import com.welmerex.gxmoblie.request.NetDiskOprRequest;
import com.welmerex.gxmoblie.service.UpdateDateService;
import com.welmerex.gxmoblie.utils.SessionId;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import com.loopj.android.http.RequestParams;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class NetDiskTest extends StandInTest {
	private MainHomeActivity home;
	private ListView root;

	@Before
	public void openDisk() {
		// Downloads off Wi-Fi are refused (see downloadOffWifiIsRefused), so the network type is
		// set before login.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		home = LoginActivityTest.logIn("zhangsan", "123456");
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("dunpan");
		// The disk fragment's view exists only after the tab switch, so the list is looked up
		// inside the wait until it is found and holds 7 rows.
		waitUntil(() -> (root = (ListView) home.findViewById(R.id.pan_list)) != null && root.getCount() == 7);
	}

	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are the detailed state, the network type, subtype 0, availability and
		// connection state. The shadowed manager then reports this network as active.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The list of the folder shown last in a folder screen. */
	private static ListView shown(FragmentActivity screen) {
		// A folder screen adds one fragment per level opened, so the last fragment is the level on
		// view, as browseFoldersAndMakeOne checks with a count of 2.
		List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
		return (ListView) fragments.get(fragments.size() - 1).getView().findViewById(R.id.pan_list);
	}

	private DunPanDetailActivity openFolder(String name) {
		click(root, name);
		DunPanDetailActivity folder = openNext(home);
		return folder;
	}

	/** The net disk operation of a type on the user's entry with the name, as a screen sends it. */
	private RequestParams opr(String type, String name, String param) {
		NetDiskOprRequest opr = new NetDiskOprRequest();
		opr.put("oprType", type);
		// The id comes from the first entry with that name on the server, so the name must exist
		// for the user or get(0) throws.
		opr.put("fileId", (String) server.filesNamed("zhangsan", name).get(0).get("storageFileId"));
		// param1 carries the operation's argument, such as the new name for type 13. Operations
		// without one leave it out.
		if (param != null) {
			opr.put("param1", param);
		}
		return opr.getRp();
	}

	/** Taps one of the actions under a row of a file list. */
	private static void action(ListView list, String name, int id) {
		// The row is built with getView at the position of the name, so its buttons are the ones
		// the adapter wires for that entry.
		list.getAdapter().getView(positionOf(list, name), null, list).findViewById(id).performClick();
	}

	/** Writes in the text dialog that is showing and confirms it. */
	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt_wjj)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the tasks the confirm click queued before the caller
		// continues.
		ShadowLooper.idleMainLooper();
	}

	/** Taps an entry of the pop-up that a title bar button opened. */
	private void popup(Activity screen, int button, int entry) {
		screen.findViewById(button).performClick();
		// The window the button just showed is the latest pop-up of the application.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		pop.getContentView().findViewById(entry).performClick();
	}

	@Test
	public void browseFoldersAndMakeOne() {
		DunPanDetailActivity folder = openFolder("工作资料");
		// 工作资料 holds two entries. Opening the empty folder 归档 inside it adds a second fragment
		// with no rows.
		waitUntil(() -> shown(folder).getCount() == 2);
		click(shown(folder), "归档");
		waitUntil(() -> folder.getSupportFragmentManager().getFragments().size() == 2 && shown(folder).getCount() == 0);

		popup(home, R.id.down_pan, R.id.pan_l);
		// An empty name must make nothing. The server check below shows that no entry with an
		// empty name exists.
		answer("");
		popup(home, R.id.down_pan, R.id.pan_l);
		answer("新文件夹");
		// The named folder joins root, 7 becoming 8, and the server marks it as a folder with
		// isFload "1".
		waitUntil(() -> root.getCount() == 8);
		assertTrue(server.filesNamed("zhangsan", "").isEmpty());
		assertEquals("1", server.filesNamed("zhangsan", "新文件夹").get(0).get("isFload"));

		// A folder made inside a folder reloads it with the folder's own filters: a shared file stays out.
		send(opr("11", "计划.doc", null));
		DunPanDetailActivity work = openFolder("工作资料");
		waitUntil(() -> shown(work).getCount() == 1);
		// The next newfolder request fails, so the first try must show net_error_msg and the
		// second must still succeed.
		server.failNext("mapps.netdisk.newfolder");
		popup(work, R.id.down_pan, R.id.pan_l);
		answer("子文件夹");
		waitUntil(() -> app.getString(R.string.net_error_msg).equals(ShadowToast.getTextOfLatestToast()));
		popup(work, R.id.down_pan, R.id.pan_l);
		answer("子文件夹");
		waitUntil(() -> positionOf(shown(work), "子文件夹") >= 0);
		// One row before, plus the new folder. A reload that dropped the folder's filters would
		// also show the shared file and give 3.
		assertEquals(2, shown(work).getCount());
	}

	@Test
	public void uploadThenDownloadTheSameBytes() throws Exception {
		File picked = new File(Environment.getExternalStorageDirectory(), "预算.xls");
		// The file is written to external storage so that the picker screen lists it.
		Files.write(picked.toPath(), "budget 2027".getBytes("UTF-8"));
		DunPanDetailActivity folder = openFolder("项目");
		waitUntil(() -> shown(folder).getCount() == 0);
		popup(folder, R.id.down_pan, R.id.pan_qt);
		Intent select = shadowOf(folder).getNextStartedActivityForResult().intent;
		// The picker was also recorded as a plain start. Taking it here keeps later openNext or
		// waitForNext calls from seeing it.
		shadowOf(folder).getNextStartedActivity();
		Activity picker = open(select);
		click((ListView) picker.findViewById(R.id.file_list), "预算.xls");
		// The picker's result is handed back to the folder screen by hand, and the screen answers
		// by starting the upload service.
		shadowOf(folder).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(UpdateDateService.class.getName(), upload.getComponent().getClassName());
		// The service runs first with a path to a file that does not exist, then with the real
		// intent. The folder must end with exactly 1 entry.
		ServiceController<UpdateDateService> service = Robolectric.buildService(UpdateDateService.class,
				new Intent(upload).putExtra("path", new File(picked.getParent(), "已删除.xls").getPath())).create().startCommand(0, 1);
		service.withIntent(upload).startCommand(0, 2);
		waitUntil(() -> shown(folder).getCount() == 1);

		// Downloading into GXMDownload must give back the same bytes that were uploaded.
		action(shown(folder), "预算.xls", R.id.downd);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File downloaded = new File(Environment.getExternalStorageDirectory(), "GXMDownload/预算.xls");
		waitUntil(downloaded::exists);
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(downloaded.toPath()));
	}

	@Test
	public void oddPartialNamesLeaveDownloadsWorkingOrSayTheyFailed() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "GXMDownload");
		folder.mkdirs();
		// A leftover file with an unusual name sits in the download folder. Downloading 报告.doc
		// must still succeed and write the file's text.
		Files.write(new File(folder, "汇报###t_草稿.gxm").toPath(), new byte[] { 1 });
		action(root, "报告.doc", R.id.downd);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("季度报告正文", new String(Files.readAllBytes(new File(folder, "报告.doc").toPath()), "UTF-8"));

		// With this leftover name, the download must report failure through its toast.
		Files.write(new File(folder, "数据.zip_###t_5.gxm").toPath(), new byte[] { 1 });
		action(root, "数据.zip", R.id.downd);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));

		// A leftover named like the target plus .gxm must not stop the download from writing the
		// file.
		Files.write(new File(folder, "照片.jpg.gxm").toPath(), new byte[] { 1 });
		action(root, "照片.jpg", R.id.downd);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(folder, "照片.jpg").exists());
	}

	@Test
	public void sameNamedFilesOpenTheirOwnContent() throws Exception {
		// Type 13 renames 计划.doc to 报告.doc, so two entries share a name. Each must open its own
		// bytes, so the set must hold both texts.
		send(opr("13", "计划.doc", "报告.doc"));
		popup(home, R.id.up_pan, R.id.pan_wd_1);
		Activity documents = openNext(home);
		ListView list = (ListView) documents.findViewById(R.id.list_view);
		waitUntil(() -> list.getCount() == 2);
		Set<String> opened = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			// Each tap opens one file. The next started intent carries that file as its data URI,
			// and its bytes are read back.
			list.performItemClick(null, i, i);
			opened.add(new String(Files.readAllBytes(new File(waitForNext(documents).getData().getPath()).toPath()), "UTF-8"));
		}
		assertEquals(new HashSet<String>(List.of("季度报告正文", "年度工作计划")), opened);
	}

	@Test
	public void refreshAfterEverythingWasDeletedShowsOnlyShares() {
		// Six of the seven root rows are deleted on the server. After the pull-down, 7 - 6 = 1 row
		// is left: the one at position 0 that opens the shares screen.
		send(opr("10", "工作资料", null), opr("10", "项目", null), opr("10", "照片.jpg", null),
				opr("10", "会议.mp4", null), opr("10", "报告.doc", null), opr("10", "数据.zip", null));
		pullDown(home.findViewById(R.id.swipe_refresh));
		waitUntil(() -> root.getCount() == 1);
	}

	@Test
	public void downloadOffWifiIsRefused() {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		// No wait: the refusal toast must already be showing when the tap returns.
		action(root, "报告.doc", R.id.downd);
		assertEquals(app.getString(R.string.net_wifilimit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondRenameBeforeTheFirstAnswerKeepsBothNames() {
		// Both renames are confirmed back to back without waiting for the first reply. The old
		// extension is kept, so 风景 becomes 风景.jpg.
		for (String[] rename : new String[][] { { "照片.jpg", "风景" }, { "会议.mp4", "周会" } }) {
			action(root, rename[0], R.id.named);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.edt_wjj)).setText(rename[1]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Positions above 0, because row 0 is the shares entry rather than a file.
		waitUntil(() -> positionOf(root, "风景.jpg") > 0 && positionOf(root, "周会.mp4") > 0);
	}

	@Test
	public void renameMoveAndDelete() {
		action(root, "报告.doc", R.id.named);
		answer("年度报告.doc");
		// The count stays at 7, so the rename replaced the row rather than adding one.
		waitUntil(() -> root.getAdapter().getCount() == 7 && positionOf(root, "年度报告.doc") > 0);

		action(root, "年度报告.doc", R.id.moved);
		// The move screen opens at the top level. Clicking 项目 adds a second level, and that
		// level's ok button moves the file into it.
		FragmentActivity move = openNext(home);
		waitUntil(() -> shown(move).getCount() > 0);
		click(shown(move), "项目");
		waitUntil(() -> move.getSupportFragmentManager().getFragments().size() == 2);
		List<Fragment> levels = move.getSupportFragmentManager().getFragments();
		levels.get(1).getView().findViewById(R.id.ok).performClick();
		// The file leaves root, 7 - 1 = 6, and shows up as the only entry of 项目.
		waitUntil(() -> root.getCount() == 6);
		DunPanDetailActivity project = openFolder("项目");
		waitUntil(() -> shown(project).getCount() == 1);
		assertEquals(0, positionOf(shown(project), "年度报告.doc"));

		// Each confirmed delete drops one row. Deleting the folder 工作资料 must also mark 计划.doc
		// inside it with fileStatus "9".
		action(root, "数据.zip", R.id.deleted);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		waitUntil(() -> root.getCount() == 5);
		action(root, "工作资料", R.id.deleted);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		waitUntil(() -> root.getCount() == 4);
		assertEquals("9", server.filesNamed("zhangsan", "计划.doc").get(0).get("fileStatus"));
	}

	@Test
	public void kindListsSearchAndShares() {
		// pan_all_1 opens the list of one kind of file, which must hold only the picture.
		popup(home, R.id.up_pan, R.id.pan_all_1);
		Activity pictures = openNext(home);
		ListView list = (ListView) pictures.findViewById(R.id.list_view);
		waitUntil(() -> list.getCount() == 1);
		assertTrue(positionOf(list, "照片.jpg") >= 0);

		home.findViewById(R.id.pan_search).performClick();
		Activity search = openNext(home);
		((EditText) search.findViewById(R.id.search_edt)).setText("计划");
		search.findViewById(R.id.search_edi).performClick();
		ListView found = (ListView) search.findViewById(R.id.list_view);
		waitUntil(() -> found.getCount() == 1);
		// A rename while the search screen is open makes a second match. The pull-down must rerun
		// the same query and show 2.
		send(opr("13", "报告.doc", "计划报告.doc"));
		pullDown(search.findViewById(R.id.swipe_refresh));
		waitUntil(() -> found.getCount() == 2);

		// Sharing sets isShare on the server. Row 0 of root then opens MyShareActivity, which must
		// list the shared file.
		action(root, "会议.mp4", R.id.shared);
		waitUntil(() -> "1".equals(server.filesNamed("zhangsan", "会议.mp4").get(0).get("isShare")));
		root.performItemClick(null, 0, 0);
		MyShareActivity shares = openNext(home);
		waitUntil(() -> shown(shares).getCount() == 1);
		assertTrue(positionOf(shown(shares), "会议.mp4") >= 0);
	}

	@Test
	public void expiredSessionGoesToLogin() {
		// With the session replaced, the refresh's request comes back expired, and the home screen
		// must start LoginActivity.
		SessionId.SESSIONID = "expired";
		pullDown(home.findViewById(R.id.swipe_refresh));
		assertEquals(LoginActivity.class.getName(), waitForNext(home).getComponent().getClassName());
	}
}
