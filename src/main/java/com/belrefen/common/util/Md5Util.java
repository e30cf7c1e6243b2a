/*
 * Computes an MD5 digest of a string and returns it as 32 lowercase hex characters, or "" if MD5
 * is unavailable.
 */
package com.belrefen.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要处理
 */

public class Md5Util {
    /**
     * 计算MD5摘要
     *
     * @param text 原始字符串
     * @return 十六进制的摘要字符串
     */
    public static String md5(String text) {
        MessageDigest msgDigest = null;
        String ret = new String();

        try {
            msgDigest = MessageDigest.getInstance("MD5");

            // getBytes() uses the platform default charset, unlike CommonUtil.md5, which encodes
            // as UTF-8.
            msgDigest.update(text.getBytes());

            byte[] bytes = msgDigest.digest();

            StringBuffer hexstr = new StringBuffer("");

            int v;

            for (int i = 0; i < bytes.length; i++) {

                v = bytes[i];
                // Adding 256 maps negative bytes into 0..255, so -1 becomes 255 and is written
                // "ff"; values below 16 get a leading "0", so 5 becomes "05".
                if (v < 0) {
                    v += 256;
                }

                if (v < 16) {
                    hexstr.append("0");
                }

                hexstr.append(Integer.toHexString(v));
            }

            ret = hexstr.toString();


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
