// Stand-in for the uni-app runtime (package io.dcloud.uts), the host that loads the plug-ins. Only
// the members the plug-ins call; the host hands in its Activity and the application context.
package io.dcloud.uts

import android.app.Activity
import android.content.Context

object UTSAndroid {
    /** The Activity the host shows now; set by the host. */
    @get:JvmName("currentUniActivity")
    var uniActivity: Activity? = null

    private var appContext: Context? = null

    fun getUniActivity(): Activity? = uniActivity

    fun getAppContext(): Context? = appContext

    /** Called by the host once its Application exists. */
    fun setAppContext(context: Context?) {
        appContext = context
    }
}
