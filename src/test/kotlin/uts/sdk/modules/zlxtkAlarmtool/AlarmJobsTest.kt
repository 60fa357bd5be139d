/*
 * Tests the alarm plug-in under Robolectric: each test calls ByJs entries with RecordingCallbacks,
 * then checks the recorded Results and the shadows of AlarmManager, NotificationManager, the
 * vibrator and started activities. setUp clears the plug-in's top-level state and installs the
 * Activity, the context, the exact-alarm permission and a playable default alarm sound. fireNext
 * and send stand in for the device: they send a PendingIntent and idle the main looper so the
 * receiver runs before the asserts. Diagnostics are read with readDiag, and the tests check only
 * the part after a comma.
 */
package uts.sdk.modules.zlxtkAlarmtool

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import uts.sdk.modules.RecordingCallback

@RunWith(RobolectricTestRunner::class)
class AlarmJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * JUnit builds a new instance for each test, so each test starts with empty recorders.
     */
    private val success = RecordingCallback()
    private val fail = RecordingCallback()
    private val complete = RecordingCallback()
    private val jsCallback = RecordingCallback()
    /**
     * One hour ahead as a Double, the JS number the plug-in takes; toLong gives the trigger time
     * that AlarmManager stores.
     */
    private val future = System.currentTimeMillis() + 3_600_000.0

    @Before
    fun setUp() {
        // Top-level state outlives the Application of the previous test.
        receiverRegistered = false
        alarmReceiver = null
        alarmJsCallback = null
        currentRingtone = null
        UTSAndroid.uniActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setAppContext(app)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        // Without this media no ringtone can play; playRingtoneFailsWhenNoneCanBeHad resets it to
        // test that case.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, alarmUri), ShadowMediaPlayer.MediaInfo(60_000, 0))
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0)
    }

    private fun simple() = SimpleOptionsJSONObject().also { it.success = success; it.fail = fail; it.complete = complete }

    /**
     * Takes the first argument of the last call and throws if the callback was never called.
     */
    private fun lastResult(callback: RecordingCallback) = callback.calls.last()[0] as Results

    private fun setAlarms(vararg items: AlarmItem) = setAlarmsByJs(AddOptionsJSONObject().also {
        it.params = AlarmAddParams(UTSArray<AlarmItem>().apply { push(*items) })
        it.success = success; it.fail = fail; it.complete = complete
    })

    /**
     * Uses its own recorder so that success keeps only the calls of the job under test; single()
     * requires exactly one answer.
     */
    private fun storedIds(): List<String> {
        val ids = RecordingCallback()
        getRegisteredIdsByJs(IdsOptionsJSONObject().also { it.success = ids; it.fail = fail; it.complete = complete })
        return (ids.calls.single()[0] as IdsResult).ids.toList()
    }

    private fun send(pendingIntent: PendingIntent?) {
        pendingIntent!!.send()
        // Broadcasts to registered receivers are delivered on the main looper, so nothing is
        // handled until it idles.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Every scheduled item has a broadcast and an activity PendingIntent at the same time; the
     * broadcast one carries the fire action.
     */
    private fun fireNext() = send(shadowOf(alarmManager).scheduledAlarms.first { shadowOf(it.operation).isBroadcast }.operation)

    private fun postedNotification(): Notification = shadowOf(notificationManager).allNotifications.single()

    @Test
    fun setAlarmCallbackRegistersReceiverForFireAndDismiss() {
        setAlarmCallbackByJs(jsCallback)
        // Exactly one AlarmFireReceiver must be registered, listening for both fire and dismiss on
        // one filter.
        val filter = shadowOf(app).registeredReceivers.single { it.broadcastReceiver is AlarmFireReceiver }.intentFilter
        assertTrue(filter.hasAction(ACTION_ALARM_FIRE))
        assertTrue(filter.hasAction(ACTION_ALARM_DISMISS))
        assertTrue(readDiag(SP_KEY_RECEIVER_OK).endsWith(",1"))
    }

    @Test
    fun setAlarmIsNotSupportedOnAndroid() {
        setAlarmByJs(SingleAddOptionsJSONObject().also {
            it.params = SingleAlarmParams("a", "t", "c", future)
            it.success = success; it.fail = fail; it.complete = complete
        })
        // Android answers fail with -1 and "not_supported" and never success, yet still calls
        // complete once.
        assertEquals(-1, lastResult(fail).code)
        assertEquals("not_supported", lastResult(fail).data)
        assertEquals(0, success.calls.size)
        assertEquals(1, complete.calls.size)
    }

    @Test
    fun setAlarmsSchedulesFutureItemsAndSkipsPastOnes() {
        // The second item is one second in the past, so it is skipped: "ok:1,skip:1".
        setAlarms(AlarmItem("a", "Wake", "up", future), AlarmItem("old", "Past", null, System.currentTimeMillis() - 1000))
        assertEquals("ok:1,skip:1", lastResult(success).data)
        assertEquals(1, complete.calls.size)
        val alarms = shadowOf(alarmManager).scheduledAlarms
        // There are two entries for the one kept item, both at future's millisecond.
        assertEquals(listOf(future.toLong(), future.toLong()), alarms.map { it.triggerAtTime })
        val fire = shadowOf(alarms.single { shadowOf(it.operation).isBroadcast }.operation).savedIntent
        assertEquals(ACTION_ALARM_FIRE, fire.action)
        assertEquals("a", fire.getStringExtra("alarmId"))
        assertTrue(shadowOf(alarms.single { shadowOf(it.operation).isActivity }.operation).savedIntent.hasExtra("alarmId"))
        assertEquals(listOf("a"), storedIds())
        assertTrue(readDiag(SP_KEY_LAST_REGISTER).endsWith(",ok:1,skip:1"))
    }

    @Test
    fun anIdScheduledTwiceIsStoredOnce() {
        setAlarms(AlarmItem("a", "Wake", "up", future))
        // The same id with a later time still leaves one stored id.
        setAlarms(AlarmItem("a", "Later", "up", future + 60_000))
        assertEquals(listOf("a"), storedIds())
    }

    @Test
    fun withoutExactAlarmPermissionSetAlarmsFailsWithMinusTwo() {
        // With exact alarms refused, nothing is scheduled and no id is stored.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        setAlarms(AlarmItem("a", "Wake", "up", future))
        assertEquals(-2, lastResult(fail).code)
        assertEquals(1, complete.calls.size)
        assertTrue(shadowOf(alarmManager).scheduledAlarms.isEmpty())
        assertEquals(emptyList<String>(), storedIds())
    }

    @Test
    fun firingRingsVibratesNotifiesAndCallsJs() {
        setAlarmCallbackByJs(jsCallback)
        setAlarms(AlarmItem("a", "Wake", "up", future))
        fireNext()
        assertTrue(readDiag(SP_KEY_LAST_FIRE).endsWith(",a"))
        assertTrue(currentRingtone!!.isPlaying)
        assertEquals(1500L, shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)
        assertEquals("Wake", postedNotification().extras.getString(Notification.EXTRA_TITLE))
        // The JS callback gets id, title, content and "fire", exactly once.
        assertEquals(listOf(listOf("a", "Wake", "up", "fire")), jsCallback.calls)
    }

    @Test
    fun swipingTheNotificationStopsTheRingtoneAndCallsJs() {
        setAlarmCallbackByJs(jsCallback)
        setAlarms(AlarmItem("a", "Wake", "up", future))
        fireNext()
        val ringtone = currentRingtone!!
        // The notification's delete intent stands for the user swiping it away.
        send(postedNotification().deleteIntent)
        assertTrue(readDiag(SP_KEY_LAST_DISMISS).endsWith(",a"))
        assertFalse(ringtone.isPlaying)
        assertNull(currentRingtone)
        assertEquals(listOf("a", "Wake", "up", "dismiss"), jsCallback.calls.last())
    }

    @Test
    fun aBroadcastWithoutAlarmIdIsIgnored() {
        setAlarmCallbackByJs(jsCallback)
        // The action is right but there is no alarmId extra, and the broadcast goes only to this
        // package; no callback, notification or LAST_FIRE entry follows, so that entry stays "".
        app.sendBroadcast(Intent(ACTION_ALARM_FIRE).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(jsCallback.calls.isEmpty())
        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())
        assertEquals("", readDiag(SP_KEY_LAST_FIRE))
    }

    @Test
    fun cancelAlarmsRemovesAlarmsNotificationAndStoredId() {
        setAlarms(AlarmItem("a", "Wake", "up", future), AlarmItem("b", "Other", "up", future))
        fireNext()
        cancelAlarmsByJs(CancelOptionsJSONObject().also {
            it.params = AlarmCancelParams(UTSArray<String>().apply { push("a") })
            it.success = success; it.fail = fail; it.complete = complete
        })
        assertEquals("cancel:1", lastResult(success).data)
        assertEquals(listOf("b"), storedIds())
        // Both of b's PendingIntents remain, and no notification is left after cancelling a.
        assertEquals(listOf("b", "b"), shadowOf(alarmManager).scheduledAlarms.map { shadowOf(it.operation).savedIntent.getStringExtra("alarmId") })
        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())
    }

    @Test
    fun cancelAllAlarmsCancelsEveryStoredId() {
        setAlarms(AlarmItem("a", "Wake", "up", future), AlarmItem("b", "Other", "up", future))
        cancelAllAlarmsByJs(simple())
        // Both stored ids are cancelled, giving "cancel:2", with no alarm and no id left.
        assertEquals("cancel:2", lastResult(success).data)
        assertTrue(shadowOf(alarmManager).scheduledAlarms.isEmpty())
        assertEquals(emptyList<String>(), storedIds())
    }

    @Test
    fun requestPermissionAnswersGranted() {
        requestPermissionByJs(simple())
        assertEquals("granted", lastResult(success).data)
        assertEquals(1, complete.calls.size)
    }

    @Test
    fun playAndStopTheDefaultAlarmRingtone() {
        playRingtoneByJs(simple())
        assertEquals("playing", lastResult(success).data)
        val ringtone = currentRingtone!!
        assertTrue(ringtone.isPlaying)
        stopRingtoneByJs(simple())
        assertEquals("stopped", lastResult(success).data)
        assertFalse(ringtone.isPlaying)
        assertNull(currentRingtone)
    }

    @Test
    fun playRingtoneFailsWhenNoneCanBeHad() {
        // Drops the media info that setUp registered, so no ringtone can be had: fail comes with
        // code 0 and currentRingtone stays null.
        ShadowMediaPlayer.resetStaticState()
        playRingtoneByJs(simple())
        assertEquals(0, lastResult(fail).code)
        assertNull(currentRingtone)
    }

    @Test
    fun getDebugInfoAnswersTheDiagnostics() {
        setAlarms(AlarmItem("a", "Wake", "up", future), AlarmItem("b", "Other", "up", future))
        getDebugInfoByJs(simple())
        val json = lastResult(success).data
        // Keys come in the order sdkInt, canExactAlarm, receiverOk, then lastRegister ending
        // ",ok:2,skip:0", empty lastFire and lastDismiss, and registeredIds joined with "|"; json
        // is the failure message.
        assertTrue(json, json.contains("\"sdkInt\":35,\"canExactAlarm\":true,\"receiverOk\":\""))
        assertTrue(json, json.contains(",ok:2,skip:0\",\"lastFire\":\"\",\"lastDismiss\":\"\",\"registeredIds\":\"a|b\"}"))
    }

    @Test
    fun openExactAlarmSettingsOpensThePageForThisPackage() {
        openExactAlarmSettingsByJs(simple())
        assertEquals("opened", lastResult(success).data)
        val intent = shadowOf(app).nextStartedActivity
        // The settings page is addressed to this package with a "package:" URI.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, intent.action)
        assertEquals("package:" + app.packageName, intent.dataString)
    }
}
