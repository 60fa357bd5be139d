/*
 * Bundles the alarm parameters with three callbacks for adding one alarm: success and fail each
 * take a Results, and complete takes nothing.
 */
package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SingleAddOptions (
    @JsonNotNull 
    open var params: SingleAlarmParams,
    open var success: (Results) -> Unit,
    open var fail: (Results) -> Unit,
    open var complete: () -> Unit,
) : UTSObject()
