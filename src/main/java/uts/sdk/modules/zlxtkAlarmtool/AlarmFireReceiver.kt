/*
 * Handles a broadcast that carries an alarm id, then branches on the intent's action. A dismiss
 * action records the id, stops the ringtone and reports "dismiss" to JS. Any other action records
 * the id, plays the ringtone, vibrates, shows a notification and reports "fire".
 */
package uts.sdk.modules.zlxtkAlarmtool

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 闹钟触发/关闭广播接收器。
 * - 关闭动作（ACTION_ALARM_DISMISS）：记录诊断、停止铃声，并以 "dismiss" 通知 JS。
 * - 其他（定时触发）：记录诊断、播放铃声、振动、显示通知栏，并以 "fire" 通知 JS。
 */
open class AlarmFireReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        // A missing extra becomes an empty string, so title and content are never null further on.
        val alarmId = intent.getStringExtra("alarmId") ?: ""
        if (alarmId.isEmpty()) return //无闹钟 id 的广播，静默忽略
        val alarmTitle = intent.getStringExtra("alarmTitle") ?: ""
        val alarmContent = intent.getStringExtra("alarmContent") ?: ""
        if (intent.action == ACTION_ALARM_DISMISS) {
            //关闭：停止铃声并通知 JS
            writeDiag(SP_KEY_LAST_DISMISS, alarmId)
            stopRingtoneInternal()
            notifyJs(alarmId, alarmTitle, alarmContent, "dismiss")
            return
        }
        //定时触发：播放铃声、振动并显示通知栏
        writeDiag(SP_KEY_LAST_FIRE, alarmId)
        playRingtoneInternal(context)
        vibrateInternal(context)
        showAlarmNotification(context, alarmId, alarmTitle, alarmContent)
        notifyJs(alarmId, alarmTitle, alarmContent, "fire")
    }
}
