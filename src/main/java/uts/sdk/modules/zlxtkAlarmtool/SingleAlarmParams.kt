/*
 * Holds one alarm's id, title, content and trigger time, and each is marked JsonNotNull.
 */
package uts.sdk.modules.zlxtkAlarmtool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SingleAlarmParams (
    @JsonNotNull 
    open var id: String,
    @JsonNotNull 
    open var title: String,
    @JsonNotNull 
    open var content: String,
    @JsonNotNull 
    open var triggerTime: Number,
) : UTSObject()
