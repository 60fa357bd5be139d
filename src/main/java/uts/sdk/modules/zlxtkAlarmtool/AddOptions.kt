/*
 * Carries an add request: alarm items plus success, fail and complete callbacks that receive
 * Results.
 */
package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AddOptions (
    @field:JsonNotNull
    var params: AlarmAddParams,
    var success: (res: Results) -> Unit,
    var fail: (res: Results) -> Unit,
    var complete: () -> Unit
) : UTSObject()
