/*
 * Schedules local alarms through AlarmManager.setAlarmClock and keeps the set of scheduled alarm
 * IDs in a private SharedPreferences store, so they can be listed and cancelled later. For each
 * alarm ID, requestCodeOf gives one number that is reused as the request code of an activity
 * PendingIntent, as the request code of a broadcast PendingIntent and as the notification ID,
 * which lets the cancel paths rebuild matching intents from the ID alone. A broadcast receiver is
 * registered once per process and hands events to a single JS callback. Ringtone playback,
 * notification display and diagnostics share top-level state. Each public function ends by
 * invoking the complete callback exactly once, and the ByJs functions wrap JSON options into the
 * typed option classes.
 */
package uts.sdk.modules.zlxtkAlarmtool

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.split
import io.dcloud.uts.toString

/**
 * zlxtkAlarmtool - Android(Kotlin) 平台实现
 *
 * AlarmManager.setAlarmClock() + PendingIntent 注册本地闹钟：
 * - AlarmClockInfo 自带 showIntent
 * - 每个 ID 独立 PendingIntent requestCode，互不覆盖
 */

// ========== 内部常量 ==========

internal val SP_NAME = "zlxtk_alarm"
/**
 * The ID list is stored as a single comma-joined string under this key. The diagnostic keys below
 * hold values in the form "<millis>,<extra>" written by writeDiag and returned raw by
 * getDebugInfo.
 */
internal val SP_KEY_IDS = "alarm_ids"
internal val SP_KEY_LAST_FIRE = "last_fire"
internal val SP_KEY_LAST_REGISTER = "last_register"
internal val SP_KEY_LAST_DISMISS = "last_dismiss"
internal val SP_KEY_RECEIVER_OK = "receiver_ok"

/**
 * Both actions are added to the receiver's IntentFilter and used as actions of broadcast
 * PendingIntents. Those intents are restricted to this package with setPackage.
 */
internal val ACTION_ALARM_FIRE = "io.dcloud.uni_modules.zlxtk_alarmtool.ALARM_FIRE"
internal val ACTION_ALARM_DISMISS = "io.dcloud.uni_modules.zlxtk_alarmtool.ALARM_DISMISS"

/**
 * On Android 8+, calling createNotificationChannel again with an existing ID does not reset the
 * channel's importance or sound. Editing the channel settings below therefore has no effect on
 * devices where the channel already exists.
 */
internal val CHANNEL_ID = "zlxtk_alarm_clock"

// ========== 内部全局状态 ==========

internal var alarmJsCallback: ((alarmId: String, title: String, content: String, action: String) -> Unit)? = null
/**
 * The receiver is created lazily and reused. The flag stops a second registration. Both are
 * process-level state, so they start over as null and false after the process restarts.
 */
internal var alarmReceiver: AlarmFireReceiver? = null
internal var receiverRegistered: Boolean = false

// ========== 工具函数 ==========

/** 稳定的 requestCode */
internal fun requestCodeOf(id: String): Int {
    // For example, "a".hashCode() is 97, so the request code is 97. A negative hash such as -3105
    // becomes 3105.
    val hash = id.hashCode()
    val abs = if (hash < 0) -hash else hash
    // The modulo keeps the code below 1,000,000,000. Two IDs that reduce to the same code share
    // the same PendingIntent slots and notification ID.
    return abs % 1000000000
}

/**
 * Returns a new array each time, and it is empty when nothing is stored. Empty segments are
 * dropped, so a stored "a,,b" yields [a, b].
 */
internal fun readIds(): UTSArray<String> {
    // The `!!` throws when no app context is available. Most callers run this inside try blocks,
    // which turn that exception into a fail result.
    val context = UTSAndroid.getAppContext()!!
    val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    val raw = sp.getString(SP_KEY_IDS, "") ?: ""
    val arr = UTSArray<String>()
    if (raw.length > 0) {
        val parts = raw.split(",")
        for (p in parts) {
            if (p.length > 0) {
                arr.push(p)
            }
        }
    }
    return arr
}

internal fun writeIds(ids: UTSArray<String>) {
    val context = UTSAndroid.getAppContext()!!
    val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    // apply() updates the in-memory preferences at once and writes to disk in the background, so a
    // readIds call right afterwards sees the new list.
    sp.edit().putString(SP_KEY_IDS, ids.join(",")).apply()
}

