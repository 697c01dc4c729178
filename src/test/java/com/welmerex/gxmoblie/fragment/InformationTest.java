/*
 * Drives the information tab of the home screen. Each test logs in, waits for the subject grid to
 * fill, taps a subject by its label, then checks the screen that opens against what the test
 * server returns. openSubject clicks the grid and takes the screen the home activity started. list
 * and items read the shared list_view and leave the paging footer out of the count. search types
 * into a screen's search box and taps its button. Every check waits with waitUntil, because each
 * list fills only after the server has answered.
 */
package com.welmerex.gxmoblie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braronor.GalleryWidget.GalleryViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.StandInTest;
import com.welmerex.gxmoblie.activity.ContentImageActivity;
import com.welmerex.gxmoblie.activity.ContentListActivity;
import com.welmerex.gxmoblie.activity.ContentWebActivity;
import com.welmerex.gxmoblie.activity.LoginActivity;
import com.welmerex.gxmoblie.activity.LoginActivityTest;
import com.welmerex.gxmoblie.activity.MainHomeActivity;
import com.welmerex.gxmoblie.bean.ContentBean;
import com.welmerex.gxmoblie.utils.SessionId;
import com.welmerex.gxmoblie.utils.SharedPreferencesUtil;
import com.welmerex.gxmoblie.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InformationTest extends StandInTest {
	/**
	 * The home screen the logged-in user lands on, set anew before each test so no screen state
	 * carries over between tests.
	 */
	private MainHomeActivity home;
	private GridView grid;

	@Before
	public void logIn() {
		home = LoginActivityTest.logIn("zhangsan", "123456");
		grid = (GridView) home.findViewById(R.id.grid_view);
		// The grid fills asynchronously. Tests below tap subjects by label, so nothing starts
		// until all 8 cells are there.
		waitUntil(() -> grid.getAdapter().getCount() == 8);
	}

	/** Opens a subject of the information grid. */
	private <T extends Activity> T openSubject(String name) {
		click(grid, name);
		// The type parameter only sets what the caller receives. A caller naming the wrong screen
		// class gets a ClassCastException where it assigns the result.
		return openNext(home);
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list_view);
	}

	/** Items in a list, its footer left out. */
	private static int items(ListView list) {
		// Adding a footer makes the list wrap its adapter, so the count includes footer rows. A
		// first page of 50 with its "more" row gives 51 - 1 = 50.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/**
	 * Both ids are looked up on the given screen, so it must be one whose layout holds the search
	 * bar.
	 */
	private static void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.search_edt)).setText(text);
		screen.findViewById(R.id.search_edi).performClick();
	}

	@Test
	public void browseSubjectsAndContents() {
		waitUntil(() -> ((ListView) home.findViewById(R.id.notice_list)).getCount() == 2);
		assertEquals(View.VISIBLE, home.findViewById(R.id.notice).getVisibility());
		ContentListActivity contents = openSubject("业务营销");
		ListView list = list(contents);
		// The first page stops at 50, and the single footer row shows that more can be loaded.
		waitUntil(() -> items(list) == 50 && list.getFooterViewsCount() == 1);
		assertEquals("新品发布图集", ((ContentBean) list.getAdapter().getItem(0)).getTitle());
		// Clearing the memory cache first keeps a bitmap cached by an earlier test out of this
		// row, so its pictures are loaded anew.
		ImageLoader.getInstance().clearMemoryCache();
		// getView builds row 0 outside the list's own layout. img_llt holds the row's picture
		// views, and child 1 is the second of them.
		ViewGroup pictures = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.img_llt);
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) pictures.getChildAt(1)
				.findViewById(R.id.pic_img)).startsWith(Utils.getImgById("img-blue")));
		// Position 50 is the footer, right after the 50 items. Tapping it brings the last 6 (56 in
		// all), and with nothing left the footer must go.
		list.getAdapter().getView(50, null, list).performClick();
		waitUntil(() -> items(list) == 56);
		assertEquals(0, list.getFooterViewsCount());

		// Only the started intent is checked here. getNextStartedActivity consumes it, so the next
		// lookup sees the gallery's intent.
		click(list, "营销资讯55");
		assertEquals(ContentWebActivity.class.getName(), shadowOf(contents).getNextStartedActivity().getComponent().getClassName());
		click(list, "新品发布图集");
		ContentImageActivity gallery = open(shadowOf(contents).getNextStartedActivity());
		waitUntil(() -> "1/2".equals(((TextView) gallery.findViewById(R.id.count_txt)).getText().toString()));
		GalleryViewPager pager = (GalleryViewPager) gallery.findViewById(R.id.myGalleryPager);
		// A null loading URI means the loader is done with the current view, so the drawable read
		// next is the loaded picture.
		waitUntil(() -> pager.mCurrentView != null && ImageLoader.getInstance().getLoadingUriForView(pager.mCurrentView) == null);
		Drawable shown = pager.mCurrentView.getDrawable();
		// A fresh measure at a fixed 480 by 800 must keep the same drawable, so laying out the
		// pager does not reload or replace the picture.
		pager.requestLayout();
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		assertSame(shown, pager.mCurrentView.getDrawable());

		// The search runs on the contents screen, which owns list, so the same view shows the
		// filtered result.
		search(contents, "资讯5");
		waitUntil(() -> items(list) == 7);
	}

	/** Whether a list ends in one "more" row, ready to be tapped. */
	private static boolean more(ListView list) {
		// items(list) is the footer's position, so getView there builds the footer row, whose more
		// button must be visible.
		return list.getFooterViewsCount() == 1 && list.getAdapter().getView(items(list), null, list)
				.findViewById(R.id.btn_foot_more).getVisibility() == View.VISIBLE;
	}

	/**
	 * A search with more hits than a page shows one "more" row, which pages within the query to its
	 * end; after a search without hits, a refresh brings back the first page and its "more" row.
	 */
	static void searchPagesAndRefreshBringsMoreBack(Activity screen, String query, int hits) {
		ListView list = list(screen);
		// Waits for the unfiltered first page before searching, so the search replaces a full
		// list.
		waitUntil(() -> more(list));
		search(screen, query);
		// The query must match more than 50 entries, so its first page again ends in a "more" row.
		waitUntil(() -> more(list));
		assertEquals(50, items(list));
		list.getAdapter().getView(50, null, list).performClick();
		// Waiting for any change and then asserting the exact count fails clearly if paging drops
		// the query and loads unfiltered items. hits is the query's total match count.
		waitUntil(() -> items(list) != 50);
		assertEquals(hits, items(list));
		assertEquals(0, list.getFooterViewsCount());

		search(screen, "没有这条");
		waitUntil(() -> items(list) == 0);
		// The refresh must drop the query: the unfiltered first page comes back with its footer,
		// and the search box is emptied.
		pullDown(screen.findViewById(R.id.swipe_refresh));
		waitUntil(() -> more(list));
		assertEquals(50, items(list));
		assertEquals("", ((EditText) screen.findViewById(R.id.search_edt)).getText().toString());
	}

	@Test
	public void searchesPageWithinTheirQueryAndRefreshBringsMoreBack() {
		// All three subjects run in one test. Each openSubject starts from the same home screen,
		// whatever screen the previous call left open.
		searchPagesAndRefreshBringsMoreBack(openSubject("业务营销"), "资讯", 55);
		searchPagesAndRefreshBringsMoreBack(openSubject("客户信息"), "客户", 53);
		searchPagesAndRefreshBringsMoreBack(openSubject("人员信息"), "员工", 53);
	}

	@Test
	public void favouriteContent() {
		ContentListActivity contents = openSubject("资费政策");
		waitUntil(() -> items(list(contents)) == 1);
		click(list(contents), "4G资费说明");
		ContentWebActivity page = openNext(contents);
		// The web view must load the content's own path on the test server's port.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.content_web)).getLastLoadedUrl()
				.endsWith(":" + server.getPort() + "/weekly/content/2200"));
		// share_img toggles the favourite, and the toast tells whether it was added or removed.
		// The server count confirms the change.
		page.findViewById(R.id.share_img).performClick();
		waitUntil(() -> page.getString(R.string.shouc_add).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.contentCollectionsOf("zhangsan").size());
		// A second screen built from the same intent must show the filled icon. The state is read
		// back from the server rather than kept by the first screen.
		ContentWebActivity again = Robolectric.buildActivity(ContentWebActivity.class, page.getIntent()).setup().get();
		waitUntil(() -> shadowOf(((android.widget.ImageView) again.findViewById(R.id.share_img)).getDrawable())
				.getCreatedFromResId() == R.drawable.bar_shouchangd);
		again.findViewById(R.id.share_img).performClick();
		waitUntil(() -> page.getString(R.string.shouc_delete).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.contentCollectionsOf("zhangsan").size());
	}

	@Test
	public void customersAndEmployees() {
		Activity customers = openSubject("客户信息");
		ListView list = list(customers);
		// Customers page like contents: 50 first, then 3 more, after which the footer goes.
		waitUntil(() -> items(list) == 50 && list.getFooterViewsCount() == 1);
		list.getAdapter().getView(50, null, list).performClick();
		waitUntil(() -> items(list) == 53 && list.getFooterViewsCount() == 0);
		// The search narrows the list to one row. Tapping it opens the detail screen, whose phone
		// field is checked.
		search(customers, "客户07");
		waitUntil(() -> items(list) == 1);
		click(list, "客户07");
		Activity detail = openNext(customers);
		assertEquals("13800000007", ((TextView) detail.findViewById(R.id.phone)).getText().toString());

		Activity employees = openSubject("人员信息");
		ListView people = list(employees);
		waitUntil(() -> items(people) == 50);
		people.getAdapter().getView(50, null, people).performClick();
		waitUntil(() -> items(people) == 53 && people.getFooterViewsCount() == 0);
		search(employees, "员工12");
		waitUntil(() -> items(people) == 1);
		click(people, "员工12");
		Activity person = openNext(employees);
		assertEquals("e12@company.example", ((TextView) person.findViewById(R.id.tv3)).getText().toString());
	}

	@Test
	public void appsLinksAndSubSubjects() {
		Activity apps = openSubject("移动应用");
		waitUntil(() -> items(list(apps)) == 2);
		// An app entry opens its page in content_web, addressed by the app's id.
		click(list(apps), "移动审批");
		Activity app = openNext(apps);
		assertTrue(shadowOf((WebView) app.findViewById(R.id.content_web)).getLastLoadedUrl().endsWith("/weekly/apps/1102"));

		Activity link = openSubject("掌上营业厅");
		WebView web = (WebView) link.findViewById(R.id.webview);
		// String.valueOf turns a not-yet-loaded null URL into text, so the wait keeps polling
		// instead of throwing.
		waitUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).equals(
				"http://127.0.0.1:" + server.getPort() + "/weekly/thirdapp/10086"));

		// This subject lists child subjects. Tapping one opens a contents list of that child.
		Activity cases = openSubject("经典案例");
		waitUntil(() -> items(list(cases)) == 2);
		click(list(cases), "营销案例");
		ContentListActivity caseContents = openNext(cases);
		waitUntil(() -> items(list(caseContents)) == 1);
	}

	@Test
	public void videoNamedWithoutExtensionAsksBeforePlaying() {
		// The wifidownload preference is set before the screen opens. Starting a video whose name
		// has no extension must then raise the dialog titled 提醒.
		SharedPreferencesUtil.getInstance(app).putValue("wifidownload", true);
		ContentListActivity news = openSubject("公司新闻");
		waitUntil(() -> items(list(news)) == 3);
		click(list(news), "公司宣传片");
		ContentWebActivity page = openNext(news);
		page.startPlayVideo();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void expiredSessionGoesToLogin() {
		// Replacing the global session id makes the next request come back with an expired
		// session. The list screen must then start LoginActivity and toast out_time_login.
		SessionId.SESSIONID = "expired";
		ContentListActivity contents = openSubject("业务营销");
		Intent next = waitForNext(contents);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(contents.getString(R.string.out_time_login), ShadowToast.getTextOfLatestToast());
	}
}
