/*
 * Validates resident ID numbers by format, by the birth date they embed and, for the 18-character
 * form, by a weighted check character.
 */
package com.alremex.adwarego.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks a Chinese resident ID number: 15 digits (old form), or 17 digits and a check character
 * with a valid birth date.
 */
public class IDCardUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isIDCard(String id) {
        if (id == null) return false;
        id = id.trim().toUpperCase();
        // The 15-digit form stores a six-digit birth date at positions 6 to 11 without the
        // century, so 19 is prepended; it has no check character.
        if (id.matches("\\d{15}")) {
            return isDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[0-9X]") || !isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each of the 17 digits is multiplied by its weight, and the sum mod 11 indexes
        // CHECK_CODES; the result must match the last character, which toUpperCase has already
        // turned to upper-case X.
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as a 30th of February; a date after today
        // fails too.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
