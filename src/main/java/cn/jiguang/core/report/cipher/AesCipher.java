package cn.jiguang.core.report.cipher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5 with a key made from the seed the register packet sends (md5 of its decimal text).
 */
public final class AesCipher {
    private static volatile SecretKeySpec key;

    private AesCipher() {
    }

    public static void setSeed(int seed) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(seed).getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, "AES");
        } catch (Exception e) {
            key = null;
        }
    }

    /** Null when no seed was set. */
    public static byte[] encrypt(byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    /** Null when no seed was set. */
    public static byte[] decrypt(byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] run(int mode, byte[] data) throws Exception {
        SecretKeySpec current = key;
        if (current == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, current);
        return cipher.doFinal(data);
    }
}
