/*
 * Writes reminder events into the device calendar through the Android calendar content provider,
 * and finds or deletes them again by comparing columns. Every added event goes into one calendar
 * owned by the account named by CALENDARS_ACCOUNT_NAME and CALENDARS_ACCOUNT_TYPE.
 * checkAndAddAccount looks that calendar up with checkAccount, and on a miss creates it with
 * addAccount and looks it up again. addEvent then inserts the event, an alert reminder and an
 * extended property in that order, stopping at the first insert that returns null. deleteEvent and
 * checkCalendarEvent query event rows with no selection and filter them in code.
 */
package uts.sdk.modules.zlxtkCalendartool

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.compareTo
import io.dcloud.uts.numberEquals
import io.dcloud.uts.plus
import io.dcloud.uts.toString
import io.dcloud.uts.console

import java.util.Calendar
import java.util.TimeZone

/**
 * Keeps no fields, so every result comes straight from the content provider at call time.
 */
open class CalendarUtils {

    /**
     * Returns the id of this class's own calendar account, creating it first if it doesn't exist;
     * -1 if both steps fail.
     */
    fun checkAndAddAccount(context: Context): Number {
        // 获取日历账户的Id
        var _calId: Number = checkAccount(context)
        // Any id of 0 or more counts as found, because checkAccount signals "none" with -1.
        if (_calId >= 0) {
            return _calId
        } else {
            // The insert result is only tested for success. The id handed back comes from a fresh
            // checkAccount lookup, so it is still -1 if that lookup finds no matching row.
            val results = addAccount(context)
            if (results >= 0) {
                // 重新返回日历账户的Id
                _calId = checkAccount(context)
                return _calId
            }
        }
        // 返回-1,表示失败
        return -1
    }

    // 检测是否已经存在日历账户，并且返回Id
    fun checkAccount(context: Context): Number {
        // Stays -1 on a null cursor or zero matching rows, which callers test with < 0.
        var _calId: Number = -1
        // 获取日历账户的Id
        val resolver = context.getContentResolver()
        // Account name and type are passed as bound arguments for the two ? placeholders, so they
        // need no quoting in the selection text.
        val calCursor = resolver.query(
            Uri.parse(CALENDER_URL), null,
            CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
            arrayOf(CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE), null
        )
        try {
            if (calCursor == null) {
                // 查询返回空值
                return _calId
            }
            val count = calCursor.getCount()
            // If several calendars match, the first row the cursor yields wins, since no sort
            // order is requested.
            if (count > 0) {
                // 存在则返回
                calCursor.moveToFirst()
                // Only the calendar of this class's own account counts, not others on the device.
                _calId = calCursor.getInt(calCursor.getColumnIndex(CalendarContract.Calendars._ID))
            }
        } finally {
            // The finally also runs on the early return above, where the cursor is null, hence the
            // check before close.
            if (calCursor != null) {
                calCursor.close()
            }
        }
        return _calId
    }

