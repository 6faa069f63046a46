/*
 * Checks the home tab's to-do marker, the categories screen with its counts, one category's paged
 * notices, and the opening of a pushed message. Screens are reached through login and clicks. The
 * pushed message is simulated by broadcasting the intent the JPush library sends when a
 * notification is tapped; the screen that broadcast asks for is then started with that same
 * intent. The helpers read lv_noticcheck by building each adapter row afresh and joining the texts
 * of the chosen views.
 */
package com.calneno.pj.tydic.pjtongguanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.activity.NewsNoticeActivity;
import com.calneno.pj.tydic.pjtongguanbao.activity.XXTSClickActivity;
import com.calneno.pj.tydic.pjtongguanbao.main.MainActivity;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The red dot, the to-do categories, one category's notices, a pushed message opened. */
public class HomeNoticeTest extends AppTest {

	@Test
	public void redDotShowsOnlyWhenTheUserHasToDos() {
		// The seeded VIP user has to-dos and UNBOUND has none, so the marker shows for the first
		// and is hidden for the second.
		assertEquals(View.VISIBLE, login(VIP, PASSWORD).findViewById(R.id.iv_infotishi).getVisibility());
		assertEquals(View.GONE, login(UNBOUND, PASSWORD).findViewById(R.id.iv_infotishi).getVisibility());
	}

	@Test
	public void listsToDoCategoriesWithCountsAndRefusesAnEmptyOne() {
		NewsNoticeActivity notices = categories();
		// Each entry is a category name and its count joined by a space; 系统公告 has a count of 0 and
		// is tried below.
		assertEquals(Arrays.asList("预约排队提醒 11", "事后改单通知 3", "单证签收通知 2", "关企互动通知 2", "系统公告 0"),
				rows(notices, R.id.tv_apartmentitem, R.id.tv_numberitem));
		row(notices, 4).performClick();
		assertEquals("当前并无此类代办通知！", toast());
		// Null means the empty category recorded no intent at all.
		assertEquals(null, shadowOf(notices).getNextStartedActivity());
	}

	@Test
	public void listsOneCategorysNoticesPageByPage() {
		NewsNoticeActivity categories = categories();
		row(categories, 0).performClick();
		Activity notices = next(categories);
		assertEquals("预约排队提醒", text(notices, R.id.tv_title));
		List<String> rows = rows(notices, R.id.tv_apartmentitem);
		// The first page holds 10 notices. The category has 11, so the second page adds 1, and a
		// third scroll finds nothing: it toasts and keeps all 11 rows.
		assertEquals(10, rows.size());
		// A row shows the message and, on a second line, its date.
		assertEquals("报关单220120260000010011预约于2026-11-30 13:15-14:30办理，请准时签到。\n2026-11-28", rows.get(0));
		scrollToEnd(list(notices));
		assertTrue("the list stays where the user scrolled", firstShown(list(notices)) > 0);
		rows = rows(notices, R.id.tv_apartmentitem);
		assertEquals(11, rows.size());
		assertEquals("报关单220120260000010001预约于2026-10-31 08:45-10:00办理，请准时签到。\n2026-10-29", rows.get(10));
		scrollToEnd(list(notices));
		assertEquals("无更多代办通知列表！", toast());
		assertEquals(11, rows(notices, R.id.tv_apartmentitem).size());
	}

	@Test
	public void opensAPushedMessageFromItsNotification() {
		Application app = RuntimeEnvironment.getApplication();
		Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
		// The category and package limit the broadcast to this app's receiver; the extras use the
		// JPush keys the receiver reads.
		opened.addCategory(app.getPackageName());
		opened.setPackage(app.getPackageName());
		opened.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "关企互动通知");
		opened.putExtra("cn.jpush.android.ALERT", "海关发布了新的关企互动通知，请及时反馈。");
		// The JSON's "sj" field becomes the time the message screen shows.
		opened.putExtra("cn.jpush.android.EXTRA", "{\"sj\":\"2026-12-07 09:30\"}");
		app.sendBroadcast(opened);
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(XXTSClickActivity.class.getName(), started.getComponent().getClassName());
		// The recorded intent is started unchanged, so its extras reach XXTSClickActivity.
		Activity message = start(XXTSClickActivity.class, started);
		assertEquals("关企互动通知", text(message, R.id.tv_title));
		assertEquals("海关发布了新的关企互动通知，请及时反馈。", text(message, R.id.tv_nr));
		assertEquals("2026-12-07 09:30", text(message, R.id.tv_sj));
	}

	/** The VIP's home tab, its to-do icon, and the categories screen it opens. */
	private NewsNoticeActivity categories() {
		MainActivity main = login(VIP, PASSWORD);
		click(main, R.id.iv_dbsx);
		Activity next = next(main);
		// Checking the type first makes a wrong screen fail as an assertion, not as a
		// ClassCastException.
		assertTrue(next instanceof NewsNoticeActivity);
		return (NewsNoticeActivity) next;
	}

	private static RefreshableListView list(Activity a) {
		return (RefreshableListView) a.findViewById(R.id.lv_noticcheck);
	}

	private static View row(Activity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	/** Each row's texts of the given views, joined by a space. */
	private static List<String> rows(Activity a, int... ids) {
		ListAdapter adapter = list(a).getAdapter();
		List<String> out = new ArrayList<String>();
		// A screen whose adapter is not set yet yields an empty list instead of throwing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = row(a, i);
			StringBuilder sb = new StringBuilder();
			for (int id : ids) {
				// The space goes only between parts, so with one id a row is just that view's
				// text; with two ids it reads, for example, "系统公告 0".
				sb.append(sb.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
			}
			out.add(sb.toString());
		}
		return out;
	}
}
