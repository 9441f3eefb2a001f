package com.garvetix.util;

/**
 * Lower-case hex of the text's MD5.
 */
public class MD5 {

    public static String digest(String text) {
        try {
            return com.uu.gamestatics.utils.MD5.getMD5(text);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
