/*
 * Tests the 有纸单证电子化申请 screen: submitting an application and the notice with the masked, red
 * number; checks on the number entered; the paged history with its rejection-reason dialog; and a
 * history reload that fails. Each test logs in and opens the screen through open(). Rows are built
 * through the adapter and read as number, state and date.
 */
package com.calneno.pj.tydic.pjtongguanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.main.MainActivity;
import com.calneno.pj.tydic.pjtongguanbao.net.ApiService;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** 业务办理 → 有纸单证电子化申请 (ywblactivity.YZHDZActivity) as the VIP user, who has 11 applications. */
public class PaperApplyTest extends AppTest {

	@Test
	public void applyShowsTheMaskedNumberAndTheNewApplicationFirst() {
		Activity screen = open();
		type(screen, R.id.et_idNum, "220120260000010099");
		click(screen, R.id.btn_check);

		assertEquals("申请提交成功！", toast());
		// A successful submit shows the ll_noc notice panel, which stays hidden after refusals.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_noc).getVisibility());
		TextView notice = (TextView) screen.findViewById(R.id.tv_notice);
		// The number is masked by keeping its first 4 and last 4 digits and putting 6 asterisks in
		// place of the middle 10, so 18 digits become 14 characters.
		assertEquals("您的报关单号2201******0099已申请电子化，请您于7日预约后续业务。", notice.getText().toString());
		Spanned shown = (Spanned) notice.getText();
		// The notice has a red ForegroundColorSpan that covers exactly the masked number.
		ForegroundColorSpan red = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, red.getForegroundColor());
		assertEquals("2201******0099", shown.subSequence(shown.getSpanStart(red), shown.getSpanEnd(red)).toString());
		// The input is cleared after a successful submit.
		assertEquals("", text(screen, R.id.et_idNum));

		List<String> rows = rows(list(screen));
		// The reloaded history still shows one page of 10 rows, with the new application first.
		assertEquals(10, rows.size());
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); // the service's time
		// The new row is pending review and dated today in the service's time zone.
		assertEquals("220120260000010099(待审核) " + day.format(new Date()), rows.get(0));
	}

	@Test
	public void anApplicationWhoseHistoryFailsToReloadLeavesNoStaleRows() {
		Activity screen = open();
		RefreshableListView list = list(screen);
		type(screen, R.id.et_idNum, "220120260000010098");
		click(screen, R.id.btn_check);
		// The first application runs in full, so the list has rows before the reload is made to
		// fail.
		assertEquals(10, rows(list).size());
		// the service answers only when the test lets it
		List<Runnable> service = new ArrayList<Runnable>();
		// From here on, AsyncTasks are queued in service and run only when the test takes and runs
		// one, so each step can be placed between them.
		ShadowPausedAsyncTask.overrideExecutor(service::add);
		type(screen, R.id.et_idNum, "220120260000010099");
		click(screen, R.id.btn_check);
		// The first task is the submit itself.
		service.remove(0).run();
		idle();
		assertEquals("申请提交成功！", toast());
		// Changing ApiService.URL before the second task points the history reload at a port with
		// no server.
		ApiService.URL = "http://127.0.0.1:1/PJHGServices.svc"; // the network drops before the history reloads
		// The second task is the history reload, which now fails with the network-error toast.
		service.remove(0).run();
		idle();
		assertEquals("网络或服务器异常，请稍后重试", toast());
		// a row left on screen belongs to the emptied history: tapping it crashed
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void applyRefusesMalformedNumbers() {
		Activity screen = open();
		String[][] cases = {
				{ "", "请输入报关单号" },
				{ "22012026000001009", "报关单号长度输入有误！" },
				{ "330120260000010099", "报关单号输入有误，请按照格式输入，只接受2231、2201、2226、2229、2209的报关单！" },
				{ "220120262000010099", "报关单号输入有误，请按照格式输入，第9位只能是0或1！" } };
		for (String[] c : cases) {
			type(screen, R.id.et_idNum, c[0]);
			click(screen, R.id.btn_check);
			assertEquals(c[0], c[1], toast());
		}
		// No refused input opens the notice, and the history's first row is the same as before.
		assertEquals(View.GONE, screen.findViewById(R.id.ll_noc).getVisibility());
		assertEquals("222620261000010032(审核未通过) 2026-11-20", rows(list(screen)).get(0));
	}

	@Test
	public void listsApplicationsPagedWithTheRejectionReason() {
		Activity screen = open();
		RefreshableListView list = list(screen);
		List<String> rows = rows(list);
		assertEquals(10, rows.size());
		assertEquals("222620261000010032(审核未通过) 2026-11-20", rows.get(0));
		// rl_tit is shown once the history holds rows.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_tit).getVisibility());

		scrollToEnd(list);
		// After the next page is appended, the list stays where it was scrolled rather than
		// jumping to the top.
		assertTrue("the list stays where the user scrolled", firstShown(list) > 0);
		rows = rows(list);
		assertEquals(11, rows.size());
		// The 11th row, from page 2, is the only one on that page.
		assertEquals("220120261000010002(审核已通过) 2026-10-01", rows.get(10));

		// Row 0 is the rejected application; tapping it opens a dialog titled 不通过原因 that holds its
		// reason.
		list.getAdapter().getView(0, null, list).performClick();
		idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("不通过原因", dialog.getTitle().toString());
		assertEquals("随附单证不齐全，请补充后重新申请", dialog.getMessage().toString());

		scrollToEnd(list);
		// Scrolling again finds no more pages: a toast says so and no rows are added.
		assertEquals("无更多申请记录！", toast());
		assertEquals(11, rows(list).size());
	}

	private Activity open() {
		MainActivity main = login(VIP, PASSWORD);
		tab(main, 1);
		cell(main, "有纸单证电子化申请");
		return next(main);
	}

	private static RefreshableListView list(Activity screen) {
		return (RefreshableListView) screen.findViewById(R.id.lv_check);
	}

	/** Each row's number (state) and date. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Joins the text of tv_apartmentitem, which holds the number and its state in
			// brackets, with tv_numberitem, which holds the date.
			out.add(((TextView) row.findViewById(R.id.tv_apartmentitem)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_numberitem)).getText());
		}
		return out;
	}
}
