/*
 * Hashes a string with the JDK's MessageDigest and renders the digest as hex text; both checked
 * exceptions become IllegalStateException, since every Java platform must support MD5 and UTF-8.
 */
package com.tencent.android.pad.paranoid.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password's form on the wire and in the settings: the MD5 of its UTF-8 bytes, 32 lower-case
 * hex digits.
 */
public class PasswordEncoder {

    public static String md5(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints "ff";
                // %02x pads 10 to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
