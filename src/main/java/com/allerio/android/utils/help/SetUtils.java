/*
 * Copies a set of strings into a new array of the same size.
 */
package com.allerio.android.utils.help;

import java.util.Set;

public class SetUtils {

    public static String[] convertStringSetToArray(final Set<String> set) {
        return set.toArray(new String[set.size()]);
    }
}
