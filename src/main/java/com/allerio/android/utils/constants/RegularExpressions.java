/*
 * Exposes the platform's e-mail address pattern as a shared constant.
 */
package com.allerio.android.utils.constants;

import android.util.Patterns;

import java.util.regex.Pattern;

public class RegularExpressions {
    public static final Pattern EMAIL_ADDRESS_PATTERN = Patterns.EMAIL_ADDRESS;
}
