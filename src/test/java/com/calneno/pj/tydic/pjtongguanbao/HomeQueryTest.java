/*
 * Exercises the 首页 query cells as the VIP user. Each test opens a cell, finds the page the screen
 * shows, and reads its lv_wfkcheck rows. A row is its number, with the time appended only when the
 * time view is visible. Scrolling to the end loads the next page until none is left. A scanned
 * number replaces the list with that record alone, and later paging stays on it.
 */
package com.calneno.pj.tydic.pjtongguanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.main.MainActivity;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 首页 query cells (ywcxactivity.YWCXItemActivity) as the VIP user, whose enterprise and organisation hold the seed's records. */
public class HomeQueryTest extends AppTest {

	@Test
	public void shgdtdListsTheEnterprisesRecordsPagedWithTheReason() {
		Activity screen = open("事后改单退单");
		// The field is filled in when the screen opens, before anything is typed or scanned.
		assertEquals("2201960001", text(screen, R.id.et_idNum));
		RefreshableListView list = (RefreshableListView) list(screen);
		List<String> rows = rows(list);
		assertEquals(10, rows.size());
		// Records run newest first, so the oldest one ends the second page at index 10.
		assertEquals("220920261000010030 2026-11-10", rows.get(0));

		scrollToEnd(list);
		assertTrue("the list stays where the user scrolled", firstShown(list) > 0);
		rows = rows(list);
		assertEquals(11, rows.size());
		assertEquals("220120260000010001 2026-09-11", rows.get(10));

		clickRow(list, 0);
		// Clicking a record shows its refusal reason as the dialog title, or a fixed text when the
		// record has none. Row 4 is checked first so the second click is known to hit such a
		// record.
		assertEquals("不通过原因：申报价格有误，退单重报", dialogTitle());
		assertEquals("220120261000010002 2026-10-17", rows.get(4));
		clickRow(list, 4);
		assertEquals("暂无不通过原因！", dialogTitle());

		scrollToEnd(list);
		// A third page finds nothing: it toasts and leaves the 11 rows in place.
		assertEquals("无相关审核记录！", toast());
		assertEquals(11, rows(list).size());
	}

	@Test
	public void scannedDeclarationNumberListsItsRecordAloneAndPagesOnIt() throws Exception {
		Activity screen = open("事后改单退单");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_sm).getVisibility());
		click(screen, R.id.btn_sm);
		scan(screen, "220120260000010001"); // the enterprise's oldest record, not on the first page
		assertEquals("220120260000010001", text(screen, R.id.et_idNum));
		// The scanned record is listed alone, even though it is not on the first page of the
		// unfiltered list.
		assertEquals(Arrays.asList("220120260000010001 2026-09-11"), rows(list(screen)));
		scrollToEnd((RefreshableListView) list(screen));
		assertEquals("无相关审核记录！", toast());
		assertEquals(1, rows(list(screen)).size());

		click(screen, R.id.btn_sm);
		scan(screen, "220120260000010099"); // no record of it
		assertEquals("无相关审核记录！", toast());
		// An unknown number only toasts, and the previously listed record stays.
		assertEquals(1, rows(list(screen)).size());
	}

	@Test
	public void tradeModeCellsListTheOrganisationsDeclarationNumbers() {
		MainActivity main = login(VIP, PASSWORD);
		tab(main, 0);
		// Each entry is a cell name followed by the three numbers it must list, newest first;
		// subList(1, 4) drops the name.
		String[][] cells = {
				{ "对外承包出口", "220920260000010027", "222920261000010014", "220120260000010001" },
				{ "修理物品", "222620261000010032", "222920260000010015", "220120261000010002" },
				{ "暂时进出境货物", "223120260000010037", "222920261000010016", "220120260000010003" } };
		for (String[] c : cells) {
			cell(main, c[0]);
			Activity screen = next(main);
			assertEquals(c[0], text(screen, R.id.tv_title));
			// These rows hide their time view, so each entry is the number alone.
			assertEquals(Arrays.asList(c).subList(1, 4), rows(list(screen)));
		}
	}

	@Test
	public void fourDaysListsDeclarationsNotArrived() {
		Activity screen = open("4日未进港");
		assertEquals("2201960001", text(screen, R.id.et_idNum));
		assertEquals(Arrays.asList("220920261000010028", "222920260000010017", "220120261000010004"), rows(list(screen)));
	}

	private Activity open(String cellName) {
		MainActivity main = login(VIP, PASSWORD);
		tab(main, 0);
		cell(main, cellName);
		return next(main);
	}

	/** The list of the page the screen shows. */
	private static ListView list(Activity screen) {
		// The screen holds several page fragments; the one with a true userVisibleHint is taken as
		// the page shown.
		for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (f.getUserVisibleHint()) {
				return (ListView) f.getView().findViewById(R.id.lv_wfkcheck);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** Each row's shown texts, joined by a space. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView time = (TextView) row.findViewById(R.id.tv_numberitem);
			String number = ((TextView) row.findViewById(R.id.tv_apartmentitem)).getText().toString();
			// The time is joined only when visible, so rows with a hidden time compare as bare
			// numbers.
			out.add(time.getVisibility() == View.VISIBLE ? number + " " + time.getText() : number);
		}
		return out;
	}

	private static void clickRow(ListView list, int i) {
		// Clicks a freshly built row view, which fires the listener the adapter set on it rather
		// than the ListView's item click.
		list.getAdapter().getView(i, null, list).performClick();
		idle();
	}

	private static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}
}
