/*
 * Stores the signed-in user's fields in the private SharedPreferences file pref_user, and mirrors
 * each one in a public static field. getInstance builds one instance on first use, and its
 * constructor loads every key into the statics. Each setter writes the preference first and then
 * the static. Each getter returns the static, so callers that read User.telNum directly and
 * callers that go through an instance see the same values. Code that reads the statics directly
 * must run after getInstance has been called once, or it sees null.
 */
package com.calneno.pj.tydic.pjtongguanbao.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class User {
    /**
     * Every key below lives in this one preferences file; renaming a key orphans the value already
     * saved under the old name.
     */
    private static final String PREF_NAME = "pref_user";
    private static final String PREF_KEY_TELNUM = "pref_tel";
    private static final String PREF_KEY_PASS = "pref_pass";
    private static final String PREF_KEY_DETAILADDRESS_NUM = "pref_address_num";
    private static final String PREF_KEY_DETAILADDRESS = "pref_address";
    private static final String PREF_IDCODE_NUM = "pref_idcode";
    private static final String PREF_KEY_XZQHNAME = "pref_xzqhname";
    private static final String PREF_KEY_PCSNAME = "pref_pcsname";
    private static final String PREF_KEY_XZQHNAME_NUM = "pref_xzqhname_num";
    private static final String PREF_KEY_PCSNAME_NUM = "pref_pcsname_num";
    private static final String PREF_KEY_DJSNAME = "pref_djsname";
    private static final String PREF_KEY_DJSNAME_NUM = "pref_djsname_num";
    /**
     * Created on the first getInstance call and then kept for the rest of the process.
     */
    private static User user;
    /**
     * These statics start as null. Once the constructor has loaded them, null means the key was
     * never saved. In the fragment, logout stores "" in telNum, so both null and "" count as not
     * logged in there.
     */
    public static String telNum = null;
    public static String pass = null;
    public static String detailAddressNum = null;
    public static String detailAddress = null;
    public static String djsNameNum = null;
    public static String djsName = null;
    public static String xzqhNameNum = null;
    public static String xzqhName = null;
    public static String pcsNameNum = null;
    public static String pcsName=null;
    public static String idCode = null;

    private Context context;


    private User(Context context) {
        // Only the application context is kept, so this long-lived singleton holds no reference to
        // the activity that created it.
        this.context = context.getApplicationContext();

        telNum = load(PREF_KEY_TELNUM);
        pass = load(PREF_KEY_PASS);
        idCode = load(PREF_IDCODE_NUM);

        detailAddressNum = load(PREF_KEY_DETAILADDRESS_NUM);
        detailAddress = load(PREF_KEY_DETAILADDRESS);
        djsName = load(PREF_KEY_DJSNAME);
        xzqhName = load(PREF_KEY_XZQHNAME);
        pcsName = load(PREF_KEY_PCSNAME);
        djsNameNum = load(PREF_KEY_DJSNAME_NUM);
        xzqhNameNum = load(PREF_KEY_XZQHNAME_NUM);
        pcsNameNum = load(PREF_KEY_PCSNAME_NUM);

    }

    public static User getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance, so stored
        // values are read from disk only once per process.
        if (user == null) {
            user = new User(context);
        }
        return user;
    }

    public String getTelNum() {
        return telNum;
    }

    public String getPass() {
        return pass;
    }

    public String getDetailAddressNum() {
        return detailAddressNum;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    /**
     * The argument is the phone number. GqhdFragment passes "" here to log out.
     */
    public void setTelNum(String name) {
        saveInPreference(PREF_KEY_TELNUM, name);
        User.telNum = name;
    }

    public void setPass(String pass) {
        saveInPreference(PREF_KEY_PASS, pass);
        User.pass = pass;
    }

    public void setDetailAddressNum(String detailAddressNum) {
        saveInPreference(PREF_KEY_DETAILADDRESS_NUM, detailAddressNum);
        User.detailAddressNum = detailAddressNum;
    }

    public void setDetailAddress(String detailAddress) {
        saveInPreference(PREF_KEY_DETAILADDRESS, detailAddress);
        User.detailAddress = detailAddress;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        saveInPreference(PREF_IDCODE_NUM, idCode);
        User.idCode = idCode;
    }

    public String getXzqhName() {
        return xzqhName;
    }

    /**
     * GqhdFragment overwrites this field with "1" or "2" from its server permission check, and it
     * opens the feature screens only when the value is "1".
     */
    public void setXzqhName(String xzqhName) {
        saveInPreference(PREF_KEY_XZQHNAME, xzqhName);
        User.xzqhName = xzqhName;
    }

    public String getPcsName() {
        return pcsName;
    }

    public void setPcsName(String pcsName) {
        saveInPreference(PREF_KEY_PCSNAME, pcsName);
        User.pcsName = pcsName;
    }

    public String getXzqhNameNum() {
        return xzqhNameNum;
    }

    public void setXzqhNameNum(String xzqhNameNum) {
        saveInPreference(PREF_KEY_XZQHNAME_NUM, xzqhNameNum);
        User.xzqhNameNum = xzqhNameNum;
    }

    public String getPcsNameNum() {
        return pcsNameNum;
    }

    public void setPcsNameNum(String pcsNameNum) {
        saveInPreference(PREF_KEY_PCSNAME_NUM, pcsNameNum);
        User.pcsNameNum = pcsNameNum;
    }

    public String getDjsNameNum() {
        return djsNameNum;
    }

    /**
     * GqhdFragment shows "(VIP)" after the name when this value is "1".
     */
    public void setDjsNameNum(String djsNameNum) {
        saveInPreference(PREF_KEY_DJSNAME_NUM, djsNameNum);
        User.djsNameNum = djsNameNum;
    }

    public String getDjsName() {
        return djsName;
    }

    public void setDjsName(String djsName) {
        saveInPreference(PREF_KEY_DJSNAME, djsName);
        User.djsName = djsName;
    }

    /**
     * commit writes synchronously, and its boolean result is ignored. Any exception is printed and
     * swallowed, so the calling setter still updates the static field, and memory and disk can
     * then disagree.
     */
    private void saveInPreference(String key, String value) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("User" + " saveInPreference is error", "I wish this would not be appearance");
        }
    }

    private String load(String key) {
        String result = null;

        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The default of null makes an absent key load as null rather than "".
        result = sp.getString(key, null);

        return result;
    }

}
