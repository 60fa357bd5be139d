/*
 * Carries a cancel request: the ids to cancel plus success, fail and complete callbacks.
 */
package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CancelOptions (
    @field:JsonNotNull
    var params: AlarmCancelParams,
    var success: (res: Results) -> Unit,
    var fail: (res: Results) -> Unit,
    var complete: () -> Unit
) : UTSObject()
