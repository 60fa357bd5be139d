/*
 * JSON-object form of the parameterless callbacks; each lateinit field must be set before it is
 * read.
 */
package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SimpleOptionsJSONObject : UTSJSONObject() {
    lateinit var success: UTSCallback
    lateinit var fail: UTSCallback
    lateinit var complete: UTSCallback
}
