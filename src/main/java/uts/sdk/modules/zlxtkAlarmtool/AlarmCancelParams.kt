/*
 * Wraps the non-null list of alarm id strings passed with one cancel request.
 */
package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class AlarmCancelParams (
    @field:JsonNotNull
    var ids: UTSArray<String>
) : UTSObject()
