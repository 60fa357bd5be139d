/*
 * JSON-object form of the add request; reading any lateinit field before it is assigned throws.
 */
package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AddOptionsJSONObject : UTSJSONObject() {
    lateinit var params: AlarmAddParams
    lateinit var success: UTSCallback
    lateinit var fail: UTSCallback
    lateinit var complete: UTSCallback
}