/**
 * Records the current millisecond time plus an extra string. Every error is swallowed, so
 * diagnostics never interrupt the caller.
 */
internal fun writeDiag(key: String, extra: String) {
    try {
        val context = UTSAndroid.getAppContext()!!
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        sp.edit().putString(key, System.currentTimeMillis().toString() + "," + extra).apply()
    } catch (e: Throwable) {
        // 忽略
    }
}

/**
 * Returns "" when the key is absent or reading fails, so getDebugInfo shows empty strings for
 * events that never happened.
 */
internal fun readDiag(key: String): String {
    return try {
        val context = UTSAndroid.getAppContext()!!
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        sp.getString(key, "") ?: ""
    } catch (e: Throwable) {
        ""
    }
}

/** PendingIntent：拉起 App 的启动页 */
internal fun buildPendingIntent(id: String, title: String, content: String): PendingIntent {
    val context = UTSAndroid.getAppContext()!!
    val pkgName = context.getPackageName()
    val intent: Intent
    // Prefers the app's launcher intent. If the app has none, it falls back to an Intent that only
    // names the package.
    val launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName)
    if (launchIntent != null) {
        intent = launchIntent
    } else {
        intent = Intent()
        intent.setPackage(pkgName)
    }
    // PendingIntent matching ignores extras. FLAG_UPDATE_CURRENT therefore replaces these extras
    // on any existing intent with the same request code, and the cancel functions can rebuild it
    // with empty title and content.
    intent.putExtra("alarmId", id)
    intent.putExtra("alarmTitle", title)
    intent.putExtra("alarmContent", content)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

    // Android 12+ requires an explicit mutability flag on every PendingIntent. FLAG_IMMUTABLE
    // satisfies that requirement.
    return PendingIntent.getActivity(
        context,
        requestCodeOf(id),
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )
}

/** PendingIntent：广播 */
internal fun buildBroadcastPendingIntent(id: String, title: String, content: String, action: String): PendingIntent {
    val context = UTSAndroid.getAppContext()!!
    // The action string tells the receiver whether the event is a fire or a dismiss. The broadcast
    // PendingIntent and the activity PendingIntent for the same ID share a request code but are
    // different kinds, so they do not replace each other.
    val intent = Intent(action)
    intent.setPackage(context.getPackageName())
    intent.putExtra("alarmId", id)
    intent.putExtra("alarmTitle", title)
    intent.putExtra("alarmContent", content)
    return PendingIntent.getBroadcast(
        context,
        requestCodeOf(id),
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
    )
}

/**
 * Holds the ringtone that is playing. It is shared by playRingtoneInternal and
 * stopRingtoneInternal, so at most one tracked ringtone plays at a time.
 */
internal var currentRingtone: Ringtone? = null

/** 停止当前系统铃声播放 */
internal fun stopRingtoneInternal() {
    // Works on a local copy and clears the field even when stop() throws, so a failed stop does
    // not leave a stale reference.
    val r = currentRingtone
    if (r != null) {
        try {
            r.stop()
        } catch (e: Throwable) {
            // 忽略
        }
        currentRingtone = null
    }
}

/**
 * 播放系统默认闹钟铃声。
 *
 * 关键点：
 * - 使用 Ringtone 而不是自创合成音
 * - 通过 AudioAttributes.USAGE_ALARM 把音频走"闹钟通道"
 * - Android 9+ 设置循环播放，直到显式 stop 才停止
 */
internal fun playRingtoneInternal(context: Context): Boolean {
    try {
        // 停掉上一个（防重入）
        stopRingtoneInternal()

        // 系统默认闹钟铃声，获取不到直接返回失败
        val uri: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        // If the default alarm URI is null or the ringtone cannot be created, the function returns
        // false without touching currentRingtone.
        val ringtone = RingtoneManager.getRingtone(context, uri) ?: return false

        // 用闹钟用途的 AudioAttributes
        ringtone.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(),
        )

        // setLooping exists only from API 28, so on older versions no looping is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9+ 支持 setLooping 让铃声循环播放
            ringtone.setLooping(true)
        }

        // The ringtone is stored only after play() returns. A throw before that point leaves
        // nothing to stop.
        ringtone.play()
        currentRingtone = ringtone
        return true
    } catch (e: Throwable) {
        // Any exception is reported as false. playRingtone maps false to a fail result with code
        // 0.
        return false
    }
}

