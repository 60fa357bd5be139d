/*
 * Wraps the title that events to delete must match.
 */
package uts.sdk.modules.zlxtkCalendartool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DeleteParams (
    @JsonNotNull
    open var title: String,
) : UTSObject();
