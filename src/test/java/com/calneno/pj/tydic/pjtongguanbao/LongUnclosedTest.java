/*
 * Exercises the 长期未结关单证原因反馈 screen: answering an unanswered row with checked reasons and a remark,
 * refusal when nothing is chosen, row views reused for other records, and emptying the list. Rows
 * come from adapter getView calls, except in the recycling test, which lays the list out to get
 * real children. Unanswered rows are in WFKCQWJFragment and answered ones in YFKCQWJFragment, both
 * found by class.
 */
package com.calneno.pj.tydic.pjtongguanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.fragment.WFKCQWJFragment;
import com.calneno.pj.tydic.pjtongguanbao.fragment.YFKCQWJFragment;
import com.calneno.pj.tydic.pjtongguanbao.main.MainActivity;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.CQWQDActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** 长期未结关单证原因反馈, answering an unanswered declaration and finding it answered. */
public class LongUnclosedTest extends AppTest {

	@Test
	public void answersARowWithReasonsAndARemarkThenListsItAnswered() {
		CQWQDActivity screen = open();
		RefreshableListView open = list(screen, WFKCQWJFragment.class);
		View row = open.getAdapter().getView(0, null, open);
		// tv_apartmentitem holds the number and the import time on two lines; numbers() keeps only
		// the part before the line break.
		assertEquals("222620260000010033\n导入时间:2026-10-06", text(row, R.id.tv_apartmentitem));
		assertEquals("舱单件数/重量与报关单不符", text(row, R.id.tv_yy));
		row.findViewById(R.id.ll_item).performClick();
		// Tapping ll_item opens the feedback panel ll_fknr that holds the checkboxes, remark and
		// submit button.
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_fknr).getVisibility());
		((CheckBox) row.findViewById(R.id.cb2)).setChecked(true);
		((CheckBox) row.findViewById(R.id.cb3)).setChecked(true);
		((EditText) row.findViewById(R.id.edt1)).setText("已联系船代");
		row.findViewById(R.id.btn_subm).performClick();
		idle();
		assertEquals("反馈成功！", toast());
		// An answered row leaves the unanswered list.
		assertFalse(numbers(open).contains("222620260000010033"));

		click(screen, R.id.tv_yfk);
		RefreshableListView answered = list(screen, YFKCQWJFragment.class);
		assertEquals(10, answered.getAdapter().getCount());
		scrollToEnd(answered);
		// The answered list shows 10 rows, then 12 after scrolling loads the next page; the newly
		// answered row is the last of them.
		assertEquals(12, answered.getAdapter().getCount());
		View last = answered.getAdapter().getView(11, null, answered);
		assertEquals("222620260000010033", numbers(answered).get(11));
		// The saved answer joins the labels of the checked boxes and the remark with commas: cb2,
		// cb3, then the remark.
		assertEquals("修改舱单件数/重量,修改报关单,已联系船代", text(last, R.id.edt1));
	}

	@Test
	public void refusesAnAnswerWithNothingChosen() {
		RefreshableListView open = list(open(), WFKCQWJFragment.class);
		View row = open.getAdapter().getView(0, null, open);
		row.findViewById(R.id.ll_item).performClick();
		row.findViewById(R.id.btn_subm).performClick();
		idle();
		assertEquals("请选择或填写反馈原因！", toast());
		assertTrue(numbers(open).contains("222620260000010033"));
	}

	@Test
	public void aRowScrolledOntoAnotherRecordTakesNoReasonsOrOpenPanelAlong() {
		RefreshableListView open = list(open(), WFKCQWJFragment.class);
		layout(open);
		// Uses a real laid-out child, not an adapter-built view, so scrolling can reuse this view.
		View row = open.getChildAt(0);
		row.findViewById(R.id.ll_item).performClick();
		((CheckBox) row.findViewById(R.id.cb1)).setChecked(true);
		((EditText) row.findViewById(R.id.edt1)).setText("已联系船代");
		// Eight scrolls of 60 px on a 200 px list move the first visible position past 0 while
		// this view stays in use for a later record.
		for (int i = 0; i < 8; i++) {
			open.scrollListBy(60);
		}
		// the list shows a later record in the same row view
		assertTrue(open.indexOfChild(row) >= 0 && open.getFirstVisiblePosition() > 0);
		// The reused view must come back with its panel closed. The refused submit below shows
		// that cb1 and the remark did not carry over either.
		assertEquals(View.GONE, row.findViewById(R.id.ll_fknr).getVisibility());
		row.findViewById(R.id.ll_item).performClick();
		row.findViewById(R.id.btn_subm).performClick();
		idle();
		assertEquals("请选择或填写反馈原因！", toast());
	}

	@Test
	public void answeringTheLastOpenRowEmptiesTheList() {
		RefreshableListView open = list(open(), WFKCQWJFragment.class);
		// Eleven times in a row the current first row is answered with cb1, until none are left.
		for (int i = 0; i < 11; i++) {
			View row = open.getAdapter().getView(0, null, open);
			row.findViewById(R.id.ll_item).performClick();
			((CheckBox) row.findViewById(R.id.cb1)).setChecked(true);
			row.findViewById(R.id.btn_subm).performClick();
			idle();
		}
		// When the last row is answered, the reload finds nothing: this toast shows and the
		// adapter holds no rows.
		assertEquals("无相关反馈记录！", toast());
		assertEquals(0, open.getAdapter().getCount());
	}

	/** A short screen: a few rows at a time. */
	private static void layout(View list) {
		// Exact sizes of 480 by 200 px keep only a few rows as children, so scrolling must recycle
		// views.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 200);
	}

	private CQWQDActivity open() {
		MainActivity main = login(VIP, PASSWORD);
		tab(main, 1);
		cell(main, "长期未结关单证原因反馈");
		return (CQWQDActivity) next(main);
	}

	private static RefreshableListView list(FragmentActivity a, Class<? extends Fragment> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				// Both fragments keep their list under lv_wfkcheck.
				return (RefreshableListView) f.getView().findViewById(R.id.lv_wfkcheck);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString().trim();
	}

	private static List<String> numbers(RefreshableListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Keeps only the text before the first line break, so import times do not enter the
			// comparison.
			out.add(text(list.getAdapter().getView(i, null, list), R.id.tv_apartmentitem).split("\n")[0]);
		}
		return out;
	}
}
