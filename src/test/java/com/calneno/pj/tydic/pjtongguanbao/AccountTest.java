/*
 * Drives the account screens end to end on Robolectric against CustomsServiceStub: login with the
 * three test users, logout through the launcher's confirm dialog, the SMS code countdown and daily
 * limit, password reset, and the launcher's per-tab gate on login and IC-card binding. Each test
 * starts from the fresh user and stub that AppTest sets up and reaches screens through the AppTest
 * helpers. Results are read from the latest toast, the shown name and the next started activity.
 */
package com.calneno.pj.tydic.pjtongguanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import com.calneno.pj.tydic.pjtongguanbao.entity.User;
import com.calneno.pj.tydic.pjtongguanbao.main.FindPassWordActivity;
import com.calneno.pj.tydic.pjtongguanbao.main.LoginActivity;
import com.calneno.pj.tydic.pjtongguanbao.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Log in, log out, the forgotten password (code and reset), the module gate. */
public class AccountTest extends AppTest {

	/**
	 * The launcher reopened after a login shows the user's display name in tv_name.
	 */
	@Test
	public void logsInAPlainUser() {
		MainActivity main = login(PLAIN, PASSWORD);
		assertEquals("登录成功！", toast());
		assertEquals("李华", text(main, R.id.tv_name));
	}

	/**
	 * Each row is phone, password and expected toast, and breaks one rule: empty phone, a
	 * seven-digit phone, an eleven-digit phone not starting with 1, empty password, or wrong
	 * password.
	 */
	@Test
	public void loginRefusesEmptyOrInvalidPhoneAndWrongPassword() {
		String[][] cases = { { "", PASSWORD, "请先输入用户手机号！" }, { "1380000", PASSWORD, "用户输入的手机号不合法，请重新输入！" },
				{ "23800000001", PASSWORD, "用户输入的手机号不合法，请重新输入！" }, { PLAIN, "", "请输入密码！" },
				{ PLAIN, "654321", "用户名或密码错误！" } };
		for (String[] c : cases) {
			// Clears the previous case's toast, so a case that shows none fails instead of
			// matching stale text.
			ShadowToast.reset();
			MainActivity main = login(c[0], c[1]);
			assertEquals(c[2], toast());
			assertEquals("未登录", text(main, R.id.tv_name));
		}
		// User.telNum stays null, so no refused attempt stored a logged-in phone.
		assertNull(User.telNum);
	}

	/**
	 * Logging out from tab 2 must clear the user for this launcher, for the per-tab gate, and for
	 * a newly started launcher.
	 */
	@Test
	public void logsOutFromTheUserIcon() {
		MainActivity main = login(VIP, PASSWORD);
		tab(main, 2);
		click(main, R.id.iv_user);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要退出当前用户", shadowOf(dialog).getTitle().toString());
		// The positive button confirms. idle then delivers what the confirm posts before the name
		// is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("未登录", text(main, R.id.tv_name));
		assertTrue(next(main) instanceof LoginActivity);
		cell(main, "重要单证电子签收");
		assertEquals("当前用户未登录，请先登录！", toast());
		// A new MainActivity also shows the logged-out name, so the logout lasts beyond this
		// activity instance.
		assertEquals("未登录", text(start(MainActivity.class, null), R.id.tv_name));
	}

	/**
	 * The countdown runs for sixty seconds: after 59 seconds the button is still disabled, and
	 * after 61 it is enabled with its plain label back.
	 */
	@Test
	public void smsCodeButtonCountsDownSixtySeconds() {
		FindPassWordActivity find = findPassword(PLAIN);
		Button button = (Button) find.findViewById(R.id.getnum_btn);
		click(find, R.id.getnum_btn);
		assertEquals("验证码已发送，请注意查收！", toast());
		// The stub records the code it sent, and that code must be six digits.
		assertTrue(stub.lastSmsCode(PLAIN).matches("\\d{6}"));
		assertFalse(button.isEnabled());
		assertEquals("获取短信验证码(60秒)", button.getText().toString());
		// Advancing the main looper's clock runs the countdown's delayed steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(button.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(button.isEnabled());
		assertEquals("获取短信验证码", button.getText().toString());
	}