/** 震动一次，约 1.5 秒 */
internal fun vibrateInternal(context: Context) {
    // Skips devices that report no vibrator. Any failure from the service lookup or the vibrate
    // call is ignored.
    try {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Requests a single 1500 ms vibration. API 26+ uses VibrationEffect, and older
                // versions use the deprecated millisecond overload.
                vibrator.vibrate(VibrationEffect.createOneShot(1500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(1500)
            }
        }
    } catch (e: Throwable) {
        // 部分模拟器/设备可能没有震动马达，忽略
    }
}

// ========== 内部辅助：创建通知 ==========

/**
 * 显示一条闹钟通知：
 * - 锁屏可见
 * - 通知通道不带声音和震动
 * - 用户右滑：发送 ACTION_ALARM_DISMISS 广播
 * - 用户点击整条通知：拉起 App
 */
internal fun showAlarmNotification(
    context: Context,
    alarmId: String,
    title: String,
    content: String,
) {
    try {
        // All failures below, including channel creation, are logged and swallowed, so a caller
        // never sees an exception from this function.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // 创建通道：高重要性，不带声音/震动
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "闹钟提醒",
                NotificationManager.IMPORTANCE_HIGH,
            )
            channel.setDescription("时间提醒到点响铃")
            // 通道级不开 sound/vibrate
            channel.enableVibration(false)
            // The channel has no sound or vibration, so the notification itself is silent. Sound
            // comes separately from the ringtone functions in this file.
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)
        }

        // 用户点击整条通知 → 拉起 App
        val pendingIntent = buildPendingIntent(alarmId, title, content)
        // 用户右滑清除 → 走本地广播
        val deleteIntent = buildBroadcastPendingIntent(alarmId, title, content, ACTION_ALARM_DISMISS)

        // Android 8+ builders are bound to the channel. Older builders have no channel and need
        // PRIORITY_HIGH to rank the notification as urgent.
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            builder = Notification.Builder(context)
            builder.setPriority(Notification.PRIORITY_HIGH)
        }
        // Empty strings fall back to fixed Chinese defaults for the title and the text.
        val safeTitle = if (title.length > 0) title else "时间提醒"
        val safeContent = if (content.length > 0) content else "您有一个提醒时间到了"
        builder.setContentTitle(safeTitle)
        builder.setContentText(safeContent)
        builder.setSmallIcon(context.applicationInfo.icon)
        // Tapping the notification and the full-screen intent both use the same activity
        // PendingIntent. Swiping the notification away sends the ACTION_ALARM_DISMISS broadcast.
        builder.setContentIntent(pendingIntent)
        builder.setDeleteIntent(deleteIntent)
        builder.setAutoCancel(true)
        builder.setCategory(Notification.CATEGORY_ALARM)
        builder.setVisibility(Notification.VISIBILITY_PUBLIC)
        // 全屏意图同样拉起 App
        builder.setFullScreenIntent(pendingIntent, true)

        // The notification ID equals requestCodeOf(alarmId). Showing the same alarm again replaces
        // its earlier notification, and the cancel functions remove it with nm.cancel on the same
        // number.
        notificationManager.notify(requestCodeOf(alarmId), builder.build())
    } catch (e: Throwable) {
        console.log("[alarm] 发送闹钟通知失败", e)
    }
}

/**
 * 调用通过 setAlarmCallback 注册的 JS 回调，回调内异常忽略。
 */
internal fun notifyJs(alarmId: String, title: String, content: String, action: String) {
    // Does nothing when no callback has been set. Exceptions thrown by the callback are swallowed.
    val cb = alarmJsCallback ?: return
    try {
        cb.invoke(alarmId, title, content, action)
    } catch (e: Throwable) {
        // 忽略
    }
}

// ========== 注册广播接收器 ==========

