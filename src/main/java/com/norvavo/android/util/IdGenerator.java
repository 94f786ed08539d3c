/*
 * Builds random 32-character hex IDs by MD5-hashing a random UUID string, and exposes the hex step
 * for any string.
 */
package com.norvavo.android.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public final class IdGenerator {
    public static String generateId() {
        return md5Hex(UUID.randomUUID().toString());
    }

    public static String md5Hex(String input) {
        byte[] bytes;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            bytes = messageDigest.digest(input.getBytes("UTF-8"));
        } catch (Exception e) {
            // Any failure, including a null input reaching getBytes, yields null.
            return null;
        }

        String bInt = new BigInteger(1, bytes).toString(16);
        // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints 31 digits
        // and gets one "0" prepended.
        while (bInt.length() < 32) {
            bInt = "0" + bInt;
        }

        return bInt;
    }
}
