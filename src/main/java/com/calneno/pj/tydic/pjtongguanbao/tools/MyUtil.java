/*
 * Holds helpers used by the screens. They build the login token by encrypting the time one minute
 * ahead with DES and encoding it in Base64, check phone numbers, and turn .NET JSON date strings
 * into yyyy-MM-dd. They also validate declaration numbers, showing a toast with the first reason a
 * number fails.
 */
package com.calneno.pj.tydic.pjtongguanbao.tools;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 公用工具：令牌、手机号、日期、报关单号校验
 */
public class MyUtil {

    /**
     * Group 1 is milliseconds since the epoch, possibly negative; group 2 is an optional offset
     * such as +0800.
     */
    private static final Pattern NET_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    /**
     * 当前时间加一分钟，yyyy-MM-dd HH:mm:ss
     */
    public static String GetTImeAdd1min() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 1);
        // Device local time; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    /**
     * DES/CBC/PKCS5Padding 加密（密钥与向量均为 key 的 ASCII），结果 Base64，与 .NET DESCryptoServiceProvider 一致
     */
    public static String EncryptDoNet(String key, byte[] data) throws Exception {
        byte[] keyBytes = key.getBytes("US-ASCII");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DES needs an 8-byte key and CBC needs an 8-byte IV, so key must be exactly eight ASCII
        // characters or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
        return android.util.Base64.encodeToString(cipher.doFinal(data), android.util.Base64.NO_WRAP);
    }

    /**
     * 11 位大陆手机号
     */
    public static boolean isMobileNum(String mobiles) {
        // "13812345678" passes; a number starting with 12, or one that is not 11 digits long,
        // fails; null returns false.
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * "/Date(毫秒+0800)/" 转 yyyy-MM-dd，其他文本原样返回
     */
    public static String changetimetJava(String time) {
        if (time == null) {
            return null;
        }
        try {
            Matcher m = NET_DATE.matcher(time.trim());
            if (!m.matches()) {
                return time;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Without an offset the device's default time zone is used; with one, "/Date(0+0800)/"
            // gives 1970-01-01.
            if (m.group(2) != null) {
                format.setTimeZone(TimeZone.getTimeZone("GMT" + m.group(2)));
            }
            return format.format(new Date(Long.parseLong(m.group(1))));
        } catch (Exception e) {
            return time;
        }
    }

    /**
     * 报关单号校验（事后改单、加工贸易、非结汇）
     */
    public static boolean isTrueBGDH(String bgdh, Context context) {
        return checkBGDH(bgdh, context);
    }

    /**
     * 报关单号校验（外管局）
     */
    public static boolean isTrueBGDHofWGJ(String bgdh, Context context) {
        return checkBGDH(bgdh, context);
    }

    /**
     * 报关单号校验（通关状态查询）
     */
    public static boolean AysTrueBGDHofWGJ(String bgdh, Context context) {
        return checkBGDH(bgdh, context);
    }

    // 非空、18 位、关区 2201/2209/2226/2229/2231、第 9 位为 0 或 1；不符时提示原因
    private static boolean checkBGDH(String bgdh, Context context) {
        String msg = null;
        // "223120171000000001" passes: it has 18 characters, the prefix 2231 and a ninth
        // character, index 8, of 1. Only the length and those positions are checked, not whether
        // the other characters are digits.
        if (bgdh == null || "".equals(bgdh)) {
            msg = "请输入报关单号！";
        } else if (bgdh.length() != 18) {
            msg = "报关单号长度有误！";
        } else if (!"2231".equals(bgdh.substring(0, 4)) && !"2201".equals(bgdh.substring(0, 4))
                && !"2226".equals(bgdh.substring(0, 4)) && !"2209".equals(bgdh.substring(0, 4))
                && !"2229".equals(bgdh.substring(0, 4))) {
            msg = "报关单号输入有误,只接受2231、2201、2209、2226、2229的报关单！";
        } else if (!"0".equals(bgdh.substring(8, 9)) && !"1".equals(bgdh.substring(8, 9))) {
            msg = "报关单号输入有误，第9位必须是0或1！";
        }
        if (msg != null) {
            // Toast.makeText needs a thread with a Looper, so callers run this check on the UI
            // thread.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
