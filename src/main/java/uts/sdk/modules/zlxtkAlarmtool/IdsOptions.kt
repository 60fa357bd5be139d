/*
 * Callbacks for an id-list request; success receives IdsResult and fail receives Results.
 */
package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.UTSObject

open class IdsOptions (
    var success: (res: IdsResult) -> Unit,
    var fail: (res: Results) -> Unit,
    var complete: () -> Unit
) : UTSObject()
