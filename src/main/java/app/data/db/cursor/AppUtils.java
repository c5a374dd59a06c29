/*
 * Reads an int from a cursor column by parsing the column's string value.
 */
package app.data.db.cursor;

import android.database.Cursor;

public final class AppUtils {
    private AppUtils() {
    }

    /**
     * The to-do tables keep their numbers as text, so the column is read as a string and parsed.
     */
    public static int readInt(Cursor cursor, int columnIndex) {
        // A null, blank or non-numeric value throws NumberFormatException, and so does a decimal
        // such as 3.0.
        return Integer.parseInt(cursor.getString(columnIndex));
    }
}
