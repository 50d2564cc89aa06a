/*
 * Checks email syntax against one regular expression.
 */
package com.nordalin.asmr.utils;

import java.util.regex.Pattern;

public class VerificationUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String email) {
        // matches() requires the whole string to fit; a null email throws.
        return EMAIL.matcher(email).matches();
    }
}
