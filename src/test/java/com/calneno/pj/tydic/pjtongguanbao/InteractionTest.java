/*
 * Exercises the 关企互动 tab: signing documents, replying to or acknowledging customs notices, and
 * enterprise requests. Tests open a cell on tab 2 as a chosen user. Because the screen holds
 * several fragments at once, lists are found inside a fragment picked by its class. Rows are built
 * afresh with getView, and some tests pass an old row back as convertView to check how views are
 * reused. today() gives the date the app is expected to show on what is signed or submitted during
 * a test.
 */
package com.calneno.pj.tydic.pjtongguanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.gqhdactivity.DBLFragment;
import com.calneno.pj.tydic.pjtongguanbao.gqhdactivity.GqhdActivity;
import com.calneno.pj.tydic.pjtongguanbao.gqhdactivity.QYSQFragment;
import com.calneno.pj.tydic.pjtongguanbao.gqhdactivity.YBLFragment;
import com.calneno.pj.tydic.pjtongguanbao.main.MainActivity;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** 关企互动 tab (fragment.GqhdFragment). */
public class InteractionTest extends AppTest {
	/**
	 * A notice that needs a written reply, so its button reads 反馈.
	 */
	private static final String CHECK = "报关单223120260000010041需查验，请到场配合。";
	/**
	 * A read-only notice; its button reads 已读 and acknowledges it.
	 */
	private static final String RELEASED = "报关单220120260000010013已放行，请及时提货。";

	/** Sign a ticked document (it shows as signed today), then sign all; nothing is left unsigned. */
	@Test
	public void signsTickedDocumentThenAll() {
		Activity menu = open(VIP, "重要单证电子签收");
		click(menu, R.id.btn_wqs);
		Activity unsigned = next(menu);
		ListView lv = (ListView) unsigned.findViewById(R.id.lv_qsxm);
		assertEquals("220120260000010013", texts(lv, R.id.tv_apartmentitem).get(0));
		// Ticking the first row and signing removes it from the unsigned list, so the next
		// document moves up to row 0.
		row(lv, 0).findViewById(R.id.cb_xz).performClick();
		click(unsigned, R.id.btn_subm);
		assertEquals("签收成功，共签收1份单证！", toast());
		assertEquals("223120260000010037", texts(lv, R.id.tv_apartmentitem).get(0));

		click(menu, R.id.btn_yqs);
		ListView signed = (ListView) next(menu).findViewById(R.id.lv_yqscheck);
		assertEquals("220120260000010013", texts(signed, R.id.tv_apartmentitem).get(0));
		// The document just signed heads the signed list, dated today.
		assertEquals(today(), texts(signed, R.id.tv_numberitem).get(0));

		// The unsigned screen stays alive under the signed one, so it can still be driven. Signing
		// all after 1 of 11 signs the remaining 10, hides the list, and leaves the unsigned screen
		// with nothing to show when reopened.
		click(unsigned, R.id.btn_all_subm);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("签收成功，共签收10份单证！", toast());
		assertEquals(View.GONE, lv.getVisibility());
		click(menu, R.id.btn_wqs);
		next(menu);
		assertEquals("无相关信息", toast());
	}

	/** Signing with no row ticked is refused. */
	@Test
	public void refusesSigningWithNothingTicked() {
		Activity menu = open(VIP, "重要单证电子签收");
		click(menu, R.id.btn_wqs);
		Activity unsigned = next(menu);
		click(unsigned, R.id.btn_subm);
		assertEquals("请选择想要签收的报关单号", toast());
	}

	/** Reply to a notice and acknowledge a read-only one; both move to the handled list with the replies. */
	@Test
	public void repliesAndAcknowledgesNotices() {
		FragmentActivity gqhd = (FragmentActivity) open(VIP, "关企互动");
		ListView todo = list(gqhd, DBLFragment.class);
		View notice = rowOf(todo, CHECK);
		assertEquals("反馈", text(notice, R.id.btn_subm));
		// Clicking ll_item opens the row's reply panel, which holds edt1.
		notice.findViewById(R.id.ll_item).performClick();
		((EditText) notice.findViewById(R.id.edt1)).setText("已安排人员到场配合查验。");
		notice.findViewById(R.id.btn_subm).performClick();
		idle();
		assertEquals("反馈成功！", toast());
		// A replied notice leaves the list of notices to handle.
		assertFalse(texts(todo, R.id.tv_apartmentitem).contains(CHECK));

		View readOnly = rowOf(todo, RELEASED);
		assertEquals("已读", text(readOnly, R.id.btn_subm));
		readOnly.findViewById(R.id.btn_subm).performClick();
		idle();
		assertEquals("已确认阅读！", toast());

		click(gqhd, R.id.tv_yfk);
		ListView done = list(gqhd, YBLFragment.class);
		// Scrolling to the end loads the second page too, so both handled notices can be found by
		// text.
		scrollToEnd((RefreshableListView) done);
		assertEquals("已安排人员到场配合查验。", text(rowOf(done, CHECK), R.id.edt1));
		// A handled read-only notice shows 已读 in place of a reply.
		assertEquals("已读", text(rowOf(done, RELEASED), R.id.edt1));
	}

