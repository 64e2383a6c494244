/*
 * Keeps login, Facebook, language, token, birthday, privacy, date and tool-list values in one
 * private preferences file, and AES-encrypts each value under one fixed key before writing it.
 * Every public saver goes through put, which encrypts the value or, when the value is empty,
 * removes the key. Every getter goes through get, which returns either the raw stored text or the
 * decrypted value, and turns any missing or failed value into "". Clear methods remove groups of
 * keys in a single commit. Callers use the raw form for cheap emptiness checks and the decoded
 * form when they need the value.
 */
package com.aldatia.authclient_three;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's local store: one preferences file "DATA", every value AES encrypted with one key.
 * Getters take a flag: false returns the stored text as is (used to test for empty), true returns
 * the decrypted value. A missing or unreadable value gives "".
 * <p>
 * Billing reads "NPUID" and PayLetter reads "npBindingChannel" from this file; the events part
 * writes the attribution info under AF_INFO with encryptTest(value, DATA_KEY).
 */
public class LocalData {
    private static final String TAG = "NPGameLog";

    public static final String DATA = "DATA";
    /**
     * The key text for every value. getKeyBytes turns it into exactly 16 bytes, so the cipher runs
     * as AES-128.
     */
    public static final String DATA_KEY = "OPENID_KEY_PLACEHOLDER";
    public static final String AF_INFO = "npAFInfo";

    /**
     * UTF-8 is used both for the key bytes and for the plaintext, so encryption and decryption
     * must agree on it.
     */
    private static final String characterEncoding = "UTF-8";
    private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
    private static final String aesEncryptionAlgorithm = "AES";

    private static final String OPENID = "npOpenID";
    private static final String AUTH_POSITION = "npAuthPosition";
    private static final String NPUID = "NPUID";
    private static final String NPGAMEUID = "npGameUid";
    private static final String ACCOUNT = "npAccount";
    private static final String PASSWORD = "npPassword";
    private static final String BINDING_CHANNEL = "npBindingChannel";
    private static final String PLAYGAME_NAME = "npPlayGameName";
    private static final String FB_OPENID = "npFBOpenID";
    private static final String FB_NAME = "npFBName";
    private static final String FB_BINDING = "npFBBinding";
    private static final String LANGUAGE = "npLanguage";
    private static final String LOCAL_TIME = "npLocalTime";
    private static final String LOCAL_TOKEN = "npLocalToken";
    private static final String BIRTH_YEAR = "npBirthYear";
    private static final String BIRTH_MONTH = "npBirthMonth";
    private static final String MEMBER_VERSION = "npMemberVersion";
    private static final String PRIVACY_STATUS = "npPrivacyStatus";
    private static final String NEWS_DATE = "npNewsDate";
    private static final String VIP_DATE = "npVIPDate";
    private static final String TOOLLIST_LOGDATE = "npToollistLogdate";
    private static final String MONKEY_POPUP = "npMonkeyPopup";
    private static final String MAILBOX_ID = "npMailBoxId";
    private static final String TEST_JSON = "npTestJson";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" for a missing key before any decrypting. With decode false, the Base64 ciphertext
     * comes back untouched. With decode true, a decryption error (bad Base64, bad padding, or a
     * value written under another key) is logged with the key name and reported as "". Callers
     * therefore cannot tell a broken value from an absent one.
     */
    private static String get(Context context, String key, boolean decode) {
        String value = getPreferences(context).getString(key, "");
        if (value == null || value.length() == 0)
            return "";
        if (!decode)
            return value;
        try {
            return decrypt(value, DATA_KEY);
        } catch (Exception e) {
            Log.d(TAG, "LocalData decrypt " + key + " : " + e.toString());
            return "";
        }
    }

