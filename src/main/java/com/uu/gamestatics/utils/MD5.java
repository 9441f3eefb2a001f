/*
 * Computes the MD5 digest of a string's bytes and returns it as lowercase hex, two characters per
 * byte, giving a 32-character result.
 */
package com.uu.gamestatics.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

public class MD5 {
	private static String ALGORITHM_MD5 = "MD5";

	    public static String getMD5(String source) throws NoSuchAlgorithmException,
	            NullPointerException {
	        Objects.requireNonNull(source, "paramter is  NULL!");
	        MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM_MD5);
	        // getBytes() uses the platform default charset, so non-ASCII input hashes according to
	        // that charset.
	        messageDigest.update(source.getBytes());
	        String hex = "";
	        byte[] digest = messageDigest.digest();
	        int j = digest.length;
	        for (int i = 0; i < j; i++)
	            hex = hex + byteHEX(digest[i]);
	        return hex;
	    }

	    private static String byteHEX(byte value) {
	        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	        // The high nibble comes first. The byte is promoted to int with sign extension, and
	        // masking with 0xF keeps only four bits, so -1 (0xff) gives "ff" and 0x3c gives "3c".
	        char[] pair = {hexDigits[(value >>> 4 & 0xF)],
	                hexDigits[(value & 0xF)]};
	        return new String(pair);
	    }
}
