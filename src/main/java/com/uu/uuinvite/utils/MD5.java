/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, two per
 * byte via byteHEX. The text is encoded with the platform default charset, so non-ASCII input can
 * hash differently where that charset differs.
 */
package com.uu.uuinvite.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

/**
 * 计算字符串的md5压缩
 */
public class MD5 {
    /** MD5加密算法名称 */
    private static String ALGORITHM_MD5 = "MD5";

    /**
     * 功能:获取一个字符串的MD5信息
     * @param text: 需要进行MD5压缩的字符串
     * @return: 返回压缩好的字符串
     * @throws NoSuchAlgorithmException
     * @throws NullPointerException
     */
    public static String getMD5(String text) throws NoSuchAlgorithmException, NullPointerException {
        // A null argument throws before any hashing, carrying this message.
        Objects.requireNonNull(text, "paramter is  NULL!");
        //确认计算方法MD5
        MessageDigest md = MessageDigest.getInstance(ALGORITHM_MD5);
        md.update(text.getBytes());

        //加密后的字符串
        byte[] digest = md.digest();
        String encodeStr = "";
        for (int i = 0; i < digest.length; i++) {
            encodeStr = encodeStr + byteHEX(digest[i]);
        }
        return encodeStr;
    }

    //字节转16进制
    private static String byteHEX(byte ib) {
        char[] digit = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] ob = new char[2];
        // The byte is sign-extended to int before the shift and the mask keeps only the high
        // nibble; for example byte -1 (0xFF) gives digit[15] twice, "ff".
        ob[0] = digit[(ib >>> 4) & 0X0F];
        ob[1] = digit[ib & 0X0F];

        return new String(ob);
    }
}
