/*
 * Shared callback payload holding a numeric code, a string data field and a message.
 */
package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class Results (
    @field:JsonNotNull
    var code: Number,
    @field:JsonNotNull
    var data: String,
    @field:JsonNotNull
    var msg: String
) : UTSObject()
