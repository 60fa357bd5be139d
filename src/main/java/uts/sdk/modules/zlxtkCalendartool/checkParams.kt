package uts.sdk.modules.zlxtkCalendartool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Event to look for; it matches only when title, description, dtstart and dtend all equal the
 * event's. dtstart and dtend are epoch milliseconds.
 */
open class checkParams (
    @JsonNotNull
    open var title: String,
    open var eventDescription: String? = null,
    @JsonNotNull
    open var dtstart: Number,
    @JsonNotNull
    open var dtend: Number,
) : UTSObject();