	/** A notice that needs a reply refuses an empty one. */
	@Test
	public void refusesAnEmptyReply() {
		FragmentActivity gqhd = (FragmentActivity) open(VIP, "关企互动");
		View notice = rowOf(list(gqhd, DBLFragment.class), CHECK);
		notice.findViewById(R.id.ll_item).performClick();
		notice.findViewById(R.id.btn_subm).performClick();
		idle();
		assertEquals("请输入反馈的内容！", toast());
	}

	/** A row the list reuses for another notice shows that notice's panel, closed and empty. */
	@Test
	public void reusedRowsShowTheirOwnNotice() {
		FragmentActivity gqhd = (FragmentActivity) open(VIP, "关企互动");
		ListView todo = list(gqhd, DBLFragment.class);
		View notice = row(todo, 1);
		notice.findViewById(R.id.ll_item).performClick();
		((EditText) notice.findViewById(R.id.edt1)).setText("已安排人员到场配合查验。");
		// Row 1's view is reused for row 2: the panel must come back closed and empty. Reusing it
		// again for row 1 must reopen the panel, so the open state follows the notice, not the
		// view.
		View reused = todo.getAdapter().getView(2, notice, todo);
		assertEquals(View.GONE, reused.findViewById(R.id.ll_fknr).getVisibility());
		assertEquals("", text(reused, R.id.edt1));
		assertEquals(View.VISIBLE, todo.getAdapter().getView(1, reused, todo).findViewById(R.id.ll_fknr).getVisibility());

		click(gqhd, R.id.tv_yfk);
		ListView done = list(gqhd, YBLFragment.class);
		View handled = row(done, 0);
		handled.findViewById(R.id.ll_item).performClick();
		// In the handled list as well, opening row 0 must not carry over to row 1 when row 1
		// reuses that view.
		assertEquals(View.GONE, done.getAdapter().getView(1, handled, done).findViewById(R.id.ll_fknr).getVisibility());
	}

	/** The next page of handled notices keeps the list where the user scrolled to. */
	@Test
	public void nextPageKeepsTheScrollPosition() {
		FragmentActivity gqhd = (FragmentActivity) open(VIP, "关企互动");
		click(gqhd, R.id.tv_yfk);
		RefreshableListView done = (RefreshableListView) list(gqhd, YBLFragment.class);
		scrollToEnd(done);
		// 11 rows means the second page has been appended to the first.
		assertEquals(11, done.getCount());
		assertTrue(firstShown(done) > 0);
	}

	/** Once the last notice is handled, the list of notices to handle is empty. */
	@Test
	public void handlingEveryNoticeEmptiesTheList() {
		ListView todo = list((FragmentActivity) open(VIP, "关企互动"), DBLFragment.class);
		// The count must equal the seeded notices to handle. Each pass handles whatever is first,
		// the typed text serves the notices that need a reply, and the read-only ones are
		// acknowledged.
		for (int i = 0; i < 11; i++) {
			View notice = row(todo, 0);
			((EditText) notice.findViewById(R.id.edt1)).setText("收到。");
			notice.findViewById(R.id.btn_subm).performClick();
			idle();
		}
		// Handling the last notice toasts that nothing is left, and the adapter is empty.
		assertEquals("无相关信息！", toast());
		assertTrue(texts(todo, R.id.tv_apartmentitem).isEmpty());
	}

	/** A VIP user submits a request; it is listed unanswered, next to customs' answers. */
	@Test
	public void submitsARequestAndListsAnswers() {
		FragmentActivity gqhd = (FragmentActivity) open(VIP, "关企互动");
		click(gqhd, R.id.tv_qysq);
		View page = fragment(gqhd, QYSQFragment.class);
		request(page, "222920260000010099", R.id.b2, "申请加急查验。");
		assertEquals("诉求提交成功，请等待海关答复！", toast());

		ListView lv = (ListView) page.findViewById(R.id.lv_wfkcheck);
		View mine = rowOf(lv, "222920260000010099(综合业务二科)");
		// The new request shows its text, today's date, and the department ticked when it was
		// submitted.
		assertEquals("申请加急查验。", text(mine, R.id.tv_time));
		assertEquals(today(), text(mine, R.id.tv_numberitem));
		mine.findViewById(R.id.ll_item).performClick();
		// An unanswered request toasts on a click instead of opening a panel.
		assertEquals("当前企业诉求，海关尚未答复，请耐心等待……", toast());

		View answered = rowOf(lv, "222920261000010024(综合业务二科)");
		assertEquals("已调整为下午14:30。", text(answered, R.id.edt1));
		answered.findViewById(R.id.ll_item).performClick();
		// An answered request shows customs' reply in edt1, and its panel opens on a click.
		assertEquals(View.VISIBLE, answered.findViewById(R.id.ll_fknr).getVisibility());
	}

