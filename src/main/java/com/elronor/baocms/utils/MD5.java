/*
 * Hashes UTF-8 text with MD5 into 32 lowercase hex digits, two per byte, so 0x0a becomes 0a; a
 * null input surfaces as IllegalStateException.
 */
package com.elronor.baocms.utils;

import java.security.MessageDigest;

public class MD5 {

    /** 32位小写MD5 */
    public static String getMD5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
