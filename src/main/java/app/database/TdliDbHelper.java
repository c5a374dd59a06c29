/*
 * Creates and upgrades the SQLite database "TDLIDB", which holds the TDLI table at schema version
 * 3. onCreate declares every column, including the timestamps added at version 2 and the
 * is_subtask and parent_task columns added at version 3. onUpgrade adds those columns to older
 * files.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TdliDbHelper extends SQLiteOpenHelper {

    public TdliDbHelper(Context context) {
        // Any change to this version number must be matched by a new block in onUpgrade.
        super(context, "TDLIDB", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table TDLI("
                + "_id integer primary key,"
                + "note text,"
                + "time text,"
                + "external_index text,"
                + "date text,"
                + "checked text,"
                + "internal_index text,"
                + "has_alarm text,"
                + "pending_id text,"
                + "time_created text DEFAULT '0',"
                + "time_modified text DEFAULT '0',"
                + "is_subtask text DEFAULT 'false',"
                + "parent_task integer DEFAULT 0"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from 1 runs both blocks in order. An upgrade from 2 runs only the second.
        if (oldVersion == 1 & newVersion >= 2) {
            db.execSQL("ALTER TABLE TDLI ADD COLUMN time_created text DEFAULT '0'");
            db.execSQL("ALTER TABLE TDLI ADD COLUMN time_modified text DEFAULT '0'");
        }
        if (oldVersion < 3 & oldVersion >= 1 & newVersion >= 3) {
            // Rows that already exist get 'false' and 0, the same defaults onCreate declares.
            db.execSQL("ALTER TABLE TDLI ADD COLUMN is_subtask text DEFAULT 'false'");
            db.execSQL("ALTER TABLE TDLI ADD COLUMN parent_task integer DEFAULT 0");
        }
    }
}
