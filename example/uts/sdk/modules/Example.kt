/*
 * Drives every ByJs entry of the alarm and calendar plug-ins once in a single Robolectric test,
 * and prints what each callback receives instead of asserting on it. The device is prepared first:
 * the Activity and context go into UTSAndroid, and the calendar permissions, exact alarms,
 * playable alarm media and the stub calendar provider are set up. The alarm calls follow, then
 * shadows fire an alarm and dismiss its notification, then the alarms are cancelled, and last come
 * calendar add, check, delete and check again.
 */
package uts.sdk.modules

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Looper
import com.android.providers.calendar.CalendarProvider
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import uts.sdk.modules.zlxtkAlarmtool.*
import uts.sdk.modules.zlxtkCalendartool.*
import uts.sdk.modules.zlxtkCalendartool.AddOptionsJSONObject as CalendarAddOptions
import uts.sdk.modules.zlxtkCalendartool.Results as CalendarResults

/** The host's side of a JS function: prints what it receives. */
class Printer(private val name: String) : UTSCallback() {
    override fun invoke(vararg args: Any?): Any? {
        println("$name " + args.joinToString(", ") { show(it) })
        return null
    }

    /**
     * Each Results type shows its code, its data or ids, and its msg; anything else, null
     * included, goes through toString, so null prints as "null".
     */
    private fun show(arg: Any?): String = when (arg) {
        is Results -> "code=${arg.code} data=${arg.data} msg=${arg.msg}"
        is CalendarResults -> "code=${arg.code} data=${arg.data} msg=${arg.msg}"
        is IdsResult -> "code=${arg.code} ids=${arg.ids.join(",")} msg=${arg.msg}"
        else -> arg.toString()
    }
}

/** Plays the uni-app host: sets the device up, then calls each ByJs entry as a page's script would. */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Options whose three callbacks print under the entry's name, so the output shows which of
     * success, fail and complete a call reached.
     */
    private fun simple(name: String) = SimpleOptionsJSONObject().also { it.success = Printer("$name success"); it.fail = Printer("$name fail"); it.complete = Printer("$name complete") }
    /**
     * Runs the tasks queued on the main looper, so a broadcast that was sent reaches its receiver
     * before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun run() {
        // The device as a user would have it.
        val app = RuntimeEnvironment.getApplication()
        UTSAndroid.uniActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setAppContext(app)
        // Without these grants each calendar job fails with code -1 and requests the permissions
        // instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // With false here, setAlarmsByJs fails with code -2 and schedules nothing.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Gives the default alarm URI a 60,000 ms track with no preparation delay; without it
        // playRingtoneByJs fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0)
        Robolectric.setupContentProvider(CalendarProvider::class.java, "com.android.calendar")
        // A Double, because the plug-ins take epoch milliseconds as JS numbers; 60,000 is one
        // minute and 86,400,000 one day.
        val now = System.currentTimeMillis().toDouble()

        // The alarm plug-in.
        setAlarmCallbackByJs(Printer("alarm callback"))
        // On Android setAlarmByJs answers fail with code -1 and data "not_supported".
        setAlarmByJs(SingleAddOptionsJSONObject().also { it.params = SingleAlarmParams("single", "Tea", "Brew it", now + 60_000); it.success = Printer("setAlarm success"); it.fail = Printer("setAlarm fail"); it.complete = Printer("setAlarm complete") })
        // "gone" lies a day in the past and is skipped, so success reports "ok:2,skip:1".
        val items = UTSArray<AlarmItem>().apply { push(AlarmItem("wake", "Wake up", "Morning", now + 60_000), AlarmItem("meet", "Meeting", null, now + 120_000), AlarmItem("gone", "Yesterday", "Past", now - 86_400_000)) }
        setAlarmsByJs(AddOptionsJSONObject().also { it.params = AlarmAddParams(items); it.success = Printer("setAlarms success"); it.fail = Printer("setAlarms fail"); it.complete = Printer("setAlarms complete") })
        getRegisteredIdsByJs(IdsOptionsJSONObject().also { it.success = Printer("getRegisteredIds success"); it.fail = Printer("getRegisteredIds fail"); it.complete = Printer("getRegisteredIds complete") })
        getDebugInfoByJs(simple("getDebugInfo"))
        requestPermissionByJs(simple("requestPermission"))
        playRingtoneByJs(simple("playRingtone"))
        stopRingtoneByJs(simple("stopRingtone"))
        openExactAlarmSettingsByJs(simple("openExactAlarmSettings"))
        println("started activity: " + shadowOf(app).nextStartedActivity.let { it.action + " " + it.dataString })

        // The device's part: the next alarm fires, then the user swipes its notification away.
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Each item is scheduled as a broadcast and an activity PendingIntent; sending the first
        // broadcast one delivers the fire action to the receiver that setAlarmCallbackByJs
        // registered.
        shadowOf(alarmManager).scheduledAlarms.first { shadowOf(it.operation).isBroadcast }.operation!!.send()
        idle()
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        println("notification: " + notification.extras.getString("android.title") + " / " + notification.extras.getString("android.text"))
        // Sends the dismiss action, which stops the ringtone and calls the alarm callback with
        // "dismiss".
        notification.deleteIntent.send()
        idle()

        cancelAlarmsByJs(CancelOptionsJSONObject().also { it.params = AlarmCancelParams(UTSArray<String>().apply { push("wake") }); it.success = Printer("cancelAlarms success"); it.fail = Printer("cancelAlarms fail"); it.complete = Printer("cancelAlarms complete") })
        // Cancels every id still stored and reports their count as "cancel:N".
        cancelAllAlarmsByJs(simple("cancelAllAlarms"))

        // The calendar plug-in.
        val start = now + 86_400_000
        calendarAddByJs(CalendarAddOptions().also { it.params = AddParams("work", "Review", "Room 1", "Quarterly review", start, start + 3_600_000, 15); it.success = Printer("calendarAdd success"); it.fail = Printer("calendarAdd fail"); it.complete = Printer("calendarAdd complete") })
        // One lambda serves both checks, so they send the same four fields; a match needs all four
        // equal and answers "1", otherwise "0", as after the delete.
        val check = { label: String -> calendarCheckByJs(checkOptionsJSONObject().also { it.params = checkParams("Review", "Quarterly review", start, start + 3_600_000); it.success = Printer("$label success"); it.fail = Printer("$label fail"); it.complete = Printer("$label complete") }) }
        check("calendarCheck")
        calendarDeleteByJs(DeleteOptionsJSONObject().also { it.params = DeleteParams("Review"); it.success = Printer("calendarDelete success"); it.fail = Printer("calendarDelete fail"); it.complete = Printer("calendarDelete complete") })
        check("calendarCheck again")
    }
}
