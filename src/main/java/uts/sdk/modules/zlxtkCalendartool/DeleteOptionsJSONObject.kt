/*
 * Holds the same delete-event fields as a JSON-backed object. Reading any lateinit field before it
 * is set throws.
 */
package uts.sdk.modules.zlxtkCalendartool

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DeleteOptionsJSONObject : UTSJSONObject() {
    open lateinit var params: DeleteParams
    open lateinit var success: UTSCallback
    open lateinit var fail: UTSCallback
    open lateinit var complete: UTSCallback
}