internal fun ensureReceiverRegistered() {
    // Makes repeated calls harmless. The flag is set only after a successful registration, so a
    // failed attempt is retried on the next call.
    if (receiverRegistered) return
    try {
        val context = UTSAndroid.getAppContext()!!
        if (alarmReceiver == null) {
            alarmReceiver = AlarmFireReceiver()
        }
        val filter = IntentFilter()
        filter.addAction(ACTION_ALARM_FIRE)
        filter.addAction(ACTION_ALARM_DISMISS)
        // On Android 13+ the RECEIVER_NOT_EXPORTED flag prevents other apps from sending
        // broadcasts to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            context.registerReceiver(alarmReceiver, filter)
        }
        // After this point, receiver_ok stores "<millis>,1" on success; the catch block stores
        // "<millis>,0" on failure.
        receiverRegistered = true
        writeDiag(SP_KEY_RECEIVER_OK, "1")
    } catch (e: Throwable) {
        writeDiag(SP_KEY_RECEIVER_OK, "0")
        console.log("[alarm] 注册广播接收器失败", e)
    }
}

/**
 * Replaces any earlier callback, because only one JS listener is kept at a time.
 */
fun setAlarmCallback(cb: (alarmId: String, title: String, content: String, action: String) -> Unit): Unit {
    alarmJsCallback = cb
    // 监听回调时确保广播接收器已注册
    ensureReceiverRegistered()
}

// ========== 公开 API：调度本地闹钟 ==========

fun setAlarm(opts: SingleAddOptions): Unit {
    // Android 侧只支持批量接口，setAlarm 为 iOS 专用
    val res = Results(code = -1, data = "not_supported", msg = "Android 请使用批量接口 setAlarms，setAlarm 为 iOS 专用")
    // Always fails with code -1. complete is invoked right after fail.
    opts.fail.invoke(res)
    opts.complete.invoke()
}

/**
 * 批量注册：已过去的时间跳过，其余逐条注册。
 */
fun setAlarms(opts: AddOptions): Unit {
    // Order of steps: check the exact-alarm permission, register the receiver, schedule each
    // future item, save the merged ID list, record the result in diagnostics, then call success.
    // complete runs once at the end.
    try {
        val context = UTSAndroid.getAppContext()!!
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val now = System.currentTimeMillis()
        val params = opts.params
        var count = 0
        var skipped = 0
        // The stored IDs are loaded before the loop so new IDs can be merged in without
        // duplicates.
        val existing = readIds()

        // Android 12+ 需要 SCHEDULE_EXACT_ALARM 权限，未授权时直接返回失败并提示用户去系统设置里开启。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // When the permission is missing, the function returns early with code -2. Because the
            // shared complete call at the end is skipped, complete is invoked here before
            // returning.
            if (!alarmManager.canScheduleExactAlarms()) {
                val res = Results(
                    code = -2,
                    data = "no_exact_alarm_permission",
                    msg = "未开启「闹钟和提醒」权限，提醒无法准时响铃",
                )
                opts.fail.invoke(res)
                opts.complete.invoke()
                return
            }
        }

        // 注册时确保广播接收器已就绪
        ensureReceiverRegistered()

        // Null items are skipped without being counted as registered or skipped.
        for (item in params.items) {
            if (item == null) continue
            // With now = 1000, trigger times 900, 1000 and 1500 give skipped = 2 and count = 1,
            // because an equal time counts as already past.
            if (item.triggerTime <= now) {
                // 已经过去的时间直接跳过
                skipped++
                continue
            }
            val title = item.title
            // A null content becomes "". The title is passed through as it is.
            val content = item.content ?: ""
            val showPI = buildPendingIntent(item.id, title, content)
            // Two alarms are then set for the same time: one fires this broadcast, and the other
            // launches the activity PendingIntent directly.
            val firePI = buildBroadcastPendingIntent(item.id, title, content, ACTION_ALARM_FIRE)

            // setAlarmClock：showPI 是用户点击系统闹钟信息时打开的页面
            val info = AlarmManager.AlarmClockInfo(item.triggerTime.toLong(), showPI)
            // 到点时广播给我们
            alarmManager.setAlarmClock(info, firePI)

            // 再以 showPI 作为到点动作注册一次，到点直接拉起 App
            alarmManager.setAlarmClock(info, showPI)

            // Re-registering an existing ID updates its PendingIntents but adds no duplicate to
            // the stored list.
            if (existing.indexOf(item.id) < 0) {
                existing.push(item.id)
            }
            count++
        }
        // The list is written once after the loop, and it holds both the earlier IDs and the new
        // ones.
        writeIds(existing)
        // For example, two registered and one skipped produce "ok:2,skip:1". The same text is
        // returned as data.
        writeDiag(SP_KEY_LAST_REGISTER, "ok:" + count.toString(10) + ",skip:" + skipped.toString(10))
        val res = Results(
            code = 1,
            data = "ok:" + count.toString(10) + ",skip:" + skipped.toString(10),
            msg = "注册成功" + count.toString(10) + "条，跳过" + skipped.toString(10) + "条",
        )
        opts.success.invoke(res)
    } catch (e: Throwable) {
        // Code 0 means an unexpected exception. The message includes the exception text.
        val res = Results(code = 0, data = "", msg = "注册失败：" + e)
        opts.fail.invoke(res)
    }
    opts.complete.invoke()
}

