// Stand-in for the device's calendar provider (authority com.android.calendar), another app on a
// device. Only what CalendarUtils calls: the four tables it touches with the columns it writes and
// reads, query, insert and delete. The host's side registers it for the authority.
package com.android.providers.calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.ExtendedProperties
import android.provider.CalendarContract.Reminders

open class CalendarProvider : ContentProvider() {
    private val tables = mapOf(
        "calendars" to listOf(
            Calendars.NAME, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, Calendars.CALENDAR_DISPLAY_NAME,
            Calendars.VISIBLE, Calendars.CALENDAR_COLOR, Calendars.CALENDAR_ACCESS_LEVEL, Calendars.SYNC_EVENTS,
            Calendars.CALENDAR_TIME_ZONE, Calendars.OWNER_ACCOUNT, Calendars.CAN_ORGANIZER_RESPOND,
        ),
        "events" to listOf(
            Events.CALENDAR_ID, Events.TITLE, Events.EVENT_LOCATION, Events.DESCRIPTION, Events.DTSTART,
            Events.DTEND, Events.ALL_DAY, Events.HAS_ALARM, Events.EVENT_TIMEZONE,
        ),
        "reminders" to listOf(Reminders.EVENT_ID, Reminders.MINUTES, Reminders.METHOD),
        "extendedproperties" to listOf(ExtendedProperties.EVENT_ID, ExtendedProperties.NAME, ExtendedProperties.VALUE),
    )

    private lateinit var helper: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        helper = object : SQLiteOpenHelper(context, "calendar.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                for ((table, columns) in tables) {
                    db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, ${columns.joinToString(", ")})")
                }
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    /** The table a URI names, as content://com.android.calendar/TABLE[/ID]. */
    private fun tableOf(uri: Uri): String {
        val table = uri.pathSegments.firstOrNull()
        require(table != null && table in tables) { "Unknown URI $uri" }
        return table
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        helper.readableDatabase.query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = helper.writableDatabase.insert(tableOf(uri), null, values)
        return if (id < 0) null else ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val table = tableOf(uri)
        val db = helper.writableDatabase
        if (uri.pathSegments.size < 2) return db.delete(table, selection, selectionArgs)
        return db.delete(table, "_id = ?", arrayOf(uri.pathSegments[1]))
    }

    /**
     * Update always throws in this stub, unlike the device's calendar provider, which updates
     * rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("update is not used")

    /**
     * getType answers null here for every URI, while the device's provider answers a MIME type for
     * its tables.
     */
    override fun getType(uri: Uri): String? = null
}
