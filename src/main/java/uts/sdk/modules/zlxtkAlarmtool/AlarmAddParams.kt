/*
 * Wraps the non-null list of AlarmItem entries passed with one add request.
 */
package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class AlarmAddParams (
    @field:JsonNotNull
    var items: UTSArray<AlarmItem>
) : UTSObject()
