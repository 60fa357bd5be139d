/*
 * Success payload for an id-list request: a numeric code, a non-null ids array and a message.
 */
package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class IdsResult (
    @field:JsonNotNull
    var code: Number,
    @field:JsonNotNull
    var ids: UTSArray<String>,
    @field:JsonNotNull
    var msg: String
) : UTSObject()
