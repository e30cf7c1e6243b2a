/*
 * Decrypts AES-CBC data into a string and decodes Base64 text into bytes with a hand-written
 * decoder; the two methods share no state. The decoder maps each character through DECODE_TABLE,
 * which a static block builds once. It signals any malformed input by returning null.
 */
package com.belrefen.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    private static final String AES_ALGORITHM = "AES";
    private static final String AES_TRANSFORMATION = "AES/CBC/NoPadding";
    private static final int AES_KEY_BITS = 128;

    /**
     * Key and IV bytes come from String.getBytes() in the platform default charset, so their byte
     * lengths must suit AES (16 bytes for the IV). With NoPadding the data must be a whole number
     * of 16-byte blocks. Any failure prints the stack trace and returns null.
     */
    public static final String aesDecrypt(byte[] data, String key, String iv) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), AES_ALGORITHM);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            Cipher c = Cipher.getInstance(AES_TRANSFORMATION);
            c.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            // Plaintext is never longer than the ciphertext, so twice the input length leaves
            // ample room; only the len bytes actually written are turned into text.
            byte[] temp = new byte[data.length * 2];
            int len = c.doFinal(data, 0, data.length, temp);
            return new String(temp, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static final int BASE64_GROUP_SIZE = 4;
    private static char PAD_CHAR = '=';

    /**
     * The index is an ASCII code and the value is its 6-bit Base64 digit, or -1; for example 'A'
     * maps to 0, 'a' to 26, '0' to 52, '+' to 62 and '/' to 63.
     */
    private static byte[] DECODE_TABLE = new byte[128];

    static {
        for (int i = 0; i < 128; i++) {
            DECODE_TABLE[i] = -1;
        }

        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    private static boolean isPadChar(char pc) {
        return pc == PAD_CHAR;
    }

    private static boolean isBase64Char(char c) {
        // The c < 128 test keeps non-ASCII chars from indexing past the table; '=' holds -1, so
        // padding never counts as a digit.
        return (c < 128 && DECODE_TABLE[c] != -1);
    }

    private static boolean isWhitespace(char c) {
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
    }

    /**
     * Moves non-whitespace chars to the front in place and returns their count; entries past that
     * count are left stale and must be ignored.
     */
    private static int stripWhitespace(char[] data) {
        int size = 0;
        if (data != null) {
            int len = data.length;

            for (int i = 0; i < len; i++) {
                if (!isWhitespace(data[i])) {
                    data[size++] = data[i];
                }
            }
        }
        return size;
    }

    /**
     * Returns null for null input, for a stripped length not divisible by 4, and for any bad
     * character or padding. Input of only whitespace gives an empty array. Trace for "TWE=": there
     * is one group, so the loop is skipped. T=19, W=22 and E=4 give ch1 = 19<<2 | 22>>4 = 77 and
     * ch2 = (6<<4) | (4>>2) = 97, the two bytes "Ma".
     */
    public static byte[] base64Decode(String out) {
        byte[] data = null;

        if (out != null) {
            char[] chars = out.toCharArray();
            int len = stripWhitespace(chars);

            if (len % BASE64_GROUP_SIZE == 0) {
                // Count number of groups
                int numberOfGroups = len / BASE64_GROUP_SIZE;

                if (numberOfGroups != 0) {
                    // The array is first sized for full groups; a padded last group replaces it
                    // with a shorter copy.
                    data = new byte[numberOfGroups * 3];
                    int max = numberOfGroups - 1;
                    int cnt = 0;
                    int encodedIndex = 0;
                    // Every group except the last must be full, since '=' fails isBase64Char here.
                    for (int ix = 0; ix < max; ix++) {
                        char sx0 = chars[cnt++];
                        if (!isBase64Char(sx0))
                            return null;
                        char sx1 = chars[cnt++];
                        if (!isBase64Char(sx1))
                            return null;
                        char sx2 = chars[cnt++];
                        if (!isBase64Char(sx2))
                            return null;
                        char sx3 = chars[cnt++];
                        if (!isBase64Char(sx3))
                            return null;

                        byte b1 = DECODE_TABLE[sx0];
                        byte b2 = DECODE_TABLE[sx1];
                        byte b3 = DECODE_TABLE[sx2];
                        byte b4 = DECODE_TABLE[sx3];

                        // Each group packs four 6-bit values into three bytes as 6+2, 4+4 and 2+6
                        // bits; the byte cast drops the bits of b3<<6 that land above the low
                        // eight.
                        byte ch1 = (byte) (b1 << 2 | b2 >> 4);
                        data[encodedIndex++] = ch1;

                        byte ch2 = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                        data[encodedIndex++] = ch2;

                        byte ch3 = (byte) (b3 << 6 | b4);
                        data[encodedIndex++] = ch3;
                    }

                    // The last group decides the output length; its first two chars must always be
                    // digits.
                    char sx0 = chars[cnt++];
                    if (!isBase64Char(sx0)) {
                        return null;
                    }
                    char sx1 = chars[cnt++];
                    if (!isBase64Char(sx1)) {
                        return null;
                    }
                    char sx2 = chars[cnt++];
                    char sx3 = chars[cnt++];

                    byte b1 = DECODE_TABLE[sx0];
                    byte b2 = DECODE_TABLE[sx1];

                    if (isBase64Char(sx2) && isBase64Char(sx3)) {

                        byte b3 = DECODE_TABLE[sx2];
                        byte b4 = DECODE_TABLE[sx3];

                        byte ch1 = (byte) (b1 << 2 | b2 >> 4);
                        data[encodedIndex++] = ch1;

                        byte ch2 = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                        data[encodedIndex++] = ch2;

                        byte ch3 = (byte) (b3 << 6 | b4);
                        data[encodedIndex++] = ch3;
                    } else if (isPadChar(sx2) && isPadChar(sx3)) {
                        // With "==" only one byte is encoded, so the low 4 bits of the second
                        // digit must be zero.
                        if ((b2 & 0xf) != 0) {
                            return null; // error in encrypted form
                        }

                        byte[] tmp = new byte[max * 3 + 1];
                        System.arraycopy(data, 0, tmp, 0, max * 3);
                        byte ch1 = (byte) (b1 << 2 | b2 >> 4);
                        tmp[encodedIndex++] = ch1;
                        data = tmp;
                    } else if (!isPadChar(sx2) && isPadChar(sx3)) {
                        byte b3 = DECODE_TABLE[sx2];
                        // With a single '=' two bytes are encoded, so the low 2 bits of the third
                        // digit must be zero.
                        if ((b3 & 0x3) != 0) {
                            return null; // error in encrypted form
                        }

                        byte[] tmp = new byte[max * 3 + 2];
                        System.arraycopy(data, 0, tmp, 0, max * 3);
                        byte ch1 = (byte) (b1 << 2 | b2 >> 4);
                        tmp[encodedIndex++] = ch1;

                        byte ch2 = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                        tmp[encodedIndex++] = ch2;
                        data = tmp;
                    } else {
                        // Reached for '=' followed by a digit, or for a non-Base64 char in the
                        // last two places.
                        return null; // Error
                    }
                } else {
                    data = new byte[0];
                }
            }
        }

        return data;
    }
}
