/*
 * Starts the launcher logged out and checks that every tab's cell is gated on login, that the
 * first screen's texts are present, and that the VIP login changes the shown name. It also walks
 * the visible view tree for its texts, prints them, and draws the decor view into
 * target/screenshot.png.
 */
package com.calneno.pj.tydic.pjtongguanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calneno.pj.tydic.pjtongguanbao.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The app's start: the launcher's four tabs, printed and written to target/screenshot.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

	@Test
	public void opensFourTabsLoggedOutThenShowsTheVipName() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		String[] cells = { "事后改单退单", "有纸单证电子化申请", "重要单证电子签收", "综合业务一科" };
		// Goes from the last tab to the first, ending on tab 0, whose texts are then collected.
		for (int i = 3; i >= 0; i--) {
			tab(main, i);
			assertEquals("未登录", text(main, R.id.tv_name));
			cell(main, cells[i]);
			// Each refusal shows the not-logged-in toast.
			assertEquals("当前用户未登录，请先登录！", toast());
		}
		List<String> texts = new ArrayList<String>();
		texts(main.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + texts);
		// The four tab labels and one text of the home page must be among the visible texts.
		assertTrue(texts.containsAll(java.util.Arrays.asList("首页", "业务办理", "关企互动", "预约排队", "4日未进港")));
		screenshot(main);

		main = login(VIP, PASSWORD);
		// The VIP user's shown name carries a VIP mark.
		assertEquals("张明(VIP)", text(main, R.id.tv_name));
	}

	private static void texts(View v, List<String> out) {
		// An invisible or gone view hides its whole subtree, so its children are skipped too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews, such as blank inputs, are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static void screenshot(MainActivity main) throws Exception {
		View root = main.getWindow().getDecorView();
		// Uses the decor view's laid-out size. createBitmap throws if either side is 0, so the
		// activity must already be shown.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must exist, or FileOutputStream throws.
		FileOutputStream out = new FileOutputStream(new File("target/screenshot.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
