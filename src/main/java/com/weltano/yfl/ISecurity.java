/*
 * Computes lowercase hex MD5 digests of strings; the account helper uses it for passwords.
 */
package com.weltano.yfl;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ISecurity {

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps a negative byte into 0..255 and %02x pads it: byte -1
                // gives "ff" and byte 5 gives "05".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both MD5 and UTF-8 are standard on the platform, so this unchecked wrap is not
            // expected to fire.
            throw new IllegalStateException(e);
        }
    }
}
