/*
 * Holds the same add-event fields as a JSON-backed object with UTSCallback callbacks. Reading any
 * lateinit field before it is set throws.
 */
package uts.sdk.modules.zlxtkCalendartool

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AddOptionsJSONObject : UTSJSONObject() {
    open lateinit var params: AddParams
    open lateinit var success: UTSCallback
    open lateinit var fail: UTSCallback
    open lateinit var complete: UTSCallback
}
