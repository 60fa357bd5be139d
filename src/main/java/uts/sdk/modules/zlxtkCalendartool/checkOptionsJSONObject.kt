package uts.sdk.modules.zlxtkCalendartool

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * JSON form of checkOptions; every lateinit field must be assigned before use.
 */
open class checkOptionsJSONObject : UTSJSONObject() {
    open lateinit var params: checkParams
    open lateinit var success: UTSCallback
    open lateinit var fail: UTSCallback
    open lateinit var complete: UTSCallback
}
