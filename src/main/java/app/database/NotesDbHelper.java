/*
 * Creates and upgrades the SQLite database "NotesDB", which holds a single Notes table at schema
 * version 6. onCreate builds every column for a new file. onUpgrade adds columns to an older file,
 * one block per version that introduced them, and each block covers all old versions lacking its
 * columns.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotesDbHelper extends SQLiteOpenHelper {

    public NotesDbHelper(Context context) {
        // Raising this version number requires a matching block in onUpgrade and the same column
        // in onCreate.
        super(context, "NotesDB", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Notes("
                + "_id integer primary key,"
                + "note text,"
                + "date text,"
                + "time text,"
                + "interval text,"
                + "intpicker text,"
                + "pi text,"
                + "run text,"
                + "time_created text DEFAULT '0',"
                + "order_id integer,"
                + "time_modified text DEFAULT '0',"
                + "title text DEFAULT '',"
                + "color integer DEFAULT 0,"
                + "archived text DEFAULT 'false'"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Worked case: an upgrade from 2 skips this block and then adds order_id (version 3),
        // time_modified (4), title and color (5) and archived (6), in that order. The oldVersion
        // >= 1 checks limit the later blocks to old versions 1 and above.
        if (oldVersion == 1 & newVersion > 1) {
            db.execSQL("ALTER TABLE Notes ADD COLUMN time_created text DEFAULT '0'");
        }
        if ((oldVersion == 1 | oldVersion == 2) & newVersion >= 3) {
            db.execSQL("ALTER TABLE Notes ADD COLUMN order_id integer DEFAULT 0");
        }
        if (oldVersion >= 1 & oldVersion < 4 & newVersion >= 4) {
            db.execSQL("ALTER TABLE Notes ADD COLUMN time_modified text DEFAULT '0'");
        }
        if (oldVersion >= 1 & oldVersion < 5 & newVersion >= 5) {
            // Rows that already exist get an empty title and color 0.
            db.execSQL("ALTER TABLE Notes ADD COLUMN title text DEFAULT ''");
            db.execSQL("ALTER TABLE Notes ADD COLUMN color integer DEFAULT 0");
        }
        if (oldVersion < 6 & oldVersion >= 1 & newVersion >= 6) {
            db.execSQL("ALTER TABLE Notes ADD COLUMN archived text DEFAULT 'false'");
        }
    }
}