	/**
	 * Checks phone validation before sending, then the limit of five codes a day.
	 */
	@Test
	public void smsCodeRefusesInvalidPhoneAndTheSixthCodeOfADay() {
		FindPassWordActivity find = findPassword(null);
		Button button = (Button) find.findViewById(R.id.getnum_btn);
		String[][] phones = { { "", "请先输入用户手机号！" }, { "1380000000a", "用户输入的手机号不合法，请重新输入！" } };
		for (String[] c : phones) {
			type(find, R.id.reg_personal_telephone_value, c[0]);
			click(find, R.id.getnum_btn);
			assertEquals(c[1], toast());
			// A refused phone never starts the countdown, so the button stays enabled.
			assertTrue(button.isEnabled());
		}
		type(find, R.id.reg_personal_telephone_value, PLAIN);
		for (int i = 0; i < 5; i++) {
			click(find, R.id.getnum_btn);
			// Sixty-one seconds ends each countdown, so the next click is accepted and only the
			// daily limit can refuse the sixth send.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		}
		click(find, R.id.getnum_btn);
		assertEquals("今日发送短信数量已达到上限！", toast());
		// The sixth refusal also leaves the button enabled.
		assertTrue(button.isEnabled());
	}

	/**
	 * After a reset the old password is refused and the new one logs in.
	 */
	@Test
	public void resetsThePasswordThenLogsInWithTheNewOne() {
		FindPassWordActivity find = findPassword(PLAIN);
		click(find, R.id.getnum_btn);
		// The code typed is the one the stub last sent to this phone.
		type(find, R.id.Reg_randomnum_edt, stub.lastSmsCode(PLAIN));
		type(find, R.id.reg_personal_password_value, "abc789");
		type(find, R.id.reg_personal_surePassword_value, "abc789");
		click(find, R.id.sub_btn);
		assertEquals("密码重置成功，请使用新密码登录！", toast());
		assertTrue(next(find) instanceof LoginActivity);
		login(PLAIN, PASSWORD);
		assertEquals("用户名或密码错误！", toast());
		assertEquals("李华", text(login(PLAIN, "abc789"), R.id.tv_name));
	}

	/**
	 * Each row is new password, confirmation, code and expected toast. Each row passes every check
	 * before the one it breaks, so the rows also fix the order: password present, at least six
	 * characters, confirmation present, both equal, then code present.
	 */
	@Test
	public void resetRefusesBadPasswordsAndMissingOrWrongCode() {
		FindPassWordActivity find = findPassword(PLAIN);
		String[][] cases = { { "", "", "1", "请输入新密码！" }, { "abc78", "abc78", "1", "新密码长度不能少于6个字符！" },
				{ "abc789", "", "1", "请输入确认密码！" }, { "abc789", "abc780", "1", "两次密码输入不一致，请重新确认！" },
				{ "abc789", "abc789", "", "请输入验证码！" } };
		for (String[] c : cases) {
			reset(find, c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		click(find, R.id.getnum_btn);
		String code = stub.lastSmsCode(PLAIN);
		// Picks a six-digit code that surely differs from the one sent: 111111 if the sent code is
		// 000000, otherwise 000000.
		reset(find, "abc789", "abc789", code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误，请重新输入！", toast());
		// A wrong code starts no screen and leaves the old password working.
		assertNull(shadowOf(find).getNextStartedActivity());
		assertEquals("李华", text(login(PLAIN, PASSWORD), R.id.tv_name));
	}

	/**
	 * The unbound user passes the login gate, but every tab's cell is refused for the unbound IC
	 * card and starts no screen.
	 */
	@Test
	public void unboundCardGetsTheReasonAndNoScreenOnEveryTab() {
		MainActivity main = login(UNBOUND, PASSWORD);
		assertEquals("王芳", text(main, R.id.tv_name));
		String[] cells = { "事后改单退单", "有纸单证电子化申请", "重要单证电子签收", "综合业务一科" };
		for (int i = 0; i < cells.length; i++) {
			tab(main, i);
			ShadowToast.reset();
			cell(main, cells[i]);
			// The cell name is the assertion message, so a failure names the tab.
			assertEquals(cells[i], "该用户未绑定IC卡，请先绑定IC卡！", toast());
			assertNull(cells[i], shadowOf(main).getNextStartedActivity());
		}
	}

	/**
	 * setXzqhName runs only after tab() and before the tap. A started activity therefore shows the
	 * tab acted on the check its own tap made, not on one made earlier.
	 */
	@Test
	public void eachTabOpensOnTheCheckItMakesNotOnAnEarlierOne() {
		MainActivity main = login(PLAIN, PASSWORD);
		String[] cells = { "事后改单退单", "有纸单证电子化申请", "重要单证电子签收", "综合业务一科" };
		for (int i = 0; i < cells.length; i++) {
			tab(main, i);
			// an earlier check refused; the card is bound now
			User.getInstance(main).setXzqhName("2");
			cell(main, cells[i]);
			assertNotNull(cells[i], shadowOf(main).getNextStartedActivity());
		}
		tab(main, 0);
		User.getInstance(main).setXzqhName("2");
		// Tab 0's iv_dbsx button is held to the same rule.
		click(main, R.id.iv_dbsx);
		assertNotNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * tap leaves the check's reply undelivered; tab() then idles and delivers it on another tab.
	 * Neither a toast nor a started activity may follow. (i + 1) % 4 wraps the last tab back to
	 * tab 0.
	 */
	@Test
	public void aCheckAnsweredAfterTheTabIsLeftIsDropped() {
		MainActivity main = login(UNBOUND, PASSWORD);
		String[] cells = { "事后改单退单", "有纸单证电子化申请", "重要单证电子签收", "综合业务一科" };
		for (int i = 0; i < cells.length; i++) {
			tab(main, i);
			ShadowToast.reset();
			tap(main, cells[i]);
			tab(main, (i + 1) % cells.length);
			assertNull(cells[i], toast());
			assertNull(cells[i], shadowOf(main).getNextStartedActivity());
		}
	}

	/** From the launcher's user icon (logged out) to the login screen's 忘记密码, with the phone typed if given. */
	private FindPassWordActivity findPassword(String phone) {
		// Starts logged out, since startService left no user, so the user icon leads to the login
		// screen.
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.iv_user);
		Activity login = next(main);
		click(login, R.id.tv_forget);
		FindPassWordActivity find = (FindPassWordActivity) next(login);
		// With null, the phone field is left as the screen shows it.
		if (phone != null) {
			type(find, R.id.reg_personal_telephone_value, phone);
		}
		return find;
	}

	/**
	 * Fills both password fields and the code, then taps submit. click idles, so the toast is in
	 * place when this returns.
	 */
	private static void reset(Activity find, String password, String again, String code) {
		type(find, R.id.reg_personal_password_value, password);
		type(find, R.id.reg_personal_surePassword_value, again);
		type(find, R.id.Reg_randomnum_edt, code);
		click(find, R.id.sub_btn);
	}
}
