/*
 * Describes one event to add. It has a title, an optional location and description, start and end
 * in epoch milliseconds, reminder minutes before the start, and an optional all-day flag.
 */
package uts.sdk.modules.zlxtkCalendartool

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AddParams (
    @JsonNotNull
    open var name: String,
    @JsonNotNull
    open var title: String,
    open var location: String? = null,
    open var eventDescription: String? = null,
    @JsonNotNull
    open var dtstart: Number,
    @JsonNotNull
    open var dtend: Number,
    @JsonNotNull
    open var reminder: Number,
    open var isAllDay: Boolean? = null,
) : UTSObject();
