/*
 * Stores the event SDK's Adjust and attribution values in LocalData's SharedPreferences file. save
 * encrypts through LocalData.encryptTest with LocalData.DATA_KEY and commits synchronously. get
 * reads the stored text and, when asked to decode, reverses it with its own AES/CBC cipher, so it
 * reads back only text encrypted in that scheme. Uid arrays bypass the cipher and are kept as
 * plain JSON arrays under a prefixed key.
 */
package com.aldatia.niceplayevent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.aldatia.authclient_three.LocalData;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

/**
 * The event SDK's values in the account SDK's store: LocalData's file, key and cipher, so that
 * LocalData.getAFInfo reads what saveAndEncryptNPAFInfo writes. A getter with decode false returns
 * the stored text as it is; with decode true, the plain value. Getters return "" and never null.
 */
public class EventLocalData {
    private static final String TAG = "EventLocalData";
    private static final String DATA = LocalData.DATA;
    private static final String ADJ_APP_TOKEN = "npAdjAppToken";
    private static final String ADJ_ID = "npAdjID";
    private static final String ADJ_MODE = "npAdjMode";
    private static final String ATTRIBUTION_INFO = "npAttributionInfo";
    /**
     * Only a prefix: the caller's key is appended, so each key gets its own entry.
     */
    private static final String ATTRIBUTION_UID_ARRAY = "npAttributionUidArray_";

    private static final String characterEncoding = "UTF-8";
    private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
    private static final String aesEncryptionAlgorithm = "AES";

    public static void saveAndEncryptNPAFInfo(Context ctx, String afInfo) {
        save(ctx, LocalData.AF_INFO, afInfo);
    }

    public static void saveAdjapptoken(Context ctx, String appToken) {
        save(ctx, ADJ_APP_TOKEN, appToken);
    }

    public static String getAdjapptoken(Context ctx, boolean decode) {
        return get(ctx, ADJ_APP_TOKEN, decode);
    }

    public static void clearAdjapptoken(Context ctx) {
        // The entry is removed, so a later get returns "".
        ctx.getSharedPreferences(DATA, Context.MODE_PRIVATE).edit().remove(ADJ_APP_TOKEN).commit();
    }

    public static void saveAdjID(Context ctx, String adjustId) {
        save(ctx, ADJ_ID, adjustId);
    }

    public static String getAdjustid(Context ctx, boolean decode) {
        return get(ctx, ADJ_ID, decode);
    }

    public static void clearAdjustid(Context ctx) {
        ctx.getSharedPreferences(DATA, Context.MODE_PRIVATE).edit().remove(ADJ_ID).commit();
    }

    public static void saveAdjMode(Context ctx, String mode) {
        save(ctx, ADJ_MODE, mode);
    }

    public static void saveAttributionInfo(Context ctx, String attributionInfo) {
        save(ctx, ATTRIBUTION_INFO, attributionInfo);
    }

    public static String getAttributionInfo(Context ctx, boolean decode) {
        return get(ctx, ATTRIBUTION_INFO, decode);
    }

    /**
     * Stored as plain JSON text, not encrypted; a null uids array throws NullPointerException in
     * the loop.
     */
    public static void saveAttributionUidArray(Context ctx, String key, String[] uids) {
        JSONArray array = new JSONArray();
        for (String uid : uids)
            array.put(uid);
        ctx.getSharedPreferences(DATA, Context.MODE_PRIVATE).edit().putString(ATTRIBUTION_UID_ARRAY + key, array.toString()).commit();
    }

    /** The saved list, or null when none was saved under key. */
    public static String[] getAttributionUidArray(Context ctx, String key) {
        String stored = ctx.getSharedPreferences(DATA, Context.MODE_PRIVATE).getString(ATTRIBUTION_UID_ARRAY + key, "");
        // An absent entry and a saved empty string both read as "" and give null; a saved empty
        // array is stored as [] and reads back as a zero-length array.
        if (stored.equals(""))
            return null;
        try {
            JSONArray array = new JSONArray(stored);
            String[] uids = new String[array.length()];
            for (int i = 0; i < uids.length; i++)
                uids[i] = array.getString(i);
            return uids;
        } catch (Exception e) {
            Log.d(TAG, "getAttributionUidArray Exception : " + e.toString());
            return null;
        }
    }

    /**
     * Package-private so Saveaccountandpassword stores its values with the same encryption. When
     * encryption throws, nothing is written and any older value under the key stays.
     */
    static void save(Context ctx, String key, String value) {
        try {
            ctx.getSharedPreferences(DATA, Context.MODE_PRIVATE).edit().putString(key, LocalData.encryptTest(value, LocalData.DATA_KEY)).commit();
        } catch (Exception e) {
            Log.d(TAG, "save " + key + " Exception : " + e.toString());
        }
    }

    /**
     * With decode false it returns the Base64 cipher text exactly as stored. An empty entry
     * returns "" without decrypting.
     */
    static String get(Context ctx, String key, boolean decode) {
        SharedPreferences pref = ctx.getSharedPreferences(DATA, Context.MODE_PRIVATE);
        String stored = pref.getString(key, "");
        if (!decode || stored.equals(""))
            return stored;
        try {
            return decrypt(stored);
        } catch (Exception e) {
            Log.d(TAG, "get " + key + " Exception : " + e.toString());
            // A value that fails to decrypt reads as "", just like an absent key.
            return "";
        }
    }

    /**
     * The key is the UTF-8 bytes of DATA_KEY cut or zero-padded to 16, giving AES-128. A 10-byte
     * key string gets 6 zero bytes appended; a 20-byte one loses its last 4.
     */
    private static byte[] getKeyBytes() throws Exception {
        byte[] keyBytes = new byte[16];
        byte[] parameterKeyBytes = LocalData.DATA_KEY.getBytes(characterEncoding);
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }

    private static String decrypt(String encrypted) throws Exception {
        byte[] keyBytes = getKeyBytes();
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        // The same 16 bytes serve as both the key and the IV.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, aesEncryptionAlgorithm), new IvParameterSpec(keyBytes));
        // The stored text is Base64 of the cipher bytes, and the decrypted bytes are read as
        // UTF-8.
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), characterEncoding);
    }
}
