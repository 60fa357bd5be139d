/*
 * Callbacks for a request without parameters; success and fail both receive Results.
 */
package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.UTSObject

open class SimpleOptions (
    var success: (res: Results) -> Unit,
    var fail: (res: Results) -> Unit,
    var complete: () -> Unit
) : UTSObject()
