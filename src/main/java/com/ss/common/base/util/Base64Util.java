/*
 * Converts bytes to standard Base64 text with '=' padding, and converts such text back to bytes.
 * encode packs each group of up to three bytes into a 24-bit value and writes four alphabet
 * characters for it. decode feeds characters through a 6-bit accumulator, using the codes table
 * that the static block builds once.
 */
package com.ss.common.base.util;

public class Base64Util {

    /**
     * Index 64, the '=', is used by encode only as padding. codes leaves '=' at -1, so decode
     * skips it like any other unmapped character.
     */
    private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    private static byte[] codes = new byte[256];

    static {
        // Every byte value starts at -1, meaning not a Base64 digit, before the 64 valid
        // characters get values 0 to 63.
        for (int i = 0; i < 256; i++) codes[i] = -1;
        for (int i = 'A'; i <= 'Z'; i++) codes[i] = (byte) (i - 'A');
        for (int i = 'a'; i <= 'z'; i++) codes[i] = (byte) (26 + i - 'a');
        for (int i = '0'; i <= '9'; i++) codes[i] = (byte) (52 + i - '0');
        codes['+'] = 62;
        codes['/'] = 63;
    }

    public static String encode(byte[] data) {
        return encode(data, data.length);
    }

    public static String encode(byte[] data, int len) {
        // Each started group of three bytes yields four characters: for len 2, (2+2)/3*4 = 4.
        char[] out = new char[((len + 2) / 3) * 4];
        for (int i = 0, index = 0; i < len; i += 3, index += 4) {
            boolean trip = false;
            boolean quad = false;
            int val = (0xFF & data[i]);
            val <<= 8;
            if ((i + 1) < len) {
                val |= (0xFF & data[i + 1]);
                trip = true;
            }
            val <<= 8;
            if ((i + 2) < len) {
                val |= (0xFF & data[i + 2]);
                quad = true;
            }
            // Example: bytes 0x4D,0x61 give val 0x4D6100. quad is false, so slot 3 is '=', and the
            // remaining 6-bit groups 19, 22 and 4 give "TWE=".
            out[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = alphabet[val & 0x3F];
            val >>= 6;
            out[index + 0] = alphabet[val & 0x3F];
        }
        return new String(out);
    }

    public static byte[] decode(String s) {
        // delta counts only characters with a table value, so padding, whitespace and characters
        // above 255 are all left out.
        int delta = s.length();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 255 || codes[s.charAt(i)] < 0) {
                --delta;
            }
        }
        // Four characters carry three bytes. A leftover of 2 or 3 characters adds one or two
        // bytes, and a leftover of 1 adds none.
        int len = (delta / 4) * 3;
        switch (delta % 4) {
            case 3:
                len += 2;
                break;
            case 2:
                len += 1;
                break;
        }

        byte[] out = new byte[len];
        int shift = 0;
        int accum = 0;
        int index = 0;
        for (int ix = 0; ix < s.length(); ix++) {
            int value = (s.charAt(ix) > 255) ? -1 : codes[s.charAt(ix)];
            if (value >= 0) {
                accum <<= 6;
                shift += 6;
                accum |= value;
                // A byte is written whenever at least 8 bits are buffered. shift keeps track of
                // the unused low bits, which carry over to the next character.
                if (shift >= 8) {
                    shift -= 8;
                    out[index++] = (byte) ((accum >> shift) & 0xff);
                }
            }
        }
        // If the written count differs from the precomputed length, an empty array is returned
        // instead of a partly filled one.
        if (index != out.length) {
            return new byte[0];
        }
        return out;
    }
}
