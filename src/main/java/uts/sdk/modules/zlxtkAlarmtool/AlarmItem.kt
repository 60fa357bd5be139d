package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 闹钟项。
 * @property id 唯一标识
 * @property title 标题
 * @property content 内容（可选）
 * @property triggerTime 触发时间戳
 * @property soundName 铃声名称（可选）
 */
open class AlarmItem (
    @field:JsonNotNull
    var id: String,
    @field:JsonNotNull
    var title: String,
    var content: String? = null,
    @field:JsonNotNull
    var triggerTime: Number,
    var soundName: String? = null
) : UTSObject()
