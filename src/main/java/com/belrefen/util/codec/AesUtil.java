/*
 * Provides AES encryption of strings with a key derived from a password, plus hex conversion
 * helpers. encrypt derives key bytes, encrypts the text and hex-encodes the cipher bytes. decrypt
 * hex-decodes the input, derives the key again and decrypts, so both sides must derive identical
 * key bytes from the same key string.
 */
package com.belrefen.util.codec;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Encrypts the text with a key derived from the given key string.
     *
     * @param key       key string the AES key is derived from
     * @param clearText text to encrypt
     * @return the encrypted data as a hex string
     */
    public static final String encrypt(String key, String clearText) throws Exception {

        //generate secret key
        byte[] keyBytes = generateKey(key.getBytes());
        byte[] plain = clearText.getBytes();

        return bytesToHex(encryptBytes(keyBytes, plain));
    }


    public static final String decrypt(String key, String cipherText) throws Exception {
        byte[] keyBytes = generateKey(key.getBytes("UTF-8"));
        byte[] decryptedData = decryptBytes(keyBytes, hexToBytes(cipherText));
        return new String(decryptedData);
    }


    /**
     * Seeds a SHA1PRNG generator from the Crypto provider with the password bytes before any
     * output is drawn, and gives it to a 128-bit key generator as its randomness, so the key comes
     * from the seeded generator rather than from fresh entropy.
     */
    private static final byte[] generateKey(byte[] password) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(password);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    private static final byte[] encryptBytes(byte[] keyBytes, byte[] plain) throws Exception {
        SecretKey skey2 = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skey2);
        return cipher.doFinal(plain);
    }

    private static final byte[] decryptBytes(byte[] keyBytes, byte[] cipherBytes) throws Exception {
        SecretKey skey2 = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skey2);
        return cipher.doFinal(cipherBytes);
    }


    /**
     * String to hex string
     *
     * @param str string to convert
     * @return return hex string
     */
    public static final String stringToHex(String str) {
        return bytesToHex(str.getBytes());
    }

    /**
     * hex string to string
     */
    public static final String hexToString(String hexString) {
        return new String(hexToBytes(hexString));
    }

    public static final byte[] hexToBytes(String hexString) {
        // Each byte takes two hex digits. With an odd length the last character is ignored, and a
        // pair that is not hex throws NumberFormatException.
        int len = hexString.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int j = 2 * i;
            int a = Integer.valueOf(hexString.substring(j, j + 2), 16);
            // Pair values run from 0 to 255, and the cast wraps the upper half: for example, "FF"
            // parses to 255 and is stored as -1.
            bytes[i] = (byte) a;
        }
        return bytes;
    }

    /**
     * bytes to hex string
     */
    public static final String bytesToHex(byte[] bytes) {
        String hex = "";
        // A null array yields an empty string instead of throwing.
        if (bytes == null) {
            hex = "";
        } else {
            StringBuffer stringbuffer = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                appendHexByte(stringbuffer, bytes[i]);
            }
            hex = stringbuffer.toString();
        }
        return hex;
    }


    private static final void appendHexByte(StringBuffer stringbuffer, byte oneByte) {
        // The mask after the shift drops the sign-extended bits: byte -1 (0xFF) shifts to -1 and
        // masks to 15, giving "FF". Digits are uppercase.
        stringbuffer.append(HEX_DIGITS.charAt(oneByte >> 4 & 0xf)).append(HEX_DIGITS.charAt(oneByte & 0xf));
    }
}
