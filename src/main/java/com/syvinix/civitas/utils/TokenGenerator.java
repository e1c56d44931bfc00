/*
 * Turns an input string into a 160-character hex token, and can keep one such token per app in
 * shared preferences. generateToken hashes the input with SHA-512. It derives a 4-byte pivot, four
 * locator bytes and a 64-bit seed from XOR lanes and bit picks over the digest, lays them out with
 * the digest in an 80-byte array, and hex-encodes the result. Given a context, getOrCreateToken
 * stores the first input it sees with a null or empty stored value, together with that input's
 * token, and from then on returns the stored token whatever input it gets.
 */
package com.syvinix.civitas.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

public class TokenGenerator {
    /**
     * Preference keys in the same private file used by readPref and writePref: tokenKey holds the
     * token, lastInputKey the input it was made from.
     */
    private static String tokenKey = "t1";
    private static String lastInputKey = "t0";

    /**
     * Hashes the input's bytes in the platform default charset; the 64-byte SHA-512 result is the
     * fixed length that generateToken's layout depends on.
     */
    private static byte[] digestInput(String input) {
        MessageDigest digest = sha512Digest();
        digest.update(input.getBytes());
        return digest.digest();
    }

    /**
     * Packs the XOR of each of the four byte lanes (positions lane, lane+4, ...)
     * into a 32-bit int, lane 0 in the low byte. Returns 0 unless the length
     * is a multiple of 4.
     */
    private static int packXorLanes(byte[] bytes) {
        if (bytes.length % 4 != 0) return 0;
        int pivot = 0;
        for (int lane = 0; lane < 4; lane++) {
            // Each lane value is 0..255, so shifting by 0, 8, 16 or 24 puts it in its own byte
            // with no overlap; lane values 0x12, 0x34, 0x56, 0x78 pack to 0x78563412.
            pivot |= xorLane(bytes, lane, 4) << (8 * lane);
        }
        return pivot;
    }

    /**
     * Collects one bit from each visited byte (start, start+stride, ... within
     * the first 64 bytes) into a long, moving the bit position by shiftDelta
     * (wrapping within 0..7) after each byte.
     */
    private static long buildBitSeed(byte[] bytes, int start, int stride, int bitPattern,
                                     int shiftDelta) {
        long key = 0;
        int shift = bitPattern % 8;
        int bound = Math.min(bytes.length, 64);
        for (int i = start; i < bound; i += stride) {
            // The shift is at most 7, so the byte's sign extension never reaches the bit being
            // read; each new bit enters at the low end and pushes earlier ones up.
            key = (key << 1) | ((bytes[i] >> shift) & 1);
            // Masking with 7 wraps in both directions: with shiftDelta -1 a shift of 0 becomes 7,
            // and with +1 a shift of 7 becomes 0.
            shift = (shift + shiftDelta) & 7;
        }
        return key;
    }

    @SuppressWarnings("unused")
    public static String createToken(String input) {
        return generateToken(input);
    }

    public static String generateToken(String input) {
        byte[] bytes = digestInput(input);
        int pivot = packXorLanes(bytes) ^ 0xA5A55A5A;
        // Each locator XORs a different strided subset of the digest and then a fixed byte mask;
        // stride 5 from index 4 visits 4, 9, ..., 59 (12 bytes), while stride 11 from index 1
        // visits only 6 bytes.
        int loc1 = xorLane(bytes, 4, 5) ^ 0x99;
        int loc2 = xorLane(bytes, 3, 3) ^ 0x66;
        int loc3 = xorLane(bytes, 2, 7) ^ 0x55;
        int loc4 = xorLane(bytes, 1, 11) ^ 0x33;
        // The start bit is the pivot shifted right by loc2's low nibble (0..15) and cut to 0..7.
        // The step is +1 when the pivot bit at position loc4 mod 32 is set, otherwise -1. Because
        // << binds tighter than &, the test reads (1 << n) & pivot.
        long seed = buildBitSeed(bytes, 0, 1, ((pivot >> (loc2 & 0x0F)) & 0x07),
                ((1 << (loc4 & 0x1F) & pivot) != 0) ? 1 : -1);
        // 0-3 pivot, 4-7 locators, 8-71 digest, 72-79 bit seed.
        byte[] token = new byte[80];
        // The pivot is written least significant byte first, the same order packXorLanes used to
        // build it; the seed below uses that order too.
        for (int i = 0; i < 4; ++i) { token[i + 0] = (byte) ((pivot >> (i * 8)) & 0x000000FF); }
        token[4] = (byte) loc1; token[5] = (byte) loc2;
        token[6] = (byte) loc3; token[7] = (byte) loc4;
        for (int i = 0, len = bytes.length; i < len; ++i) { token[i + 8] = bytes[i]; }
        for (int i = 0; i < 8; ++i) {
            token[i + 72] = (byte) ((seed >> (i * 8)) & 0xFF);
        }
        // The 80 bytes encode to 160 lowercase hex characters.
        return toHex(token);
    }

    /**
     * XOR bytes[start], bytes[start+step], ... and fold the result to a byte.
     */
    private static int xorLane(byte[] bytes, int start, int step) {
        int acc = 0;
        // Bytes are sign-extended when XORed into the int, but the final mask keeps only the low 8
        // bits, which equal the XOR of the unsigned bytes.
        for (int i = start, len = bytes.length; i < len; i += step) { acc ^= bytes[i]; }
        return acc & 0xFF;
    }

    @SuppressWarnings("unused")
    public static String getOrCreateToken(String input, Context context) {
        String storedInput = readPref(lastInputKey, context);
        // Same input as stored: the stored token comes back as is, which is null if the token key
        // was never written.
        if (input.equals(storedInput)) {
            return readPref(tokenKey, context);
        }
        // With a null context readPref gives null, so every call lands here and returns a fresh
        // token without storing anything.
        if (storedInput==null || storedInput.equals("")) {
            writePref(lastInputKey, input, context);
            String newToken = generateToken(input);
            writePref(tokenKey, newToken, context);
            return newToken;
        } else {
            // Once an input is stored, a different input gets the old token back, and neither the
            // new input nor a new token is saved.
            String keptToken = readPref(tokenKey, context);
            new IllegalArgumentException("Token NOT re-generaded. " +
                    "New:[" + input + "]" +
                    " Old:[" + storedInput + "]" +
                    " TokenKeeped:[" + keptToken + "]");
            return keptToken;
        }
    }

    private static MessageDigest sha512Digest() {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (Exception e) {
            md = null;
        }
        return md;
    }

    private static String toHex(final byte[] arrayBytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for(int i=0; i<arrayBytes.length;i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 while
            // keeping the zero pad: 0x0A becomes 0x10A, then "10a", then "0a".
            stringBuffer.append(Integer.toString((arrayBytes[i] & 0xFF) + 0x100, 16).substring(1));
        }
        return stringBuffer.toString();
    }

    private static void writePref(String key, String value, Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("w3is2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static String readPref(String key, Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("w3is2", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key,null);
    }

}
