/*
 * Formats a string with only the first count arguments; a count above the array's length pads with
 * nulls.
 */
package app.util;

import java.util.Arrays;

public final class AppUtils {

    /**
     * String.format(format, *args) over the first count arguments.
     */
    public static String format(Object[] args, int count, String format, String expression) {
        return String.format(format, Arrays.copyOf(args, count));
    }
}
