/*
 * Static helpers with no state. The day helpers look up a string resource through the context,
 * then add, replace or search for that label. The rest wrap a cursor read, string joins and a view
 * lookup.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.gd.aiwnext.deal.AlarmsEditor;

/**
 * Small shared helpers: a cursor int reader, a string join and the day-string helpers of
 * AlarmsEditor.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Reads column i of the current row as an int. SQLite converts numbers stored as text, and a
     * NULL gives 0.
     */
    public static int getInt(Cursor cursor, int i) {
        return cursor.getInt(i);
    }

    public static String join(String a, String separator, String b) {
        // A null part becomes the text "null", as with any Java string concatenation.
        return a + separator + b;
    }

    /**
     * Finds the view by id in the whole activity; the anchor only marks where the lookup starts.
     */
    public static View findSiblingView(Activity activity, View anchor, int id) {
        return activity.findViewById(id);
    }

    /**
     * Adds the day label to the editor's day string: week 0 is the simple days, 1 to 4 the weeks.
     */
    public static void selectDay(Context context, int dayStrRes, AlarmsEditor editor, int week) {
        // The label comes from the context's resources, so it is in that context's locale.
        AlarmsEditor.addDayToWeek(editor, context.getString(dayStrRes), week);
    }

    public static String replaceDay(Context context, int dayStrRes, String s, String replacement) {
        // Replaces every occurrence of the label, not just the first.
        return s.replace(context.getString(dayStrRes), replacement);
    }

    public static boolean hasDay(Context context, int dayStrRes, String s) {
        // A plain substring test, so a label that sits inside a longer label also matches.
        return s.contains(context.getString(dayStrRes));
    }

    public static String concat(StringBuilder sb, String a, String b) {
        // Appends to the caller's builder, so its earlier content stays and the builder remains
        // changed after the call.
        return sb.append(a).append(b).toString();
    }

    public static StringBuilder newBuilder(String s) {
        // Gives the same result as StringBuilders.startingWith.
        return new StringBuilder().append(s);
    }

    public static String appendString(String a, String b) {
        return a + b;
    }
}
