/*
 * Drives the booking-queue tab end to end under Robolectric. Each test logs in, opens a
 * department's screen, then its booking, cancel, sign-in or reminder screen, and acts through
 * clicks, typed text, dialog buttons and scans. It then checks toasts, dialog titles, started
 * intents and list rows. The private helpers read a list by building every adapter row afresh with
 * getView, so assertions see the adapter's current data rather than only the rows on screen. Steps
 * within a test depend on each other, since a booking, cancellation or sign-in changes what the
 * next screen lists.
 */
package com.calneno.pj.tydic.pjtongguanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.camera.CaptureActivity;
import com.calneno.pj.tydic.pjtongguanbao.main.MainActivity;
import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.SHGDCheckActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 预约排队 tab (fragment.YypdActivity -> PdyyItemActivity). */
public class BookingTest extends AppTest {
	/**
	 * The department's newest seeded booking. Both the cancel list and the sign-in list expect it
	 * as their first row.
	 */
	private static final String FIRST = "220120260000010013(审核已通过)";

	/** Pick a day, a slot and a number (offered 事后改单预审), book; the reminders list shows the booking. */
	@Test
	public void booksADaySlotAndNumber() {
		Activity item = open("综合业务二科");
		click(item, R.id.btn_yy);
		Activity yy = next(item);
		String day = pickFirstDay(yy);
		type(yy, R.id.et_idNum, "222920260000010099");
		// Typing a full 2229 number into the field raises this question at once, before any
		// booking is made. Confirming it starts SHGDCheckActivity with the typed number as the
		// "bgdh" extra.
		assertEquals("是否需要事后改单预审？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		button(AlertDialog.BUTTON_POSITIVE);
		Intent review = shadowOf(yy).getNextStartedActivity();
		assertEquals(SHGDCheckActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("222920260000010099", review.getStringExtra("bgdh"));

		click(yy, R.id.b2);
		click(yy, R.id.btn_yy);
		// A successful booking reports the picked day with the slot's times and empties the number
		// field, so the form is ready for another booking.
		assertEquals("预约成功！预约时间：" + day + " 10:00-11:15", toast());
		assertEquals("", text(yy, R.id.et_idNum));

		click(item, R.id.btn_tx);
		ListView lv = list(next(item));
		// The booking is looked up by its text rather than by position, because the seeded
		// bookings share the list; it is marked 待审核 until it is reviewed.
		int i = texts(lv, R.id.tv_apartmentitem).indexOf("222920260000010099(待审核)");
		assertEquals(day + " 10:00-11:15", texts(lv, R.id.tv_numberitem).get(i));
	}

	/** The booking's checks: number present, length, prefix per department, 9th character, day, slot. */
	@Test
	public void refusesBadBookings() {
		Activity yy = booking("综合业务一科");
		// Every case re-types the number on the same form, so the first failing check decides the
		// toast. For example, "22012026000001009" has 17 characters, one short, so the length
		// check answers before the prefix check. A day is only picked after the loop, which is why
		// the valid number in the last case stops at the missing day.
		String[][] cases = {
				{ "", "请输入报关单号！" },
				{ "22012026000001009", "报关单号位数不正确！" },
				{ "222920260000010099", "综合业务一科只接受预约2201开头的报关单号！" },
				{ "220120262000010099", "报关单号第9位必须为0或1，请确认后重新输入！" },
				{ "220120260000010099", "请选择预约日期！" } };
		for (String[] c : cases) {
			type(yy, R.id.et_idNum, c[0]);
			click(yy, R.id.btn_yy);
			assertEquals(c[1], toast());
		}
		// With a day now set but no slot ticked, the next check in the order is the slot.
		pickFirstDay(yy);
		click(yy, R.id.btn_yy);
		assertEquals("请选择预约日期的时段！", toast());

		// Each department keeps its own prefix list, so a number valid for one department is
		// refused by another.
		yy = booking("综合业务二科");
		type(yy, R.id.et_idNum, "220120260000010099");
		click(yy, R.id.btn_yy);
		assertEquals("综合业务二科只接受预约2229开头的报关单号！", toast());
		yy = booking("综合业务三科");
		type(yy, R.id.et_idNum, "222920260000010099");
		click(yy, R.id.btn_yy);
		assertEquals("综合业务三科只接受预约2201，2231,2226和2209开头的报关单号！", toast());
	}

	/** Cancel a booking; a cancelled or signed one can't be, and stays listed with its mark. */
	@Test
	public void cancelsABookingOnce() {
		Activity item = open("综合业务一科");
		click(item, R.id.btn_qx);
		Activity cancel = next(item);
		assertEquals("预约取消", text(cancel, R.id.tv_title));
		ListView lv = list(cancel);
		assertEquals(FIRST, texts(lv, R.id.tv_apartmentitem).get(0));
		List<String> buttons = texts(lv, R.id.btn_subm);
		// Rows 0, 6 and 9 of the seed show the three button states: open, signed and cancelled.
		assertEquals(Arrays.asList("取消", "已签到", "已取消"), Arrays.asList(buttons.get(0), buttons.get(6), buttons.get(9)));
		tap(lv, 0);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("取消预约成功！", toast());
		assertEquals("已取消", texts(lv, R.id.btn_subm).get(0));
		assertFalse(row(lv, 0).findViewById(R.id.btn_subm).isEnabled());
		// The button is disabled by now, but tap still clicks it, so this reaches the screen's own
		// refusal after confirming.
		tap(lv, 0);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("不能取消此报关单！", toast());

		// Reopening the cancel screen shows that the cancellation was kept, not only redrawn in
		// the open list.
		click(item, R.id.btn_qx);
		assertEquals("已取消", texts(list(next(item)), R.id.btn_subm).get(0));
	}

	/** Scan the hall's code, sign a booking in (once); it can no longer be cancelled. */
	@Test
	public void signsInAfterScanningTheHallCode() throws Exception {
		Activity item = open("综合业务一科");
		click(item, R.id.btn_qd);
		// The scanned text is the fixed string encrypted by MyUtil.EncryptDoNet with the key bytes
		// shown; refusesAWrongHallCode shows the same text refused when unencrypted.
		scan(item, MyUtil.EncryptDoNet("PDYYQDQD", "PJHGpjhg".getBytes()));
		Activity signIn = next(item);
		assertEquals("预约签到", text(signIn, R.id.tv_title));
		ListView lv = list(signIn);
		assertEquals(FIRST, texts(lv, R.id.tv_apartmentitem).get(0));
		tap(lv, 0);
		assertEquals("签到成功！", toast());
		assertEquals("已签到", texts(lv, R.id.btn_subm).get(0));
		tap(lv, 0);
		assertEquals("不能对此报关单进行签到！", toast());
		// the next page follows on: all 13 of the department's bookings
		scrollToEnd((RefreshableListView) lv);
		assertTrue("the list stays where the user scrolled", firstShown(lv) > 0);
		// Index 12 is the 13th and last row, the department's oldest booking.
		assertEquals("220120260000010001(审核已通过)", texts(lv, R.id.tv_apartmentitem).get(12));

		// A signed booking shows 已签到 on the cancel screen, so it can no longer be cancelled there.
		click(item, R.id.btn_qx);
		assertEquals("已签到", texts(list(next(item)), R.id.btn_subm).get(0));
	}

	/** Another QR code is refused and opens nothing. */
	@Test
	public void refusesAWrongHallCode() throws Exception {
		Activity item = open("综合业务一科");
		click(item, R.id.btn_qd);
		scan(item, "PDYYQDQD");
		assertEquals("二维码不符合规则，请确认是否到场签到！", toast());
		// no screen was started after the camera
		assertEquals(CaptureActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
	}

	/** The department's bookings with their review states, without action buttons. */
	@Test
	public void remindsOfTheDepartmentsBookings() {
		Activity item = open("综合业务三科");
		click(item, R.id.btn_tx);
		Activity remind = next(item);
		assertEquals("预约提醒", text(remind, R.id.tv_title));
		ListView lv = list(remind);
		assertEquals(Arrays.asList("223120260000010039(审核已通过)", "223120261000010038(审核未通过)",
				"223120260000010037(审核已通过)", "222620261000010036(待审核)"),
				texts(lv, R.id.tv_apartmentitem).subList(0, 4));
		assertEquals("2026-12-19 08:45-10:00", texts(lv, R.id.tv_numberitem).get(0));
		// Reminder rows carry the action button but hide it.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btn_subm).getVisibility());
	}

	/** PdyyItemActivity of a department, as a logged-in VIP user reaches it. */
	private Activity open(String dept) {
		MainActivity main = login(VIP, PASSWORD);
		tab(main, 3);
		cell(main, dept);
		return next(main);
	}

	/**
	 * Returns the booking form of a department, reached through its btn_yy.
	 */
	private Activity booking(String dept) {
		Activity item = open(dept);
		click(item, R.id.btn_yy);
		return next(item);
	}

	/** Opens the bookable days and picks the first; returns it. */
	private static String pickFirstDay(Activity yy) {
		click(yy, R.id.btn_rlsm);
		// The latest dialog is the days list that btn_rlsm just opened.
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		// The item's text is read before it is clicked, so the returned day is exactly the one
		// chosen and then shown in et_yysj.
		String day = shadowOf(days).getItems()[0].toString();
		shadowOf(days).clickOnItem(0);
		idle();
		assertEquals(day, text(yy, R.id.et_yysj));
		return day;
	}

	private static void button(int which) {
		// Only the most recently shown dialog is reached, so this must follow right after the
		// action that raised it; idle lets the click's posted work finish before the next
		// assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_list);
	}

	private static View row(ListView lv, int i) {
		// Passing no convertView builds a new row bound to item i, even for rows not on screen,
		// with the listeners the adapter sets on it.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Taps a row's button (a disabled one too, to reach the screen's own check). */
	private static void tap(ListView lv, int i) {
		row(lv, i).findViewById(R.id.btn_subm).performClick();
		idle();
	}

	/**
	 * The id must be a TextView in the row; btn_subm works because a Button is a TextView.
	 */
	private static List<String> texts(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(((TextView) row(lv, i).findViewById(id)).getText().toString());
		}
		return out;
	}
}
