package uts.sdk.modules.zlxtkCalendartool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Options for checking an event; params must be present, callbacks report a Results whose data is
 * "1" or "0".
 */
open class checkOptions (
    @JsonNotNull
    open var params: checkParams,
    open var success: (res: Results) -> Unit,
    open var fail: (res: Results) -> Unit,
    open var complete: () -> Unit,
) : UTSObject();
