/*
 * Opens the SQLite database LINKS_DB at schema version 1 and creates its one links table on first
 * open.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class LinksDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "LINKS_DB", null, 1) {

    override fun onCreate(db: SQLiteDatabase?) {
        // KEY_ID, being an integer primary key, aliases the SQLite rowid.
        db?.execSQL("create table TABLE_LINKS( KEY_ID integer primary key, KEY_LINK text,KEY_PREVIEWED_LINK text,KEY_TITLE text, KEY_DESCRIPTION text,KEY_SHORT_URL text,KEY_IMAGE_PATH text)")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

}