// ========== 公开 API：取消 ==========

fun cancelAlarms(opts: CancelOptions): Unit {
    try {
        val context = UTSAndroid.getAppContext()!!
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val ids = opts.params.ids
        val existing = readIds()
        // For each ID, both PendingIntents are rebuilt with empty extras. Matching ignores extras,
        // so the alarms registered by setAlarms are cancelled.
        for (id in ids) {
            // 取消以 showIntent 和广播意图注册的闹钟
            alarmManager.cancel(buildPendingIntent(id, "", ""))
            alarmManager.cancel(buildBroadcastPendingIntent(id, "", "", ACTION_ALARM_FIRE))
            // 同步清掉状态栏通知，免得闹钟已取消但通知还在
            nm.cancel(requestCodeOf(id))
            // IDs missing from the stored list still have their alarms and notification cancelled.
            // Only the list update is skipped.
            val idx = existing.indexOf(id)
            if (idx >= 0) {
                existing.splice(idx, 1)
            }
        }
        writeIds(existing)
        // The count is the number of IDs passed in, not the number actually removed. Cancelling
        // [x, y] where only x was stored still reports "cancel:2".
        val res = Results(
            code = 1,
            data = "cancel:" + ids.length.toString(10),
            msg = "取消成功" + ids.length.toString(10) + "条",
        )
        opts.success.invoke(res)
    } catch (e: Throwable) {
        val res = Results(code = 0, data = "", msg = "取消失败：" + e)
        opts.fail.invoke(res)
    }
    opts.complete.invoke()
}

fun cancelAllAlarms(opts: SimpleOptions): Unit {
    try {
        val context = UTSAndroid.getAppContext()!!
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val existing = readIds()
        // Only IDs in the stored list are cancelled. An alarm whose ID never reached the list is
        // not touched.
        for (i in 0 until existing.length.toInt()) {
            alarmManager.cancel(buildPendingIntent(existing[i], "", ""))
            alarmManager.cancel(buildBroadcastPendingIntent(existing[i], "", "", ACTION_ALARM_FIRE))
            nm.cancel(requestCodeOf(existing[i]))
        }
        // The store is emptied after the loop. The result reports the size of the list read before
        // clearing.
        writeIds(UTSArray<String>())
        val res = Results(
            code = 1,
            data = "cancel:" + existing.length.toString(10),
            msg = "已清空" + existing.length.toString(10) + "条本地闹钟",
        )
        opts.success.invoke(res)
    } catch (e: Throwable) {
        val res = Results(code = 0, data = "", msg = "清空失败：" + e)
        opts.fail.invoke(res)
    }
    opts.complete.invoke()
}

// ========== 公开 API：查询 ==========

fun getRegisteredIds(opts: IdsOptions): Unit {
    // Reads only the stored list, not AlarmManager, so IDs whose alarms have already fired remain
    // listed until they are cancelled.
    val ids = readIds()
    val res = IdsResult(
        code = 1,
        ids = ids,
        msg = "共" + ids.length.toString(10) + "条",
    )
    opts.success.invoke(res)
    opts.complete.invoke()
}

// ========== 公开 API：权限 / 系统铃 ==========

fun requestPermission(opts: SimpleOptions): Unit {
    // 直接返回 granted；精确闹钟权限在 setAlarms 中检查
    val res = Results(code = 1, data = "granted", msg = "Android 无需运行时授权")
    // Always succeeds with "granted". The exact-alarm check happens inside setAlarms.
    opts.success.invoke(res)
    opts.complete.invoke()
}

