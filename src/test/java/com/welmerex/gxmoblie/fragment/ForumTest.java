/*
 * Robolectric tests of the forum tab on MainHomeActivity. They cover plates, post lists with
 * paging and search, post details with replies and replies to replies, favourites, writing a post
 * with an attachment, the file picker, and an expired session. openForum runs before each test; it
 * logs in, switches to the bbs tab and fills the home and plates fields, which the helpers then
 * share. openPlate and openPost click rows and open the started intents to reach BbsListActivity
 * and BbsDetailActivity. writeWith goes from the popup through WriteBbsActivity and
 * FileSelectActivity.
 */
package com.welmerex.gxmoblie.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.StandInTest;
import com.welmerex.gxmoblie.activity.BbsDetailActivity;
import com.welmerex.gxmoblie.activity.BbsListActivity;
import com.welmerex.gxmoblie.activity.FileSelectActivity;
import com.welmerex.gxmoblie.activity.LoginActivity;
import com.welmerex.gxmoblie.activity.LoginActivityTest;
import com.welmerex.gxmoblie.activity.MainHomeActivity;
import com.welmerex.gxmoblie.activity.WriteBbsActivity;
import com.welmerex.gxmoblie.request.ReplyAddRequest;
import com.welmerex.gxmoblie.utils.SessionId;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ForumTest extends StandInTest {
	private MainHomeActivity home;
	private ListView plates;

	@Before
	public void openForum() {
		home = LoginActivityTest.logIn("zhangsan", "123456");
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("bbs");
		// The assignment inside the condition keeps plates pointing at the list once it exists,
		// and the test waits until the list holds both plates.
		waitUntil(() -> (plates = (ListView) home.findViewById(R.id.list_view)) != null && plates.getCount() == 2);
	}

	private static int items(ListView list) {
		// A load-more footer counts in the adapter, so it is subtracted: 50 rows plus one footer
		// give 51, and items returns 50.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private BbsListActivity openPlate(String name) {
		click(plates, name);
		BbsListActivity posts = openNext(home);
		ListView list = (ListView) posts.findViewById(R.id.list_view);
		// Posts load asynchronously, so the list is awaited until it has at least one row.
		waitUntil(() -> items(list) > 0);
		return posts;
	}

	private BbsDetailActivity openPost(BbsListActivity posts, String title) {
		click((ListView) posts.findViewById(R.id.list_view), title);
		BbsDetailActivity detail = openNext(posts);
		// The header title is filled in when the post's details arrive, so a matching title shows
		// the right post has loaded.
		waitUntil(() -> ((TextView) detail.findViewById(R.id.header_title)).getText().toString().equals(title));
		return detail;
	}

	private static ExpandableListView replies(Activity detail) {
		return (ExpandableListView) detail.findViewById(R.id.list_view);
	}

	/** Writes in the reply dialog that is showing and sends it. */
	private static void reply(String text) {
		// The reply dialog must already be showing; after a refused empty text the same dialog
		// takes the next reply.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.comment_edt)).setText(text);
		dialog.findViewById(R.id.ok).performClick();
	}

	@Test
	public void readPlatesPostsAndReplies() {
		BbsListActivity posts = openPlate("综合讨论");
		ListView list = (ListView) posts.findViewById(R.id.list_view);
		// The first page holds 50 posts and ends with a footer for more.
		waitUntil(() -> items(list) == 50 && list.getFooterViewsCount() == 1);
		// A row taken straight from the adapter is rendered without layout; for the first post,
		// b_imgh must be visible.
		View hot = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, hot.findViewById(R.id.b_imgh).getVisibility());
		// Position 50 is the footer after the 50 rows. Clicking it loads the rest, 52 in all, and
		// the footer goes away when nothing more is left.
		list.getAdapter().getView(50, null, list).performClick();
		waitUntil(() -> items(list) == 52 && list.getFooterViewsCount() == 0);
		View top = list.getAdapter().getView(positionOf(list, "论坛使用须知"), null, list);
		assertEquals(View.VISIBLE, top.findViewById(R.id.b_imgt).getVisibility());

		BbsDetailActivity detail = openPost(posts, "论坛使用须知");
		// Opening the post counts as its one click, and it has one reply.
		assertEquals("点击:1 回复:1", ((TextView) detail.findViewById(R.id.count_txt)).getText().toString());
		assertEquals("楼主：李四", ((TextView) detail.findViewById(R.id.replay)).getText().toString());
		waitUntil(() -> replies(detail).getExpandableListAdapter().getGroupCount() == 1);
		// The WebView's base url must be the server's image path, so relative links in the post
		// resolve against it.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/weekly/imgd",
				shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().baseUrl);
	}

	@Test
	public void searchPagesWithinItsQueryAndRefreshBringsMoreBack() {
		InformationTest.searchPagesAndRefreshBringsMoreBack(openPlate("综合讨论"), "讨论帖", 51);
	}

	/** After a short first page of replies, a refresh that finds a page and more brings "more" back. */
	@Test
	public void repliesRefreshBringsMoreBack() {
		BbsDetailActivity detail = openPost(openPlate("技术交流"), "网络优化经验");
		// No footer means the first page of replies was short.
		waitUntil(() -> replies(detail).getFooterViewsCount() == 0);
		// Fifty replies to post 5100 are sent straight to the server through ReplyAddRequest, so
		// the next refresh finds a full page of 50 and the footer returns.
		RequestParams[] added = new RequestParams[50];
		for (int i = 0; i < added.length; i++) {
			ReplyAddRequest reply = new ReplyAddRequest();
			reply.put("postId", "5100");
			reply.put("replyText", "回复" + i);
			added[i] = reply.getRp();
		}
		send(added);
		pullDown(detail.findViewById(R.id.swipe_refresh));
		waitUntil(() -> replies(detail).getExpandableListAdapter().getGroupCount() == 50
				&& replies(detail).getFooterViewsCount() == 1);
	}

	@Test
	public void replyAndReplyToAReply() {
		BbsDetailActivity detail = openPost(openPlate("技术交流"), "网络优化经验");
		detail.findViewById(R.id.huifu_img).performClick();
		// An empty reply is refused with the comment_error toast.
		reply("");
		assertEquals(detail.getString(R.string.comment_error), ShadowToast.getTextOfLatestToast());
		reply("很有帮助");
		waitUntil(() -> replies(detail).getExpandableListAdapter().getGroupCount() == 1);
		assertEquals("很有帮助", ((TextView) replies(detail).getExpandableListAdapter()
				.getGroupView(0, true, null, replies(detail)).findViewById(R.id.content)).getText().toString());
		// Clicking the reply at flat position 1 opens a dialog for a reply to it, and that answer
		// then shows as its first child.
		replies(detail).performItemClick(null, 1, 0);
		reply("同意");
		waitUntil(() -> replies(detail).getExpandableListAdapter().getChildrenCount(0) == 1);
		assertEquals("同意", ((TextView) replies(detail).getExpandableListAdapter()
				.getChildView(0, 0, true, null, replies(detail)).findViewById(R.id.content)).getText().toString());
	}

	/** Opens "my favourites" from the side menu and waits for its list of posts. */
	private ListView favouritePosts() {
		// Earlier starts are cleared so that openNext finds the favourites screen, not the post
		// screens started before it.
		shadowOf(app).clearNextStartedActivities();
		home.findViewById(R.id.my_fav).performClick();
		Activity fav = openNext(home);
		ListView list = (ListView) fav.findViewById(R.id.list_view);
		// The footer goes away once the list has loaded, so the counts read afterwards are final.
		waitUntil(() -> list.getFooterViewsCount() == 0);
		return list;
	}

	@Test
	public void favouritePostOnAndOff() {
		BbsDetailActivity detail = openPost(openPlate("综合讨论"), "讨论帖7");
		detail.findViewById(R.id.shouchang_img).performClick();
		waitUntil(() -> detail.getString(R.string.shouc_add).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, favouritePosts().getCount());
		// A second click on the same post removes the favourite, and the list then comes back
		// empty.
		detail.findViewById(R.id.shouchang_img).performClick();
		waitUntil(() -> detail.getString(R.string.shouc_delete).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, favouritePosts().getCount());
	}

	/** Opens a new post in 技术交流 with its title and text, and picks the file as its attachment. */
	private WriteBbsActivity writeWith(File picked) {
		home.findViewById(R.id.pop_img).performClick();
		// The latest popup is the plate picker opened by pop_img.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		click((ListView) pop.getContentView().findViewById(R.id.pop_list), "技术交流");
		WriteBbsActivity write = openNext(home);
		((EditText) write.findViewById(R.id.zhuti)).setText("新帖带附件");
		((EditText) write.findViewById(R.id.content)).setText("请看附件");
		write.findViewById(R.id.fujian_img).performClick();
		// pan_qt in the attachment popup starts FileSelectActivity for result.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pan_qt).performClick();
		Intent selectIntent = shadowOf(write).getNextStartedActivityForResult().intent;
		// This drains the plain-start entry that matches the start for result, as in pickPhoto.
		shadowOf(write).getNextStartedActivity();
		Activity select = open(selectIntent);
		click((ListView) select.findViewById(R.id.file_list), picked.getName());
		assertTrue(select.isFinishing());
		// Choosing a file finishes the selector, and its recorded result code and intent are
		// passed back to the writer by hand.
		shadowOf(write).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		return write;
	}

	@Test
	public void attachmentGoneBeforeSendingPostsAndSaysSo() throws Exception {
		File picked = new File(Environment.getExternalStorageDirectory(), "draft.txt");
		Files.write(picked.toPath(), "draft".getBytes("UTF-8"));
		WriteBbsActivity write = writeWith(picked);
		// The file is removed after it was picked but before sending. The post must still go out
		// with the nr_success_ol toast, and no cDialog may be left.
		picked.delete();
		write.findViewById(R.id.ok_img).performClick();
		waitUntil(() -> write.getString(R.string.nr_success_ol).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(write.cDialog);
	}

	@Test
	public void writePostWithAttachment() throws Exception {
		File picked = new File(Environment.getExternalStorageDirectory(), "report.txt");
		Files.write(picked.toPath(), "quarterly report".getBytes("UTF-8"));
		WriteBbsActivity write = writeWith(picked);
		write.findViewById(R.id.ok_img).performClick();
		waitUntil(() -> write.getString(R.string.success_ok).equals(ShadowToast.getTextOfLatestToast()));

		BbsDetailActivity detail = openPost(openPlate("技术交流"), "新帖带附件");
		ViewGroup annexes = (ViewGroup) detail.findViewById(R.id.fujian);
		assertEquals(2, annexes.getChildCount());
		// The first download of the attachment, the second child, fails and its dialog must close.
		// A second click must then download the file and open it with ACTION_VIEW.
		server.failNext("/weekly/annexd/");
		annexes.getChildAt(1).findViewById(R.id.pox).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		annexes.getChildAt(1).findViewById(R.id.pox).performClick();
		Intent view = waitForNext(detail);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The opened file must hold the same bytes as the one attached.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	@Test
	public void folderThatCannotBeListedShowsEmpty() {
		File gone = new File(Environment.getExternalStorageDirectory(), "旧文件夹");
		gone.mkdirs();
		Activity select = Robolectric.buildActivity(FileSelectActivity.class).setup().get();
		ListView files = (ListView) select.findViewById(R.id.file_list);
		// The folder exists when the list is built but is deleted before it is clicked, so listing
		// it fails and no files are shown.
		gone.delete();
		click(files, "旧文件夹");
		assertEquals(0, files.getCount());
	}

	@Test
	public void expiredSessionGoesToLogin() {
		BbsDetailActivity detail = openPost(openPlate("技术交流"), "网络优化经验");
		// Overwriting the static session id makes the next request run with an expired session,
		// and the favourite click must then lead to LoginActivity.
		SessionId.SESSIONID = "expired";
		detail.findViewById(R.id.shouchang_img).performClick();
		assertEquals(LoginActivity.class.getName(), waitForNext(detail).getComponent().getClassName());
	}
}
