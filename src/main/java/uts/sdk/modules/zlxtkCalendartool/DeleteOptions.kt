/*
 * Bundles what a delete-event call needs: the delete parameters plus success, fail and complete
 * callbacks.
 */
package uts.sdk.modules.zlxtkCalendartool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DeleteOptions (
    @JsonNotNull
    open var params: DeleteParams,
    open var success: (res: Results) -> Unit,
    open var fail: (res: Results) -> Unit,
    open var complete: () -> Unit,
) : UTSObject();