    // 添加一个账户
    fun addAccount(context: Context): Number {
        // 获取默认时区
        val timeZone = TimeZone.getDefault()
        // 构造一个账户
        val value = ContentValues()
        // Builds a visible, syncing calendar with owner access in the device's default time zone,
        // owned by the same account name it is filed under.
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME)
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME)
        value.put(CalendarContract.Calendars.VISIBLE, "1")
        // Color.BLUE is an Int, so this stores its decimal text, for example -16776961 for opaque
        // blue.
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE.toString())
        value.put(
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
            CalendarContract.Calendars.CAL_ACCESS_OWNER
        )
        value.put(CalendarContract.Calendars.SYNC_EVENTS, "1")
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME)
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, "0")
        var calendarUri = Uri.parse(CALENDER_URL)
        // The provider only lets sync adapters create calendars, which is why the URI carries the
        // sync-adapter flag together with the account name and type.
        calendarUri = calendarUri.buildUpon()
            .appendQueryParameter(
                CalendarContract.CALLER_IS_SYNCADAPTER,
                "true"
            )
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
            .build()
        val result = context.getContentResolver().insert(calendarUri, value)
        // parseId reads the numeric last path segment of the returned URI, for example an id of 7
        // from a URI ending in /7. A null result means the insert failed.
        return if (result == null) -1L else ContentUris.parseId(result)
    }

    /**
     * Reports nothing to the caller. Each failure path returns early and leaves any rows already
     * inserted in place.
     */
    fun addEvent(params: AddParams) {
        val title: String = params.title
        val description: String? = params.eventDescription
        // dtstart and dtend become text here and are parsed back with toLong below, so they must
        // print as whole numbers of epoch milliseconds.
        val startTime = params.dtstart + ""
        val endTime = params.dtend + ""
        val reminderTime = params.reminder
        val location = params.location
        // uniActivity must be set, or the !! throws before anything is written.
        val context = UTSAndroid.uniActivity!!.getApplicationContext()
        console.log("addEvent")
        // 获取日历账户的Id
        val calId: Number = checkAndAddAccount(context)
        // Without an owned calendar there is no CALENDAR_ID to attach the event to, so nothing is
        // inserted.
        if (calId < 0) {
            // 获取账户id失败直接返回，添加日历事件失败
            return
        }
        // The Calendar round trip returns the same milliseconds it was given, for example
        // 1700000000000 in gives 1700000000000 out.
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTimeInMillis(startTime.toLong())
        val start: Long = calendar.getTime().getTime()
        calendar.setTimeInMillis(endTime.toLong())
        val end: Long = calendar.getTime().getTime()
        // 添加日历事件
        val event = ContentValues()
        event.put(CalendarContract.Events.TITLE, title)
        event.put(CalendarContract.Events.EVENT_LOCATION, location)
        event.put(CalendarContract.Events.DESCRIPTION, description)
        // 插入账户的id
        event.put(CalendarContract.Events.CALENDAR_ID, calId.toString(10))
        event.put(CalendarContract.Events.DTSTART, start.toString())
        event.put(CalendarContract.Events.DTEND, end.toString())
        // Marks the event as having alarms. The reminder row that backs this is inserted only
        // after the event exists.
        event.put(CalendarContract.Events.HAS_ALARM, "1")
        // Only an explicit true makes the event all-day; null and false both store 0.
        event.put(CalendarContract.Events.ALL_DAY, if (params.isAllDay == true) "1" else "0")
        // 事件时区
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai")
        val resolver = context.getContentResolver()
        // The event id for both the reminder and the extended property is parsed from this
        // returned URI.
        val newEvent = resolver.insert(Uri.parse(CALENDER_EVENT_URL), event) //插入事件
        if (newEvent == null) {
            //添加事件失败直接返回
            return
        }
        val values = ContentValues()
        values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent).toString())
        //提前 reminder 分钟提醒
        values.put(CalendarContract.Reminders.MINUTES, reminderTime.toString(10))
        values.put(
            CalendarContract.Reminders.METHOD,
            CalendarContract.Reminders.METHOD_ALERT
        )
        val newReminder = resolver.insert(Uri.parse(CALENDER_REMINDER_URL), values)
        if (newReminder == null) {
            //添加事件提醒失败直接返回
            return
        }
        // Extended properties are also written as a sync adapter for this account, so the URI
        // repeats the three query parameters used in addAccount.
        val custom_event =
            CalendarContract.ExtendedProperties.CONTENT_URI.buildUpon().appendQueryParameter(
                CalendarContract.CALLER_IS_SYNCADAPTER,
                "true"
            )
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build()
        //为事件标注 need_alarm 扩展属性
        val add_custom = ContentValues()
        add_custom.put(
            CalendarContract.ExtendedProperties.EVENT_ID,
            ContentUris.parseId(newEvent)
        )
        // The property is named after the event title and holds a fixed JSON text. The result of
        // its insert is not checked.
        add_custom.put(CalendarContract.ExtendedProperties.VALUE, "{\"need_alarm\":true}")
        add_custom.put(CalendarContract.ExtendedProperties.NAME, title)
        resolver.insert(custom_event, add_custom)
    }

    /**
     * Removes every returned event row whose title equals the given title exactly, across all rows
     * the unfiltered event query yields.
     */
    fun deleteEvent(title: String) {
        val context = UTSAndroid.uniActivity!!.getApplicationContext()
        val resolver = context.getContentResolver()
        // 首先查询出来所有的事件
        val eventCursor = resolver.query(
            Uri.parse(CALENDER_EVENT_URL), null,
            null, null, null
        )
        if (eventCursor == null) {
            return
        }
        try {
            if (eventCursor.getCount() > 0) {
                // 遍历
                eventCursor.moveToFirst()
                while (!eventCursor.isAfterLast()) {
                    val queryEventTitle: String? = eventCursor.getString(
                        eventCursor
                            .getColumnIndex(
                                CalendarContract.Events.TITLE
                            )
                    )
                    // The isEmpty guard stops an empty title from matching events whose title is
                    // also empty. A null title column never equals the String.
                    if (!TextUtils.isEmpty(title) && title == queryEventTitle) {
                        // 删除事件
                        val id = eventCursor.getLong(eventCursor.getColumnIndex(CalendarContract.Events._ID))
                        // Deleting through the id-appended event URI targets only that one row.
                        val deleteUri = ContentUris.withAppendedId(
                            Uri.parse(CALENDER_EVENT_URL),
                            id
                        )
                        val rows = resolver.delete(deleteUri, null, null)
                        if (rows == -1) {
                            //事件删除失败
                            break
                        }
                    }
                    eventCursor.moveToNext()
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even if a delete throws.
            eventCursor.close()
        }
    }

    // 查找当前日历是否已经添加过
    fun checkCalendarEvent(params: checkParams): String {
        // Returns "1" at the first event row whose title, description, start and end all equal the
        // params, otherwise "0". A null cursor also gives "0".
        val context = UTSAndroid.uniActivity!!.getApplicationContext()
        val resolver = context.getContentResolver()
        // 首先查询出来所有的事件
        val eventCursor = resolver.query(
            Uri.parse(CALENDER_EVENT_URL), null,
            null, null, null
        )
        if (eventCursor == null) {
            return "0"
        } else {
            try {
                if (eventCursor.getCount() > 0) {
                    // 遍历
                    eventCursor.moveToFirst()
                    while (!eventCursor.isAfterLast()) {
                        val queryEventTitle: String? = eventCursor.getString(
                            eventCursor
                                .getColumnIndex(
                                    CalendarContract.Events.TITLE
                                )
                        )
                        val description: String? = eventCursor.getString(
                            eventCursor
                                .getColumnIndex(
                                    CalendarContract.Events.DESCRIPTION
                                )
                        )
                        // DTSTART is read as text, parsed to epoch milliseconds and compared
                        // numerically with numberEquals, so a stored 1700000000000 matches a
                        // dtstart of 1700000000000.
                        val startTime: Number = eventCursor
                            .getString(
                                eventCursor
                                    .getColumnIndex(
                                        CalendarContract.Events.DTSTART
                                    )
                            ).toLong()
                        // A recurring event has no end time, only a duration, so it can't match.
                        val endTime: Number? = eventCursor
                            .getString(
                                eventCursor
                                    .getColumnIndex(
                                        CalendarContract.Events.DTEND
                                    )
                            )?.toLong()

                        // A null eventDescription never matches, even against events stored
                        // without a description. Callers must therefore pass the same description
                        // that addEvent stored.
                        if (params.title == queryEventTitle && params.eventDescription != null && params.eventDescription == description && numberEquals(params.dtstart, startTime) && endTime != null && numberEquals(params.dtend, endTime)) {
                            return "1"
                        }
                        eventCursor.moveToNext()
                    }
                }
            } finally {
                // The finally also closes the cursor when "1" is returned from inside the loop.
                eventCursor.close()
            }
            return "0"
        }
    }
}
