/*
 * Creates and upgrades the SQLite database "AlarmsDB", which holds a single Alarms table at schema
 * version 5. For a fresh install, onCreate builds the whole current schema. For an older file,
 * onUpgrade adds the missing columns one version step at a time. So a new column has to appear in
 * both methods with the same default. Every column except _id is text, so flags and numbers are
 * stored as strings such as 'false' or '0'.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmsDbHelper extends SQLiteOpenHelper {

    public AlarmsDbHelper(Context context) {
        // The framework compares this version, 5, with the version stored in the file and calls
        // onCreate or onUpgrade accordingly. Raising it needs a matching block in onUpgrade.
        super(context, "AlarmsDB", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Alarms("
                + "_id integer primary key,"
                + "commentary text,"
                + "data text,"
                + "info text,"
                + "currentweek text,"
                + "time text,"
                + "firstweek text,"
                + "secondweek text,"
                + "type text,"
                + "maxweeks text,"
                + "thirdweek text,"
                + "fourthweek text,"
                + "uri text,"
                + "vibrate text,"
                + "volume text,"
                + "pi text,"
                + "run text,"
                + "snoozed text DEFAULT 'false',"
                + "time_created text DEFAULT '0',"
                + "time_modified text DEFAULT '0',"
                + "repeat_everyday text DEFAULT 'false',"
                + "gentle_wakeup text DEFAULT 'false',"
                + "archived text DEFAULT 'false'"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block tests the range of old versions that lack its columns, so an upgrade from 1
        // to 5 runs all four blocks in order. From 3, only the version-4 and version-5 blocks run.
        // The non-short-circuit & and | give the same result here because the operands have no
        // side effects.
        if (oldVersion == 1 & newVersion >= 2) {
            db.execSQL("ALTER TABLE Alarms ADD COLUMN snoozed text DEFAULT 'false'");
        }
        // Only files at versions 1 and 2 lack the two timestamp columns. Existing rows get '0' for
        // both.
        if ((oldVersion == 1 | oldVersion == 2) & newVersion >= 3) {
            db.execSQL("ALTER TABLE Alarms ADD COLUMN time_created text DEFAULT '0'");
            db.execSQL("ALTER TABLE Alarms ADD COLUMN time_modified text DEFAULT '0'");
        }
        if (newVersion >= 4 & oldVersion < 4) {
            db.execSQL("ALTER TABLE Alarms ADD COLUMN repeat_everyday text DEFAULT 'false'");
            db.execSQL("ALTER TABLE Alarms ADD COLUMN gentle_wakeup text DEFAULT 'false'");
        }
        // Rows that already exist become not archived through the 'false' default, the same
        // default onCreate declares.
        if (oldVersion < 5 & newVersion >= 5) {
            db.execSQL("ALTER TABLE Alarms ADD COLUMN archived text DEFAULT 'false'");
        }
    }
}
