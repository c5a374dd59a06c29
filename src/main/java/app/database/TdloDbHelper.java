/*
 * Creates and upgrades the SQLite database "TDLODB", which holds the TDLO table at schema version
 * 6. onCreate declares the full column set. onUpgrade adds columns to older files in five version
 * steps, from sorted at version 2 through archived at version 6.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TdloDbHelper extends SQLiteOpenHelper {

    public TdloDbHelper(Context context) {
        super(context, "TDLODB", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table TDLO("
                + "_id integer primary key,"
                + "name text,"
                + "count text,"
                + "index_ext text,"
                + "sorted text,"
                + "time_created text DEFAULT '0',"
                + "order_id integer,"
                + "time_modified text DEFAULT '0',"
                + "archived text DEFAULT 'false'"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block covers every old version lacking its column, so an upgrade from 1 runs all
        // five blocks. An upgrade from 4 runs only the time_modified and archived blocks.
        if (oldVersion == 1 & newVersion > 1) {
            db.execSQL("ALTER TABLE TDLO ADD COLUMN sorted text DEFAULT 'false'");
        }
        if ((oldVersion == 1 | oldVersion == 2) & newVersion >= 3) {
            db.execSQL("ALTER TABLE TDLO ADD COLUMN time_created text DEFAULT '0'");
        }
        if (oldVersion >= 1 & oldVersion <= 3 & newVersion >= 4) {
            // The order_id value for rows that already exist starts at 0.
            db.execSQL("ALTER TABLE TDLO ADD COLUMN order_id integer DEFAULT 0");
        }
        if (oldVersion >= 1 & oldVersion <= 4 & newVersion >= 5) {
            db.execSQL("ALTER TABLE TDLO ADD COLUMN time_modified text DEFAULT '0'");
        }
        // The test oldVersion <= 5 together with newVersion >= 6 means that only files below the
        // current version receive the archived column.
        if (oldVersion <= 5 & oldVersion >= 1 & newVersion >= 6) {
            db.execSQL("ALTER TABLE TDLO ADD COLUMN archived text DEFAULT 'false'");
        }
    }
}
