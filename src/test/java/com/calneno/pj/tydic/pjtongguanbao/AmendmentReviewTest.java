/*
 * Walks the amendment pre-review reached from the launcher's business tab: choosing amendment
 * kinds, submitting a declaration number for HP review and browsing its paged history, and taking
 * photos for web review, uploading them and viewing them in the records screens. Native graphics
 * mode gives bitmaps real pixels, so a photographed image keeps its size through the app. The
 * helpers reach the review screen, answer the camera through AppTest.answerCamera, and read list
 * rows by building them from the adapter.
 */
package com.calneno.pj.tydic.pjtongguanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.fragment.HpshFragment;
import com.calneno.pj.tydic.pjtongguanbao.fragment.WyshFragment;
import com.calneno.pj.tydic.pjtongguanbao.main.MainActivity;
import com.calneno.pj.tydic.pjtongguanbao.view.RefreshableListView;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.SHGDCheckActivity;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.SHGDMainActivity;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.WYSHJLActivity;
import com.calneno.pj.tydic.pjtongguanbao.ywblactivity.WyshFJActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** 事后改单预审, HP review and web review with photographed attachments. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AmendmentReviewTest extends AppTest {

	/**
	 * Ticks btn_yf and btn_bf, so the new record lists two kinds.
	 */
	@Test
	public void hpReviewSubmitsANumberAndListsItWithTheKinds() {
		SHGDMainActivity review = review(R.id.btn_yf, R.id.btn_bf);
		View hp = fragment(review, HpshFragment.class).getView();
		ListView history = (ListView) hp.findViewById(R.id.lv_wfkcheck);
		// A row shows the number and its status in brackets, with the record's kinds on a second
		// line. This record is in the stub's history before anything is submitted.
		assertEquals("220120260000010013(审核未通过)\n运费", rows(history).get(0));
		row(history, 0).performClick();
		// Tapping a row opens a dialog that shows the refusal reason in tv_yy.
		assertEquals("随附材料与申报内容不符", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_yy)).getText().toString());

		type(review, R.id.et_idNum, "223120261000010040");
		hp.findViewById(R.id.btn_subm).performClick();
		idle();
		assertEquals("HP审核申请提交成功！", toast());
		// A successful submit empties the number field.
		assertEquals("", text(review, R.id.et_idNum));
		// the history starts again from page 1, newest first, and pages on without a gap
		assertEquals("223120261000010040(待审核)\n运费,保费", rows(history).get(0));
		// Scrolling to the end asks RefreshableListView's listener for the next page.
		scrollToEnd((RefreshableListView) history);
		// After one more page there are twelve rows, ending with this record.
		assertEquals(12, rows(history).size());
		assertEquals("220120261000010004(审核已通过)\n境内货源地,运抵国", rows(history).get(11));
	}

	/**
	 * Without a kind, tv_next refuses and opens no SHGDMainActivity. With a kind, the number
	 * checks run in order: empty, length, prefix, ninth digit.
	 */
	@Test
	public void hpReviewRefusesNoKindAndBadNumbers() {
		SHGDCheckActivity check = check();
		click(check, R.id.tv_next);
		assertEquals("请先选择事后改单类型！", toast());
		Intent started = shadowOf(check).getNextStartedActivity();
		// Accepts either nothing started or something other than SHGDMainActivity.
		assertTrue(started == null || !SHGDMainActivity.class.getName().equals(started.getComponent().getClassName()));

		SHGDMainActivity review = review(R.id.btn_other);
		View submit = fragment(review, HpshFragment.class).getView().findViewById(R.id.btn_subm);
		// The second number has 17 digits. The fourth has an accepted prefix and the right length
		// but 2 as its ninth digit.
		String[][] cases = { { "", "请输入报关单号！" }, { "22312026100001004", "报关单号长度有误！" },
				{ "310120261000010040", "报关单号输入有误,只接受2231、2201、2209、2226、2229的报关单！" },
				{ "223120262000010040", "报关单号输入有误，第9位必须是0或1！" } };
		for (String[] c : cases) {
			type(review, R.id.et_idNum, c[0]);
			submit.performClick();
			idle();
			// c[0] labels the failing case.
			assertEquals(c[0], c[1], toast());
		}
	}

	/**
	 * Photos on the web page, clearing them by leaving the page, uploading, and finding the upload
	 * in the records and their photo grid.
	 */
	@Test
	public void webReviewUploadsPhotosAndShowsThemInTheHistory() throws Exception {
		SHGDMainActivity review = webReview(R.id.btn_cjfs);
		View web = fragment(review, WyshFragment.class).getView();
		type(review, R.id.et_idNum, "222920261000010018");
		photograph(review, web);
		ListView shots = (ListView) web.findViewById(R.id.lv_main);
		// coming back to the tab empties the photos
		click(review, R.id.tv_hpsh);
		click(review, R.id.tv_wysh);
		assertEquals(0, shots.getAdapter().getCount());
		photograph(review, web);
		photograph(review, web);
		assertEquals(View.VISIBLE, shots.getVisibility());
		// Two photos give one adapter item, since the adapter holds the photo list as its single
		// item, as the ninth-photo check reads it.
		assertEquals(1, shots.getAdapter().getCount());

		web.findViewById(R.id.btn_upd).performClick();
		awaitToast("网页审核申请提交成功！");
		assertEquals("", text(review, R.id.et_idNum));
		// A successful upload clears both the number and the photos.
		assertEquals(0, shots.getAdapter().getCount());

		// btn_lsjl opens the web review records.
		web.findViewById(R.id.btn_lsjl).performClick();
		idle();
		WYSHJLActivity records = (WYSHJLActivity) next(review);
		ListView list = (ListView) records.findViewById(R.id.lv_noticcheck);
		assertEquals("网页审核记录", text(records, R.id.tv_title));
		// The new record comes first, with the kind ticked by btn_cjfs.
		assertEquals("222920261000010018(待审核)\n成交方式", rows(list).get(0));
		row(list, 0).performClick();
		idle();
		WyshFJActivity photos = (WyshFJActivity) next(records);
		GridView grid = (GridView) photos.findViewById(R.id.gridView_wyphoto);
		// Both photos uploaded earlier are listed.
		assertEquals(2, grid.getAdapter().getCount());
		ImageView first = (ImageView) row(grid, 0).findViewById(R.id.iv_uploadphotos);
		// Width 64 is the width of the picture answerCamera writes, so the image reached the grid
		// at its own size.
		assertEquals(64, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * The photo button refuses before a number is typed. Upload then checks the number and needs
	 * at least one photo. A tenth photo is refused.
	 */
	@Test
	public void webReviewRefusesMissingNumberBadNumbersNoPhotosAndATenthPhoto() throws Exception {
		SHGDMainActivity review = webReview(R.id.btn_ydg);
		View web = fragment(review, WyshFragment.class).getView();
		// btn_subm is the photo button on this page. With no number it refuses before starting the
		// camera.
		web.findViewById(R.id.btn_subm).performClick();
		assertEquals("拍照前请先输入单号！", toast());
		// The last row is a valid number with no photos taken yet.
		String[][] cases = { { "", "请先输入报关单号码！" }, { "2229202610000100", "报关单号长度有误！" },
				{ "310120261000010040", "报关单号输入有误,只接受2231、2201、2209、2226、2229的报关单！" },
				{ "222920265000010018", "报关单号输入有误，第9位必须是0或1！" }, { "222920261000010018", "请先拍摄附件照片！" } };
		for (String[] c : cases) {
			type(review, R.id.et_idNum, c[0]);
			web.findViewById(R.id.btn_upd).performClick();
			assertEquals(c[0], c[1], toast());
		}
		// Nine photos are accepted; the tenth tap is refused and the list still holds nine.
		for (int i = 0; i < 9; i++) {
			photograph(review, web);
		}
		web.findViewById(R.id.btn_subm).performClick();
		assertEquals("当前照片已达上限，请先上传！", toast());
		assertEquals(9, ((List<?>) ((ListView) web.findViewById(R.id.lv_main)).getAdapter().getItem(0)).size());
	}

	/**
	 * The VIP user reaches the pre-review from tab 1.
	 */
	private SHGDCheckActivity check() {
		MainActivity main = login(VIP, PASSWORD);
		tab(main, 1);
		cell(main, "事后改单预审");
		return (SHGDCheckActivity) next(main);
	}

	/** Ticks the amendment kinds and goes on to the review screen (its HP page shown). */
	private SHGDMainActivity review(int... kinds) {
		// Each id ticks one kind on SHGDCheckActivity. tv_next then opens the review screen for
		// the chosen kinds.
		SHGDCheckActivity check = check();
		for (int id : kinds) {
			click(check, id);
		}
		click(check, R.id.tv_next);
		return (SHGDMainActivity) next(check);
	}

	private SHGDMainActivity webReview(int... kinds) throws Exception {
		// Switches to the web review page and grants camera and storage before any photo is taken.
		SHGDMainActivity review = review(kinds);
		click(review, R.id.tv_wysh);
		allowCamera();
		return review;
	}

	/** Taps 拍照 and answers as the camera app does. */
	private static void photograph(Activity activity, View web) throws Exception {
		// Taps the photo button, then answers the camera intent it started.
		web.findViewById(R.id.btn_subm).performClick();
		answerCamera(activity);
	}

	/** The upload encodes the photos on a thread of its own; waits for its reply. */
	private static void awaitToast(String expected) throws InterruptedException {
		// Tries at most 200 times, 25 ms apart, about five seconds in all. Each idle delivers what
		// the upload thread posted to the main looper.
		for (int i = 0; i < 200 && !expected.equals(toast()); i++) {
			Thread.sleep(25);
			idle();
		}
		// Fails with the last toast shown if the expected one never came.
		assertEquals(expected, toast());
	}

	private static Fragment fragment(FragmentActivity a, Class<? extends Fragment> cls) {
		// Returns the first support fragment of the class among those the activity's manager
		// holds.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static View row(AdapterView<?> list, int i) {
		// A null convertView makes the adapter build a fresh row, independent of what the list has
		// on screen.
		return list.getAdapter().getView(i, null, list);
	}

	private static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// A missing adapter gives an empty list. Text is trimmed, so spaces around it do not
		// matter.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) row(list, i).findViewById(R.id.tv_apartmentitem)).getText().toString().trim());
		}
		return out;
	}
}
