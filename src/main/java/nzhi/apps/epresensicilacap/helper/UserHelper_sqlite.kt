/*
 * Stores the signed-in user in the user_member table of epresensi.db, with every column as TEXT.
 * saveuser clears the table before inserting, so it holds at most one row. getobject reads one
 * column from the first row, and delete empties a whole table. The database is at version 1 and
 * onUpgrade does nothing.
 */
package nzhi.apps.epresensicilacap.helper

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Keeps the signed-in user in a single row of user_member.
 */
class UserHelper_sqlite(context: Context?) : SQLiteOpenHelper(context, "epresensi.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE user_member (nip TEXT, nama TEXT, jabatan TEXT, loggedin_token TEXT, " +
                "foto TEXT, skpd TEXT, lat TEXT, long TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Replaces the stored user with this one.
     */
    fun saveuser(
        nip: String, nama: String, jabatan: String, loggedin_token: String,
        foto: String, skpd: String, lat: String, long: String
    ) {
        val values = ContentValues()
        values.put("nip", nip)
        values.put("nama", nama)
        values.put("jabatan", jabatan)
        values.put("loggedin_token", loggedin_token)
        values.put("foto", foto)
        values.put("skpd", skpd)
        values.put("lat", lat)
        values.put("long", long)
        // Deleting first keeps the table to one row, so getobject's first row is always the latest
        // saved user.
        writableDatabase.run {
            delete("user_member", null, null)
            insert("user_member", null, values)
        }
    }

    /**
     * The column's value in the stored row, or null when no user is stored.
     */
    fun getobject(column: String): String? {
        // The column name is used as given. The cursor is closed by use, and an empty table yields
        // null.
        readableDatabase.query("user_member", arrayOf(column), null, null, null, null, null).use {
            return if (it.moveToFirst()) it.getString(0) else null
        }
    }

    /**
     * Removes every row of the named table. After user_member is cleared, getobject returns null
     * for any column.
     */
    fun delete(table: String) {
        writableDatabase.delete(table, null, null)
    }
}
