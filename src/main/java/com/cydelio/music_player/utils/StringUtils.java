/*
 * Static text checks that accept null and answer true or false instead of throwing.
 */
package com.cydelio.music_player.utils;

public class StringUtils {

    /**
     * True for null and for text that is only white space.
     */
    public static boolean isEmptyString(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * True for a whole number, with an optional leading minus sign.
     */
    public static boolean isNumber(String value) {
        // matches must fit the whole string, so " 12", "+5" and "1.0" are false. Any count of
        // digits passes, even beyond the range of long.
        return value != null && value.matches("-?\\d+");
    }
}