fun playRingtone(opts: SimpleOptions): Unit {
    try {
        val context = UTSAndroid.getAppContext()!!
        // A false return means no ringtone could be obtained or started. It is reported as fail
        // with code 0.
        val ok = playRingtoneInternal(context)
        if (ok) {
            val res = Results(code = 1, data = "playing", msg = "系统闹钟铃声播放中")
            opts.success.invoke(res)
        } else {
            val res = Results(code = 0, data = "", msg = "获取系统闹钟铃声失败")
            opts.fail.invoke(res)
        }
    } catch (e: Throwable) {
        val res = Results(code = 0, data = "", msg = "播放系统铃声失败：" + e)
        opts.fail.invoke(res)
    }
    opts.complete.invoke()
}

fun stopRingtone(opts: SimpleOptions): Unit {
    // If nothing is playing, this is a no-op, and success is still reported.
    stopRingtoneInternal()
    val res = Results(code = 1, data = "stopped", msg = "已停止系统铃声")
    opts.success.invoke(res)
    opts.complete.invoke()
}

// ========== 公开 API：调试 / 诊断 ==========

/**
 * 返回当前设备上闹钟相关状态的 JSON 字符串，JS 层可直接打印/展示。
 * 字段：
 * - now               当前毫秒时间戳
 * - sdkInt            Android 系统版本号
 * - canExactAlarm     当前 App 是否已获得 SCHEDULE_EXACT_ALARM 权限（Android 12 以下恒为 true）
 * - receiverOk        广播接收器注册结果记录
 * - lastRegister      最近一次注册的结果记录
 * - lastFire          最近一次到点广播的记录
 * - lastDismiss       最近一次清除通知的记录
 * - registeredIds     当前已注册的所有闹钟 ID
 */
fun getDebugInfo(opts: SimpleOptions): Unit {
    try {
        val context = UTSAndroid.getAppContext()!!
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Below Android 12 exact alarms need no permission, so canExact stays true.
        var canExact = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            canExact = alarmManager.canScheduleExactAlarms()
        }
        val ids = readIds()
        // The JSON is built by string concatenation. Diagnostic values are quoted as raw strings,
        // and IDs are joined with "|", so [a, b] gives "a|b".
        var json = "{"
        json += "\"now\":" + System.currentTimeMillis().toString(10) + ","
        json += "\"sdkInt\":" + Build.VERSION.SDK_INT.toString(10) + ","
        json += "\"canExactAlarm\":" + canExact.toString() + ","
        json += "\"receiverOk\":\"" + readDiag(SP_KEY_RECEIVER_OK) + "\","
        json += "\"lastRegister\":\"" + readDiag(SP_KEY_LAST_REGISTER) + "\","
        json += "\"lastFire\":\"" + readDiag(SP_KEY_LAST_FIRE) + "\","
        json += "\"lastDismiss\":\"" + readDiag(SP_KEY_LAST_DISMISS) + "\","
        json += "\"registeredIds\":\"" + ids.join("|") + "\""
        json += "}"
        val res = Results(code = 1, data = json, msg = "诊断信息获取成功")
        opts.success.invoke(res)
    } catch (e: Throwable) {
        val res = Results(code = 0, data = "", msg = "诊断信息获取失败：" + e)
        opts.fail.invoke(res)
    }
    opts.complete.invoke()
}

/**
 * 打开系统的「闹钟和提醒」权限页（仅 Android 12+ 存在 ACTION_REQUEST_SCHEDULE_EXACT_ALARM）。
 * 更低版本直接返回 not_needed。
 */
fun openExactAlarmSettings(opts: SimpleOptions): Unit {
    try {
        // Below Android 12 this settings action does not exist, so the function reports success
        // with "not_needed" and returns early after calling complete.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            val res = Results(code = 1, data = "not_needed", msg = "当前系统版本无需该权限")
            opts.success.invoke(res)
            opts.complete.invoke()
            return
        }
        val context = UTSAndroid.getAppContext()!!
        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
        // The "package:" data URI opens the settings page for this app specifically.
        intent.setData(Uri.parse("package:" + context.getPackageName()))
        // The activity is started from the application context rather than an Activity, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        val res = Results(code = 1, data = "opened", msg = "已打开系统闹钟授权页")
        opts.success.invoke(res)
    } catch (e: Throwable) {
        val res = Results(code = 0, data = "", msg = "打开授权页失败：" + e)
        opts.fail.invoke(res)
    }
    opts.complete.invoke()
}

// ========== 下面是供 JS 调用的 ByJs 入口 ==========

