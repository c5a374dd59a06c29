/*
 * Checks that building the app's database object on a Robolectric application leaves each of its
 * four SQLite databases with its expected table, looked up by name in sqlite_master.
 */
package app.sync;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderDatabaseTest {

    private static boolean hasTable(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name=?",
                new String[]{table})) {
            // moveToFirst is true only if the query returned a row, so true means the table
            // exists; the cursor closes on return.
            return c.moveToFirst();
        }
    }

    @Test
    public void opensTheFourTables() {
        ReminderDatabase database = new ReminderDatabase(RuntimeEnvironment.getApplication());
        assertTrue(hasTable(database.getNotesDb(), "Notes"));
        assertTrue(hasTable(database.getAlarmsDb(), "Alarms"));
        assertTrue(hasTable(database.getTdloDb(), "TDLO"));
        assertTrue(hasTable(database.getTdliDb(), "TDLI"));
    }
}
