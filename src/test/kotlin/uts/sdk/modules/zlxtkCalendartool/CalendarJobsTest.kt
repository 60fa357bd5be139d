/*
 * Tests the calendar plug-in against the stub provider registered for com.android.calendar,
 * reading the provider's tables back through the content resolver. Each test adds, checks or
 * deletes through helpers that fill in defaults and record the answers. insert writes raw rows as
 * another app would, and rows returns every column as a string, with null for SQL NULL. setUp
 * grants both calendar permissions, and one test revokes one of them.
 */
package uts.sdk.modules.zlxtkCalendartool

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.provider.CalendarContract
import com.android.providers.calendar.CalendarProvider
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.RecordingCallback

@RunWith(RobolectricTestRunner::class)
class CalendarJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity
    private val success = RecordingCallback()
    private val fail = RecordingCallback()
    private val complete = RecordingCallback()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.uniActivity = activity
        UTSAndroid.setAppContext(app)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        Robolectric.setupContentProvider(CalendarProvider::class.java, "com.android.calendar")
    }

    /**
     * Times go in as Doubles here but check passes Longs, so a match shows that the plug-in
     * compares values across number types, 1700000000000.0 against 1700000000000.
     */
    private fun add(title: String, description: String? = "desc", start: Number = 1700000000000.0, end: Number = 1700003600000.0, location: String? = "room", allDay: Boolean? = null) =
        calendarAddByJs(AddOptionsJSONObject().also {
            it.params = AddParams(name = "n", title = title, location = location, eventDescription = description, dtstart = start, dtend = end, reminder = 15.0, isAllDay = allDay)
            it.success = success; it.fail = fail; it.complete = complete
        })

    private fun check(title: String, description: String? = "desc", start: Number = 1700000000000L, end: Number = 1700003600000L): Any? {
        // Clears the earlier calls, the add calls among them, so single() sees only this check's
        // answer.
        success.calls.clear()
        calendarCheckByJs(checkOptionsJSONObject().also {
            it.params = checkParams(title = title, eventDescription = description, dtstart = start, dtend = end)
            it.success = success; it.fail = fail; it.complete = complete
        })
        return (success.calls.single()[0] as Results).data
    }

    private fun delete(title: String) = calendarDeleteByJs(DeleteOptionsJSONObject().also {
        it.params = DeleteParams(title = title)
        it.success = success; it.fail = fail; it.complete = complete
    })

    /** A row written straight into a provider table, as another app or account would. */
    private fun insert(table: String, vararg values: Pair<String, String>) {
        app.contentResolver.insert(Uri.parse("content://com.android.calendar/$table"), ContentValues().apply { values.forEach { (k, v) -> put(k, v) } })
    }

    /** Every row of a provider table, each as column name to string value. */
    private fun rows(table: String): List<Map<String, String?>> {
        val cursor = app.contentResolver.query(Uri.parse("content://com.android.calendar/$table"), null, null, null, null)!!
        // generateSequence ends at the first null, which comes when moveToNext runs out; use
        // closes the cursor.
        return cursor.use { c -> generateSequence { if (c.moveToNext()) c.columnNames.associateWith { c.getString(c.getColumnIndex(it)) } else null }.toList() }
    }

    @Test
    fun addWritesEventReminderAndExtendedProperty() {
        add("Meeting")
        assertEquals(1, (success.calls.single()[0] as Results).code)
        assertEquals(1, complete.calls.size)
        val event = rows("events").single()
        assertEquals("Meeting", event[CalendarContract.Events.TITLE])
        assertEquals("desc", event[CalendarContract.Events.DESCRIPTION])
        // The Double start comes back without a fraction, as "1700000000000".
        assertEquals("1700000000000", event[CalendarContract.Events.DTSTART])
        assertEquals("1700003600000", event[CalendarContract.Events.DTEND])
        // The plug-in created the only calendar and filed the event in it.
        assertEquals(rows("calendars").single()["_id"], event[CalendarContract.Events.CALENDAR_ID])
        val reminder = rows("reminders").single()
        assertEquals(event["_id"], reminder[CalendarContract.Reminders.EVENT_ID])
        assertEquals("15", reminder[CalendarContract.Reminders.MINUTES])
        val property = rows("extendedproperties").single()
        assertEquals(event["_id"], property[CalendarContract.ExtendedProperties.EVENT_ID])
        assertEquals("Meeting", property[CalendarContract.ExtendedProperties.NAME])
        // The property is named after the title and holds a need_alarm flag as JSON.
        assertEquals("{\"need_alarm\":true}", property[CalendarContract.ExtendedProperties.VALUE])
    }

    @Test
    fun addStoresMissingTextAsNullAndTheAllDayFlag() {
        add("Holiday", description = null, location = null, allDay = true)
        val event = rows("events").single()
        // A null description and location are stored as SQL NULL, and allDay true as "1".
        assertEquals(null, event[CalendarContract.Events.DESCRIPTION])
        assertEquals(null, event[CalendarContract.Events.EVENT_LOCATION])
        assertEquals("1", event[CalendarContract.Events.ALL_DAY])
    }

    @Test
    fun addCheckDeleteCheckRoundTrip() {
        add("Meeting")
        assertEquals("1", check("Meeting"))
        delete("Meeting")
        // check cleared add's call, so these are the codes of check and delete.
        assertEquals(listOf(1, 1), success.calls.map { (it[0] as Results).code })
        assertEquals(0, rows("events").size)
        assertEquals("0", check("Meeting"))
    }

    @Test
    fun checkAnswersZeroWhenOneFieldDiffers() {
        add("Meeting")
        assertEquals("0", check("Other"))
        assertEquals("0", check("Meeting", description = "other"))
        // A null description does not match the stored "desc".
        assertEquals("0", check("Meeting", description = null))
        // One millisecond off in start or end is enough to fail the match.
        assertEquals("0", check("Meeting", start = 1700000000001L))
        assertEquals("0", check("Meeting", end = 1700003600001L))
    }

    @Test
    fun checkAndDeletePassOverEventsWithoutTitleDescriptionOrEnd() {
        // These are foreign rows: one without title or description, one without description or
        // end; the plug-in passes over them and still finds and deletes only Meeting.
        insert("events", CalendarContract.Events.DTSTART to "1", CalendarContract.Events.DTEND to "2")
        insert("events", CalendarContract.Events.TITLE to "Weekly", CalendarContract.Events.DTSTART to "1")
        add("Meeting")
        assertEquals("1", check("Meeting"))
        delete("Meeting")
        assertEquals(listOf(null, "Weekly"), rows("events").map { it[CalendarContract.Events.TITLE] })
    }

    @Test
    fun deleteLeavesEventsWithOtherTitles() {
        add("Meeting")
        add("Lunch")
        // Both events titled Meeting go in one delete.
        add("Meeting")
        delete("Meeting")
        assertEquals(listOf("Lunch"), rows("events").map { it[CalendarContract.Events.TITLE] })
    }

    @Test
    fun ownAccountIsCreatedOnceAndReusedWhenAnotherCalendarIsListedFirst() {
        // Another account's calendar is listed first; the plug-in adds one calendar of its own
        // account type only once and files both events there, or single would throw.
        insert("calendars", CalendarContract.Calendars.ACCOUNT_NAME to "other@mail.example", CalendarContract.Calendars.ACCOUNT_TYPE to "com.other")
        add("Meeting")
        add("Lunch")
        val calendar = rows("calendars").single { it[CalendarContract.Calendars.ACCOUNT_TYPE] == CALENDARS_ACCOUNT_TYPE }
        assertEquals(CALENDARS_ACCOUNT_NAME, calendar[CalendarContract.Calendars.ACCOUNT_NAME])
        assertEquals(listOf(calendar["_id"], calendar["_id"]), rows("events").map { it[CalendarContract.Events.CALENDAR_ID] })
    }

    @Test
    fun withoutPermissionEachJobRequestsBothAndFails() {
        // Only WRITE is denied and READ stays granted, yet each job asks for both.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR)
        add("Meeting")
        calendarCheckByJs(checkOptionsJSONObject().also {
            it.params = checkParams(title = "Meeting", dtstart = 0, dtend = 0)
            it.success = success; it.fail = fail; it.complete = complete
        })
        delete("Meeting")
        assertEquals(0, success.calls.size)
        assertEquals(listOf(-1, -1, -1), fail.calls.map { (it[0] as Results).code })
        assertEquals(3, complete.calls.size)
        val request = shadowOf(activity).lastRequestedPermission
        // The request uses code 1001 and lists WRITE before READ, and no calendar is created
        // before the job fails.
        assertEquals(1001, request.requestCode)
        assertEquals(listOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR), request.requestedPermissions.toList())
        assertEquals(0, rows("calendars").size)
    }
}