fun setAlarmCallbackByJs(
    cb: UTSCallback,
): Unit {
    // 回调桥接：把 UTSCallback 包装成函数并缓存到 fnJS
    if (cb.fnJS == null) {
        // The wrapper is stored on the UTSCallback, so later calls with the same callback reuse it
        // instead of building a new one.
        cb.fnJS = { alarmId: String, title: String, content: String, action: String ->
            cb.invoke(alarmId, title, content, action)
        }
    }
    // 然后 setAlarmCallback 就能拿到这个函数
    val fn = cb.fnJS as ((String, String, String, String) -> Unit)
    // Passing the wrapper also registers the broadcast receiver if it is not registered yet.
    setAlarmCallback(fn)
}

/**
 * Each ByJs entry copies params, if the type has any, into the typed options and forwards success,
 * fail and complete unchanged.
 */
fun setAlarmByJs(opts: SingleAddOptionsJSONObject): Unit {
    // JSON 入口：把 opts 转成数据类 SingleAddOptions
    setAlarm(
        SingleAddOptions(
            params = opts.params,
            success = { r -> opts.success.invoke(r) },
            fail = { r -> opts.fail.invoke(r) },
            complete = { opts.complete.invoke() },
        ),
    )
}

fun setAlarmsByJs(opts: AddOptionsJSONObject): Unit {
    // JSON 入口
    setAlarms(
        AddOptions(
            params = opts.params,
            success = { r -> opts.success.invoke(r) },
            fail = { r -> opts.fail.invoke(r) },
            complete = { opts.complete.invoke() },
        ),
    )
}

fun cancelAlarmsByJs(opts: CancelOptionsJSONObject): Unit {
    // JSON 入口
    cancelAlarms(
        CancelOptions(
            params = opts.params,
            success = { r -> opts.success.invoke(r) },
            fail = { r -> opts.fail.invoke(r) },
            complete = { opts.complete.invoke() },
        ),
    )
}

fun cancelAllAlarmsByJs(opts: SimpleOptionsJSONObject): Unit {
    // JSON 入口
    cancelAllAlarms(
        SimpleOptions(
            success = { r -> opts.success.invoke(r) },
            fail = { r -> opts.fail.invoke(r) },
            complete = { opts.complete.invoke() },
        ),
    )
}

/**
 * getRegisteredIds never calls fail, so the forwarded fail callback is not reached through this
 * path.
 */
fun getRegisteredIdsByJs(opts: IdsOptionsJSONObject): Unit {
    // JSON 入口
    getRegisteredIds(
        IdsOptions(
            success = { r -> opts.success.invoke(r) },
            fail = { r -> opts.fail.invoke(r) },
            complete = { opts.complete.invoke() },
        ),
    )
}

fun requestPermissionByJs(opts: SimpleOptionsJSONObject): Unit {
    // JSON 入口
    requestPermission(
        SimpleOptions(
            success = { r -> opts.success.invoke(r) },
            fail = { r -> opts.fail.invoke(r) },
            complete = { opts.complete.invoke() },
        ),
    )
}

fun playRingtoneByJs(opts: SimpleOptionsJSONObject): Unit {
    // JSON 入口
    playRingtone(
        SimpleOptions(
            success = { r -> opts.success.invoke(r) },
            fail = { r -> opts.fail.invoke(r) },
            complete = { opts.complete.invoke() },
        ),
    )
}

fun stopRingtoneByJs(opts: SimpleOptionsJSONObject): Unit {
    // JSON 入口
    stopRingtone(
        SimpleOptions(
            success = { r -> opts.success.invoke(r) },
            fail = { r -> opts.fail.invoke(r) },
            complete = { opts.complete.invoke() },
        ),
    )
}

/**
 * The JSON text from getDebugInfo reaches JS as the data field of the success result.
 */
fun getDebugInfoByJs(opts: SimpleOptionsJSONObject): Unit {
    // JSON 入口
    getDebugInfo(
        SimpleOptions(
            success = { r -> opts.success.invoke(r) },
            fail = { r -> opts.fail.invoke(r) },
            complete = { opts.complete.invoke() },
        ),
    )
}

fun openExactAlarmSettingsByJs(opts: SimpleOptionsJSONObject): Unit {
    // JSON 入口
    openExactAlarmSettings(
        SimpleOptions(
            success = { r -> opts.success.invoke(r) },
            fail = { r -> opts.fail.invoke(r) },
            complete = { opts.complete.invoke() },
        ),
    )
}
