/*
 * Drives the app under Robolectric through the 签发 screens of one kind, reached from the kinds
 * screen that kinds() opens. It covers entering numbers with their checks and a photo, the records
 * screen's four status fragments, signing a batch, and the per-number state query. Each test logs
 * in afresh, walks to the kinds screen and opens the next activity with open(). Rows are read by
 * asking the adapter for a fresh view rather than from laid-out children, so an assertion sees
 * every row, not only the ones on screen. The numbers and messages expected are those the service
 * sends back for the VIP user.
 */
package com.calneno.pj.tydic.pjtongguanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.fragment.WFKCQWJFragment;
import com.calneno.pj.tydic.pjtongguanbao.fragment.YFKCQWJFragment;
import com.calneno.pj.tydic.pjtongguanbao.fragment.YWDshFragment;
import com.calneno.pj.tydic.pjtongguanbao.fragment.YWWtgFragment;
import com.calneno.pj.tydic.pjtongguanbao.main.MainActivity;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.AysDdStateActivity;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.QFCheckItemActivity;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.YWLRActivity;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.YWQSActivity;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.YWQSLRJLActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The three 签发 kinds' 录入, 查看录入情况, 签发 and 状态查询. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IssueTest extends AppTest {
	/**
	 * Used both as the cell label tapped on the main screen and as the title the kinds screen must
	 * show, so the two must stay equal.
	 */
	private static final String WGJ = "外管局B、C类收汇核销联签发";

	@Test
	public void entersTypedAndScannedNumbersWithAPhotoAndFindsThemPending() throws Exception {
		QFCheckItemActivity kinds = kinds(WGJ);
		assertEquals(WGJ, text(kinds, R.id.tv_title));
		YWLRActivity entry = (YWLRActivity) open(kinds, R.id.btn_lr);
		assertEquals("外管局B、C类收汇核销联录入", text(entry, R.id.tv_title));
		// Two typed numbers with the same first 8 digits, so the batch rule accepts both.
		add(entry, "220120260000010005");
		add(entry, "220120260000010007");
		click(entry, R.id.btn_sm);
		// A scan only fills et_idNum, as the next assertion shows; the number joins the list only
		// when btn_add is clicked.
		scan(entry, "220120261000010006");
		assertEquals("220120261000010006", text(entry, R.id.et_idNum));
		click(entry, R.id.btn_add);
		AdapterView<?> list = (AdapterView<?>) entry.findViewById(R.id.lv_checklr);
		assertEquals(Arrays.asList("220120260000010005", "220120260000010007", "220120261000010006"), rows(list));
		// Tapping tv_numberitem in row 1 deletes that row. The view comes from getView, so the
		// adapter's listener is on it even though it is never attached. 3 rows become 2, dropping
		// the middle number.
		row(list, 1).findViewById(R.id.tv_numberitem).performClick();
		assertEquals(Arrays.asList("220120260000010005", "220120261000010006"), rows(list));
		// With numbers listed but no photo, submitting is refused.
		click(entry, R.id.btn_subm);
		assertEquals("请先添加附件！", toast());

		photograph(entry);
		assertEquals(View.VISIBLE, entry.findViewById(R.id.iv_dwzm).getVisibility());
		click(entry, R.id.btn_subm);
		// The success toast carries a 12-digit batch number, matched by the regular expression;
		// the message is passed first so a failure shows the actual toast.
		assertTrue(toast(), toast().matches("录入成功（批次号\\d{12}），请等待审核！"));
		// A successful submit empties the list and hides the attachment preview, so the next
		// number starts a new batch instead of being checked against the old one.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, entry.findViewById(R.id.iv_dwzm).getVisibility());
		// the emptied list starts a new batch
		add(entry, "222920261000010014");
		assertEquals(Arrays.asList("222920261000010014"), rows(list));

		YWQSLRJLActivity records = (YWQSLRJLActivity) open(kinds, R.id.btn_cklr);
		// The pending list also holds older rows, so only its first two rows are compared. The
		// deleted number is absent, and the number added after submitting was never sent.
		assertEquals(Arrays.asList("220120260000010005", "220120261000010006"), rows(list(records, YWDshFragment.class)).subList(0, 2));
	}

	@Test
	public void entryRefusesBadMixedAndRepeatedNumbersAndMarksForeignOnesRed() {
		YWLRActivity entry = (YWLRActivity) open(kinds("加工贸易证明联签发"), R.id.btn_lr);
		// This kind hides the camera button, so its entry needs no photo.
		assertEquals(View.GONE, entry.findViewById(R.id.btn_camera).getVisibility());
		click(entry, R.id.btn_subm);
		assertEquals("请先添加报关单号！", toast());
		// Each pair is an input and the toast it must raise. The input is the assertion message,
		// so a failure names the case. Covered are an empty field, 19 digits, a prefix outside the
		// accepted list, and a 9th digit that is neither 0 nor 1.
		String[][] cases = { { "", "请输入报关单号！" }, { "2201202600000100011", "报关单号长度有误！" },
				{ "310120260000010001", "报关单号输入有误,只接受2231、2201、2209、2226、2229的报关单！" },
				{ "220120262000010001", "报关单号输入有误，第9位必须是0或1！" } };
		for (String[] c : cases) {
			add(entry, c[0]);
			assertEquals(c[0], c[1], toast());
		}
		add(entry, "220120260000010001");
		// Its first 8 digits differ from the number already listed, so it is refused.
		add(entry, "222920261000010014");
		assertEquals("同一批次中前8位一致", toast());
		add(entry, "220120260000010001");
		assertEquals("此单号与之前重复，请重新输入！", toast());
		// Same first 8 digits as the first number, so it is accepted; this is the number that
		// fails the card check on submit.
		add(entry, "220120260000020001");
		AdapterView<?> list = (AdapterView<?>) entry.findViewById(R.id.lv_checklr);
		assertEquals(Arrays.asList("220120260000010001", "220120260000020001"), rows(list));

		click(entry, R.id.btn_subm);
		// The refused submit names the foreign number in tv_error instead of a toast and keeps
		// both rows.
		assertEquals("红色字体报关单220120260000020001与用户当前绑定IC卡不符，请删除！", text(entry, R.id.tv_error));
		// The resource color is resolved so it can be compared with the colors the rows actually
		// use: only the foreign row's number turns red.
		int red = entry.getResources().getColor(R.color.red);
		assertTrue(red != ((TextView) row(list, 0).findViewById(R.id.tv_apartmentitem)).getCurrentTextColor());
		assertEquals(red, ((TextView) row(list, 1).findViewById(R.id.tv_apartmentitem)).getCurrentTextColor());
	}

	@Test
	public void aForeignNumberAddedAgainAndRefusedAgainShowsOnceInRed() {
		YWLRActivity entry = (YWLRActivity) open(kinds("加工贸易证明联签发"), R.id.btn_lr);
		add(entry, "220120260000020001");
		click(entry, R.id.btn_subm);
		// The same foreign number is added again after its first refusal and submitted again.
		add(entry, "220120260000020001");
		click(entry, R.id.btn_subm);
		AdapterView<?> list = (AdapterView<?>) entry.findViewById(R.id.lv_checklr);
		// It appears only once, still red, after being refused twice.
		assertEquals(Arrays.asList("220120260000020001"), rows(list));
		assertEquals(entry.getResources().getColor(R.color.red),
				((TextView) row(list, 0).findViewById(R.id.tv_apartmentitem)).getCurrentTextColor());
	}

	@Test
	public void listsPendingSignedUnsignedAndRejectedEntriesWithTheReason() {
		YWQSLRJLActivity records = (YWQSLRJLActivity) open(kinds(WGJ), R.id.btn_cklr);
		assertEquals("外管局B、C类收汇核销联录入情况", text(records, R.id.tv_title));
		// One page of 10 pending rows is loaded first.
		assertEquals(10, list(records, YWDshFragment.class).getAdapter().getCount());
		assertEquals("220120260000010009", rows(list(records, YWDshFragment.class)).get(0));
		// Each tab shows its own fragment, found by class: tv_yqs shows YFKCQWJFragment, tv_wqs
		// WFKCQWJFragment, tv_wtg YWWtgFragment.
		click(records, R.id.tv_yqs);
		assertEquals("220920260000010029", rows(list(records, YFKCQWJFragment.class)).get(0));
		click(records, R.id.tv_wqs);
		assertEquals("222920261000010022", rows(list(records, WFKCQWJFragment.class)).get(0));
		click(records, R.id.tv_wtg);
		AdapterView<?> rejected = list(records, YWWtgFragment.class);
		assertEquals(Arrays.asList("222620260000010033", "222620261000010034"), rows(rejected).subList(0, 2));
		// Tapping a rejected row opens an AlertDialog with that row's reason; rows 0 and 4 carry
		// different reasons.
		row(rejected, 0).performClick();
		assertEquals("证明联已打印，不能重复打印", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		row(rejected, 4).performClick();
		assertEquals("报关单未结关，暂不能签发", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// back on 未签收, the list reloads from page 1 and pages on without a gap
		click(records, R.id.tv_wqs);
		AdapterView<?> unsigned = list(records, WFKCQWJFragment.class);
		// The expected number lies beyond the first page, so finding it shows the next page was
		// appended after the reload.
		scrollToEnd((RefreshableListView) unsigned);
		assertTrue(rows(unsigned).contains("222920260000010017"));
	}

	@Test
	public void pendingAndRejectedListsStayWhereTheUserScrolledWhenTheNextPageComesIn() {
		YWQSLRJLActivity records = (YWQSLRJLActivity) open(kinds(WGJ), R.id.btn_cklr);
		RefreshableListView pending = (RefreshableListView) list(records, YWDshFragment.class);
		// After the next page arrives, the first visible row is still past 0, so the list did not
		// jump back to the top; 11 rows means 10 plus a second page of one.
		assertTrue(firstShownAfterNextPage(pending) > 0);
		assertEquals(11, pending.getAdapter().getCount());
		click(records, R.id.tv_wtg);
		RefreshableListView rejected = (RefreshableListView) list(records, YWWtgFragment.class);
		assertTrue(firstShownAfterNextPage(rejected) > 0);
		assertEquals(11, rejected.getAdapter().getCount());
	}

	@Test
	public void signsABatchFoundByItsNumberThenFindsAnotherByAScannedDeclaration() throws Exception {
		YWQSActivity sign = (YWQSActivity) open(kinds(WGJ), R.id.btn_qf);
		assertEquals("外管局B、C类收汇核销联签收", text(sign, R.id.tv_title));
		// Submitting with no batch number is refused.
		click(sign, R.id.btn_subm);
		assertEquals("请先输入批次号！", toast());
		// No search button is clicked: typing and letting the looper run is enough to load the
		// batch.
		type(sign, R.id.et_idNum, "202609270001");
		idle();
		ExpandableListView batch = (ExpandableListView) sign.findViewById(R.id.elv_qsxm);
		assertEquals(Arrays.asList("222920261000010014", "222920260000010015", "222920261000010016", "222920260000010017"),
				children(batch));
		// the list's rows hold hidden buttons of the same id: tap the screen's own 签收 button
		ViewGroup screen = (ViewGroup) batch.getParent();
		screen.getChildAt(screen.indexOfChild(batch) + 1).performClick();
		idle();
		// showedToast searches every toast shown, because the latest one is already the
		// empty-search message from the reload that follows signing.
		assertTrue(ShadowToast.showedToast("签收成功，共签收4份报关单！"));
		// After signing, the batch has no unsigned rows left, so the reload finds nothing and the
		// list is emptied.
		assertEquals("无相关记录！", toast());
		assertEquals(0, batch.getExpandableListAdapter().getGroupCount());

		click(sign, R.id.btn_sm);
		// Scanning one declaration number finds the batch that holds it; the scanned number is the
		// second of the four.
		scan(sign, "222920260000010019");
		assertEquals(Arrays.asList("222920261000010018", "222920260000010019", "222920261000010020", "222920260000010021"),
				children(batch));
	}

	@Test
	public void aSearchThatFindsNoBatchEmptiesTheShownOne() {
		YWQSActivity sign = (YWQSActivity) open(kinds(WGJ), R.id.btn_qf);
		type(sign, R.id.et_idNum, "202609270001");
		idle();
		ExpandableListView batch = (ExpandableListView) sign.findViewById(R.id.elv_qsxm);
		// A batch is on screen first, so the test can show that the failed search clears it.
		assertEquals(4, children(batch).size());
		type(sign, R.id.et_idNum, "202609279999");
		idle();
		assertEquals("无相关记录！", toast());
		// The list is measured and laid out at 480 px wide before its adapter is read, so the
		// check also passes through a layout pass.
		batch.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		batch.layout(0, 0, 480, batch.getMeasuredHeight());
		assertEquals(0, batch.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void showsADeclarationsStatesWithTheReasons() {
		AysDdStateActivity states = (AysDdStateActivity) open(kinds(WGJ), R.id.btn_aync);
		type(states, R.id.et_idNum, "222620260000010033");
		click(states, R.id.btn_subm);
		AdapterView<?> list = (AdapterView<?>) states.findViewById(R.id.lv_state);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			// Each row is joined as title, time and state with spaces, so one list comparison
			// checks all three fields in order.
			shown.add(text(row, R.id.tv_title) + " " + text(row, R.id.tv_time) + " " + text(row, R.id.tv_state));
		}
		assertEquals(Arrays.asList("222620260000010033 申请时间：2026-11-02 不能打印", "222620260000010033 申请时间：2026-10-25 未通过",
				"222620260000010033 申请时间：2026-10-21 未通过"), shown);
		// performItemClick takes the row view, position and id; the dialog it opens holds the
		// reason in tv_yy, read with id 0 because the view found is itself the TextView.
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("证明联已打印，不能重复打印", text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_yy), 0));
		list.performItemClick(row(list, 2), 2, 2);
		assertEquals("收汇信息与报关单不符", text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_yy), 0));
	}

	@Test
	public void stateQueryRefusesEmptyAndBadNumbersAndSaysWhenNothingIsFound() {
		AysDdStateActivity states = (AysDdStateActivity) open(kinds(WGJ), R.id.btn_aync);
		// The state query has its own messages, differing from the entry screen's; the last number
		// is well formed but has no entries.
		String[][] cases = { { "", "请输入报关单号" }, { "22262026000001003", "报关单号长度有误！" },
				{ "222620263000010033", "报关单号输入有误，第9位必须是0或1！" }, { "223120261000010040", "未查询到该报关单的录入信息！" } };
		for (String[] c : cases) {
			type(states, R.id.et_idNum, c[0]);
			click(states, R.id.btn_subm);
			assertEquals(c[0], c[1], toast());
		}
	}

	/**
	 * Logs in and walks the main screen anew on every call, so each test starts from its own
	 * login; the cast assumes the cell opens QFCheckItemActivity.
	 */
	private QFCheckItemActivity kinds(String kind) {
		MainActivity main = login(VIP, PASSWORD);
		tab(main, 1);
		cell(main, kind);
		return (QFCheckItemActivity) next(main);
	}

	/**
	 * Returns the activity that the click on button starts from the given activity.
	 */
	private static Activity open(Activity from, int button) {
		click(from, button);
		return next(from);
	}

	/**
	 * Types the number and clicks btn_add; callers read the result from the latest toast or from
	 * the list.
	 */
	private static void add(Activity entry, String number) {
		type(entry, R.id.et_idNum, number);
		click(entry, R.id.btn_add);
	}

	/** 添加附件 → 拍摄, answered as the camera app does: a picture written to EXTRA_OUTPUT and OK. */
	private static void photograph(Activity activity) throws Exception {
		// Camera access is allowed before the button is clicked, so the dialog and camera launch
		// are reached.
		allowCamera();
		click(activity, R.id.btn_camera);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the chosen dialog option run before the camera result is answered.
		idle();
		answerCamera(activity);
	}

	/**
	 * All four status fragments use lv_wfkcheck, so the fragment is found by class first. It
	 * throws if that fragment is not added yet, for example before its tab is clicked.
	 */
	private static AdapterView<?> list(FragmentActivity a, Class<? extends Fragment> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return (AdapterView<?>) f.getView().findViewById(R.id.lv_wfkcheck);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** Scrolls to the last row and lets go; with the next page in, the first row shown. */
	private static int firstShownAfterNextPage(RefreshableListView list) {
		// setSelection on the last row stands in for a drag to the end.
		list.setSelection(list.getCount() - 1);
		idle();
		// The idle scroll state is delivered directly to the list, because setSelection does not
		// send it; the test relies on this call to bring in the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
		return list.getFirstVisiblePosition();
	}

	private static View row(AdapterView<?> list, int i) {
		// A null convertView makes the adapter build a fresh view, so the row reflects the
		// adapter's data whatever is on screen.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		// An id of 0 means v itself is the TextView; text is trimmed so padding spaces in the
		// layout don't affect comparisons.
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString().trim();
	}

	private static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// A list whose adapter is still null yields an empty result instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(text(row(list, i), R.id.tv_apartmentitem));
		}
		return out;
	}

	private static List<String> children(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Only group 0 is read, and its header must say 待签收, so any other first group fails here.
		assertEquals("待签收", text(a.getGroupView(0, true, null, list), R.id.tv1));
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getChildrenCount(0); i++) {
			// isLastChild is true only for the final child, as the list itself would pass it.
			out.add(text(a.getChildView(0, i, i == a.getChildrenCount(0) - 1, null, list), R.id.tv_apartmentitem));
		}
		return out;
	}
}