    /**
     * A null or empty value removes the key instead of storing an encrypted empty string, which
     * keeps get's "" answer consistent. If encryption throws, the error is logged and commit still
     * runs with nothing staged, so the old value stays. commit writes synchronously.
     */
    private static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        try {
            if (value == null || value.length() == 0)
                editor.remove(key);
            else
                editor.putString(key, encryptTest(value, DATA_KEY));
        } catch (Exception e) {
            Log.d(TAG, "LocalData encrypt " + key + " : " + e.toString());
        }
        editor.commit();
    }

    /**
     * All the listed keys are removed in one editor and one commit; keys that were never stored
     * are ignored.
     */
    private static void clear(Context context, String... keys) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        for (String key : keys)
            editor.remove(key);
        editor.commit();
    }

    /**
     * Copies the key's UTF-8 bytes into a 16-byte array. A shorter key is followed by zero bytes
     * (a 10-byte key gets 6 zeros), and a longer one is cut after 16 bytes, so the cipher always
     * gets a 128-bit key.
     */
    private static byte[] getKeyBytes(String key) throws Exception {
        byte[] keyBytes = new byte[16];
        byte[] parameterKeyBytes = key.getBytes(characterEncoding);
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }

    /**
     * AES/CBC/PKCS5 with the key padded or cut to 16 bytes and used as the IV too, then Base64.
     */
    public static String encryptTest(String s, String encryptionKey) throws Exception {
        byte[] keyBytes = getKeyBytes(encryptionKey);
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, aesEncryptionAlgorithm), new IvParameterSpec(keyBytes));
        // PKCS5 padding rounds the ciphertext up to whole 16-byte blocks: a 5-byte value encrypts
        // to 16 bytes and a 16-byte value to 32, before Base64. DEFAULT output may contain line
        // breaks; decrypt decodes with the same flag.
        return Base64.encodeToString(cipher.doFinal(s.getBytes(characterEncoding)), Base64.DEFAULT);
    }

    /**
     * Reverses encryptTest: it Base64-decodes the text, then decrypts with the same 16 derived
     * bytes. A wrong key or damaged text usually fails the padding check and throws, which get
     * turns into "".
     */
    private static String decrypt(String message, String encryptionKey) throws Exception {
        byte[] keyBytes = getKeyBytes(encryptionKey);
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, aesEncryptionAlgorithm), new IvParameterSpec(keyBytes));
        return new String(cipher.doFinal(Base64.decode(message, Base64.DEFAULT)), characterEncoding);
    }

    // ---------------- login ----------------

    public static void saveNPAuthData(Context context, String openID, String authPosition, String NPUID,
                                      String gameUID, String account, String password, String bindingInfo, String playGameName) {
        // Each put commits on its own, so the eight keys are written one after another. An empty
        // argument deletes its key rather than keeping the older value.
        put(context, OPENID, openID);
        put(context, AUTH_POSITION, authPosition);
        put(context, LocalData.NPUID, NPUID);
        put(context, NPGAMEUID, gameUID);
        put(context, ACCOUNT, account);
        put(context, PASSWORD, password);
        put(context, BINDING_CHANNEL, bindingInfo);
        put(context, PLAYGAME_NAME, playGameName);
    }

    public static void clearAuthLocalData(Context context) {
        // Removes the same eight login keys in one commit; Facebook, language and the other groups
        // stay.
        clear(context, OPENID, AUTH_POSITION, NPUID, NPGAMEUID, ACCOUNT, PASSWORD, BINDING_CHANNEL, PLAYGAME_NAME);
    }

    public static boolean isGuestLoginLocalDateExist(Context context) {
        // Guest data counts as present when the decrypted position equals the constant's name (the
        // enum does not override toString) and both the account and the game UID are stored. Those
        // two are only checked in raw form, without decrypting.
        return get(context, AUTH_POSITION, true).equals(NPPlayGameKeys.ALDATIA.toString())
                && get(context, ACCOUNT, false).length() != 0 && get(context, NPGAMEUID, false).length() != 0;
    }

    public static boolean isOpenIDLoginLocalDateExist(Context context) {
        // The same check for the Google login: the position must decrypt to "GOOGLE", and both the
        // open ID and the game UID must be stored.
        return get(context, AUTH_POSITION, true).equals(NPPlayGameKeys.GOOGLE.toString())
                && get(context, OPENID, false).length() != 0 && get(context, NPGAMEUID, false).length() != 0;
    }

    public static String getAuthPosition(Context context, boolean decode) {
        return get(context, AUTH_POSITION, decode);
    }

    public static String getOpenID(Context context, boolean decode) {
        return get(context, OPENID, decode);
    }

    public static String getAccount(Context context, boolean decode) {
        return get(context, ACCOUNT, decode);
    }

    public static String getPassword(Context context, boolean decode) {
        return get(context, PASSWORD, decode);
    }

    public static String getNPUid(Context context, boolean decode) {
        return get(context, NPUID, decode);
    }

    public static String getNPGameUid(Context context, boolean decode) {
        return get(context, NPGAMEUID, decode);
    }

    public static String getBindingChannel(Context context, boolean decode) {
        return get(context, BINDING_CHANNEL, decode);
    }

    // ---------------- Facebook ----------------

    /**
     * isBinding "true" stores the Facebook ID and name and every other non-empty value; "false"
     * drops the Facebook info.
     */
    public static void saveFacebookInfo(Context context, String fbUID, String fbName, String NPUID, String NPGameUID,
                                        String account, String isBinding, String bindingArray) {
        // Any isBinding other than exactly "true", null included, removes the three Facebook keys
        // and leaves the login keys alone.
        if (!"true".equals(isBinding)) {
            clearFacebookInfo(context);
            return;
        }
        put(context, FB_OPENID, fbUID);
        put(context, FB_NAME, fbName);
        put(context, FB_BINDING, isBinding);
        // Login values are only overwritten when they are non-empty, so a reply without them keeps
        // the stored ones. These four arguments must not be null, because their length is read.
        if (NPUID.length() != 0)
            put(context, LocalData.NPUID, NPUID);
        if (NPGameUID.length() != 0)
            put(context, NPGAMEUID, NPGameUID);
        if (account.length() != 0)
            put(context, ACCOUNT, account);
        if (bindingArray.length() != 0)
            put(context, BINDING_CHANNEL, bindingArray);
    }

    public static void clearFacebookInfo(Context context) {
        clear(context, FB_OPENID, FB_NAME, FB_BINDING);
    }

    public static String getFBOpenID(Context context, boolean decode) {
        return get(context, FB_OPENID, decode);
    }

    public static String getFBName(Context context, boolean decode) {
        return get(context, FB_NAME, decode);
    }

    // ---------------- language ----------------

    public static void saveLanguage(Activity activity, int language) {
        // The language number is stored as decimal text: 3 becomes "3" before encryption.
        put(activity, LANGUAGE, String.valueOf(language));
    }

    /**
     * Decoded, an unset language reads as "0" (EN), since callers parse it as a number.
     */
    public static String getNPLanuage(Context context, boolean decode) {
        String language = get(context, LANGUAGE, decode);
        // A raw read still returns "" when nothing is set; the "0" fallback applies only when
        // decoding.
        if (decode && language.length() == 0)
            return "0";
        return language;
    }

    // ---------------- account transfer token ----------------

    public static void saveCurrentTimeAndToken(Context context, String time, String token) {
        // Time and token are written in two separate commits, and an empty token removes just that
        // key.
        put(context, LOCAL_TIME, time);
        put(context, LOCAL_TOKEN, token);
    }

    public static void clearCurrentTimeAndToken(Context context) {
        clear(context, LOCAL_TIME, LOCAL_TOKEN);
    }

    public static String getLocalTime(Context context, boolean decode) {
        return get(context, LOCAL_TIME, decode);
    }

    public static String getLocalToken(Context context, boolean decode) {
        return get(context, LOCAL_TOKEN, decode);
    }

    // ---------------- birthday gift ----------------

    public static void saveBirthYear(Context context, String year) {
        put(context, BIRTH_YEAR, year);
    }

    public static void saveBirthMonth(Context context, String month) {
        put(context, BIRTH_MONTH, month);
    }

    public static String getBirthYear(Context context, boolean decode) {
        return get(context, BIRTH_YEAR, decode);
    }

    public static String getBirthMonth(Context context, boolean decode) {
        return get(context, BIRTH_MONTH, decode);
    }

    public static void clearBirthYear(Context context) {
        clear(context, BIRTH_YEAR);
    }

    public static void clearBirthMonth(Context context) {
        clear(context, BIRTH_MONTH);
    }

    // ---------------- membership and privacy ----------------

    public static void saveNPMemberVersion(Context context, String version) {
        put(context, MEMBER_VERSION, version);
    }

    public static String getMemberVersion(Context context, boolean decode) {
        return get(context, MEMBER_VERSION, decode);
    }

    public static void savePrivacyStatus(Context context, int status) {
        // Stored as decimal text, so readers get back a string such as "1" and must parse it.
        put(context, PRIVACY_STATUS, String.valueOf(status));
    }

    public static String getPrivacyStatus(Context context, boolean decode) {
        return get(context, PRIVACY_STATUS, decode);
    }

    // ---------------- once-a-day dialogs ("yyyy-MM-dd") ----------------

    public static void saveNewsDate(Context context, String date) {
        put(context, NEWS_DATE, date);
    }

    public static String getNewsDate(Context context, boolean decode) {
        return get(context, NEWS_DATE, decode);
    }

    public static void saveVIPDate(Context context, String date) {
        put(context, VIP_DATE, date);
    }

    public static String getVIPDate(Context context, boolean decode) {
        return get(context, VIP_DATE, decode);
    }

    // ---------------- attribution info (written by the events part) ----------------

    public static String getAFInfo(Context context, boolean decode) {
        return get(context, AF_INFO, decode);
    }

    public static void clearAFInfo(Context context) {
        // Removes only the attribution key. Since that value is written elsewhere with encryptTest
        // under DATA_KEY, getAFInfo can decrypt it like the others.
        clear(context, AF_INFO);
    }

    // ---------------- tool list ----------------

    public static void saveToollistLogdate(Context context, String logdate) {
        put(context, TOOLLIST_LOGDATE, logdate);
    }

    public static String getToollistLogdate(Context context, boolean decode) {
        return get(context, TOOLLIST_LOGDATE, decode);
    }

    public static void clearToollistLogdate(Context context) {
        clear(context, TOOLLIST_LOGDATE);
    }

    public static void saveMonkeyPopup(Context context, int state) {
        // Saved as decimal text, like the privacy status.
        put(context, MONKEY_POPUP, String.valueOf(state));
    }

    public static String getMonkeyPopup(Context context, boolean decode) {
        return get(context, MONKEY_POPUP, decode);
    }

    public static void savemailBoxId(Context context, String mailBoxId) {
        put(context, MAILBOX_ID, mailBoxId);
    }

    public static String getMailBoxId(Context context, boolean decode) {
        return get(context, MAILBOX_ID, decode);
    }

    public static void savetestjson(Context context, String json) {
        put(context, TEST_JSON, json);
    }

    /**
     * Logs the names of the stored keys.
     */
    public static Map<String, ?> getSharedPreferencesAllData(Context context) {
        // Returns the raw map, so every value in it is still Base64 ciphertext; only the key names
        // go to the log.
        Map<String, ?> all = getPreferences(context).getAll();
        Log.d(TAG, "LocalData keys = " + all.keySet());
        return all;
    }
}