	/** The request's checks: number, department, prefix per department, 9th character, text; no such tab for a plain user. */
	@Test
	public void refusesBadRequestsAndHidesTheTabFromPlainUsers() {
		FragmentActivity gqhd = (FragmentActivity) open(VIP, "关企互动");
		click(gqhd, R.id.tv_qysq);
		View page = fragment(gqhd, QYSQFragment.class);
		// Pairs with cases by index. A 0 matches no box id, so none is ticked. For example, case 3
		// pairs b1 with a 2229 number and gets department one's prefix refusal.
		int[] depts = { 0, 0, 0, R.id.b1, R.id.b2, R.id.b3, R.id.b1, R.id.b3 };
		String[][] cases = {
				{ "", "请先输入报关单号！" },
				{ "2201202600000100", "报关单号长度有误！" },
				{ "220120260000010099", "请选择要反馈的科室！" },
				{ "222920260000010099", "报关单号输入有误,综合业务一科只接受2201的报关单！" },
				{ "220120260000010099", "报关单号输入有误,综合业务二科只接受2229的报关单！" },
				{ "222920260000010099", "报关单号输入有误,综合业务三科只接受2231、2201、2209、2226的报关单！" },
				{ "220120262000010099", "报关单号输入有误,第9位必须是0或1！" },
				{ "220920260000010099", "请输入诉求信息！" } };
		for (int i = 0; i < cases.length; i++) {
			// Only the last case leaves the text blank, so the earlier cases fail on their number
			// or department first. The last case has a 2209 number with b3 ticked and fails only
			// on the empty text.
			request(page, cases[i][0], depts[i], i == cases.length - 1 ? "" : "诉求");
			assertEquals(cases[i][1], toast());
		}

		Activity plain = open(PLAIN, "关企互动");
		// A plain user's screen hides the request tab altogether.
		assertEquals(View.GONE, plain.findViewById(R.id.tv_qysq).getVisibility());
	}

	/** Leaving the screen while the request is on its way doesn't crash. */
	@Test
	public void leavingWhileARequestIsSentDoesNotCrash() {
		MainActivity main = login(VIP, PASSWORD);
		tab(main, 2);
		cell(main, "关企互动");
		// The screen is built through a controller rather than next(), so the test can drive its
		// lifecycle; setup runs create, start and resume.
		ActivityController<GqhdActivity> gqhd = Robolectric.buildActivity(GqhdActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		idle();
		click(gqhd.get(), R.id.tv_qysq);
		View page = fragment(gqhd.get(), QYSQFragment.class);
		((CheckBox) page.findViewById(R.id.b2)).setChecked(true);
		((EditText) page.findViewById(R.id.et_idNum)).setText("222920260000010099");
		((EditText) page.findViewById(R.id.edt1)).setText("申请加急查验。");
		page.findViewById(R.id.btn_subm).performClick();
		// The screen is destroyed before idle runs the pending request, so the reply arrives after
		// the screen is gone; the test passes as long as nothing throws.
		gqhd.pause().stop().destroy();
		idle();
	}

	/** 党建展示 says it is being developed. */
	@Test
	public void partyBuildingIsBeingDeveloped() {
		// MainActivity is started without logging in; this cell answers without opening a screen.
		MainActivity main = start(MainActivity.class, null);
		tab(main, 2);
		cell(main, "党建展示");
		assertEquals("正在开发中……", toast());
	}

	private Activity open(String phone, String cell) {
		MainActivity main = login(phone, PASSWORD);
		tab(main, 2);
		cell(main, cell);
		return next(main);
	}

	/** Fills the request form (dept 0: none ticked) and submits it. */
	private static void request(View page, String number, int dept, String text) {
		for (int id : new int[] { R.id.b1, R.id.b2, R.id.b3 }) {
			((CheckBox) page.findViewById(id)).setChecked(id == dept);
		}
		((EditText) page.findViewById(R.id.et_idNum)).setText(number);
		((EditText) page.findViewById(R.id.edt1)).setText(text);
		page.findViewById(R.id.btn_subm).performClick();
		idle();
	}

	private static View fragment(FragmentActivity a, Class<? extends Fragment> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// The first fragment of the class is taken, and its root view is returned.
			if (cls.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static ListView list(FragmentActivity a, Class<? extends Fragment> cls) {
		return (ListView) fragment(a, cls).findViewById(R.id.lv_wfkcheck);
	}

	private static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	private static View rowOf(ListView lv, String title) {
		int i = texts(lv, R.id.tv_apartmentitem).indexOf(title);
		// Failing by name here is clearer than the IndexOutOfBounds error a -1 index would give
		// later.
		if (i < 0) {
			throw new AssertionError("no row " + title);
		}
		return row(lv, i);
	}

	private static List<String> texts(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		// An adapter that is not set yet yields an empty list.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			out.add(text(row(lv, i), id));
		}
		return out;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String today() {
		// the service's day (China time), as MyUtil.changetimetJava shows it
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// The fixed offset makes the expected date independent of the machine's default zone, and
		// the date is taken on each call.
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return f.format(new Date());
	}
}
