/*
 * Checks MyUtil's static rules directly in a Robolectric context, with no screen involved. The
 * three declaration-number checks must give the same refusals as toasts and accept the same
 * numbers. The token is checked by decrypting it with the JDK's DES, service dates are checked
 * against their text form, and mobile numbers are checked by length and first two digits.
 */
package com.calneno.pj.tydic.pjtongguanbao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calneno.pj.tydic.pjtongguanbao.tools.MyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The rules of MyUtil: declaration numbers, the token, service dates, phone numbers. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * The three number checks share this shape, so they can be looped over as method references.
	 */
	private interface Check {
		boolean ok(String number, Context context);
	}

	@Test
	public void declarationNumberChecksRefuseWithTheirReason() {
		Context context = RuntimeEnvironment.getApplication();
		Check[] checks = { MyUtil::isTrueBGDH, MyUtil::isTrueBGDHofWGJ, MyUtil::AysTrueBGDHofWGJ };
		String[][] bad = { { "", "请输入报关单号！" }, { "22012026000001000", "报关单号长度有误！" },
				{ "2201202600000100011", "报关单号长度有误！" },
				{ "330120260000010001", "报关单号输入有误,只接受2231、2201、2209、2226、2229的报关单！" },
				{ "220120262000010001", "报关单号输入有误，第9位必须是0或1！" } };
		String[] good = { "220120260000010001", "220920261000010028", "222620261000010032", "222920260000010015",
				"223120261000010038" };
		for (Check check : checks) {
			for (String[] c : bad) {
				assertFalse(c[0], check.ok(c[0], context));
				// Each refusal returns false and shows its reason as the latest toast.
				assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			}
			// The toast count is reset so that the good numbers can be shown to raise none.
			ShadowToast.reset();
			for (String n : good) {
				assertTrue(n, check.ok(n, context));
			}
			assertEquals(0, ShadowToast.shownToastCount());
		}
	}

	@Test
	public void tokenIsDesCbcOfTheTextWithKeyAsIvInBase64() throws Exception {
		byte[] time = "2026-12-07 09:30:00".getBytes(StandardCharsets.UTF_8);
		String token = MyUtil.EncryptDoNet("12345678", time);
		// The same key and text give the same token twice, because the IV is the key itself and
		// does not change per call.
		assertEquals(token, MyUtil.EncryptDoNet("12345678", time));
		assertNotEquals(token, MyUtil.EncryptDoNet("xxxxxxxx", time));
		byte[] key = "12345678".getBytes(StandardCharsets.US_ASCII);
		Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// The key's 8 ASCII bytes serve as both DES key and CBC IV; decrypting the Base64 token
		// with them must give back the original bytes.
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
		assertArrayEquals(time, des.doFinal(Base64.getDecoder().decode(token)));
	}

	@Test
	public void serviceDatesBecomeDaysInChinaTimeAndOtherTextStays() {
		// 2026-10-28 16:30 UTC is already 2026-10-29 in China
		assertEquals("2026-10-29", MyUtil.changetimetJava("/Date(1793205000000+0800)/"));
		// Input not in the exact /Date(millis+0800)/ form comes back unchanged, including empty
		// text, non-digits and a missing closing part.
		for (String other : new String[] { "2026-11-28", "", "未通过", "/Date(abc)/", "/Date(1793205000000" }) {
			assertEquals(other, MyUtil.changetimetJava(other));
		}
		// Null input gives null rather than empty text.
		assertNull(MyUtil.changetimetJava(null));
	}

	@Test
	public void mobileNumbersAreElevenDigitsFrom13To19() {
		for (String ok : new String[] { "13800000001", "19912345678" }) {
			assertTrue(ok, MyUtil.isMobileNum(ok));
		}
		// Refused are empty text, 10 and 12 digits, a first digit of 2, a second digit of 2, and a
		// letter in place of the last digit.
		for (String bad : new String[] { "", "1380000000", "138000000011", "23800000001", "12800000001", "1380000000a" }) {
			assertFalse(bad, MyUtil.isMobileNum(bad));
		}
	}
}
