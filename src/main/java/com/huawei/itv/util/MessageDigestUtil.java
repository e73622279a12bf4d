/*
 * Turns any string into a fixed-length key that is safe as a file name by hashing it with MD5.
 */
package com.huawei.itv.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signatures used as cache file names.
 */
public class MessageDigestUtil {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits; null for null input.
     */
    public static String stringSignature(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255 so that %02x prints two digits:
                // byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not reached in practice.
            return null;
        }
    }
}
