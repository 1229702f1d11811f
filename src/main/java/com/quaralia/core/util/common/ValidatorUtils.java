package com.quaralia.core.util.common;

import java.util.regex.Pattern;

/**
 * Format checks for the values a user types: mobile and landline numbers, e-mail, digits.
 */
public class ValidatorUtils {
    /** Mainland mobile number: 11 digits starting with 1 and a digit 3-9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Landline: optional area code (0 and 2-3 digits), 7-8 digits, optional extension. */
    private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    public static boolean isMobile(String value) {
        return value != null && MOBILE.matcher(value).matches();
    }

    public static boolean isPhone(String value) {
        return value != null && PHONE.matcher(value).matches();
    }

    public static boolean isEmail(String value) {
        return value != null && EMAIL.matcher(value).matches();
    }

    public static boolean isNumber(String value) {
        return value != null && NUMBER.matcher(value).matches();
    }
}
