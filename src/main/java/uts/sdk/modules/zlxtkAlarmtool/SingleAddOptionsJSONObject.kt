/*
 * Holds the same four fields as a JSON object, with the callbacks typed as UTSCallback.
 */
package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SingleAddOptionsJSONObject : UTSJSONObject() {
    /**
     * These are lateinit, so reading one before it is set throws
     * UninitializedPropertyAccessException.
     */
    open lateinit var params: SingleAlarmParams
    open lateinit var success: UTSCallback
    open lateinit var fail: UTSCallback
    open lateinit var complete: UTSCallback
}
