/*
 * Bundles what an add-event call needs: the event parameters plus success, fail and complete
 * callbacks.
 */
package uts.sdk.modules.zlxtkCalendartool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AddOptions (
    @JsonNotNull
    open var params: AddParams,
    open var success: (res: Results) -> Unit,
    open var fail: (res: Results) -> Unit,
    open var complete: () -> Unit,
) : UTSObject();
