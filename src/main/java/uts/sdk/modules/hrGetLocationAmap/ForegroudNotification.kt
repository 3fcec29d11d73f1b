/*
 * Holds the icon, title and text for a foreground notification, with each field marked as required
 * in JSON.
 */
package uts.sdk.modules.hrGetLocationAmap

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ForegroudNotification (
    @JsonNotNull
    open var smallIcon: Any,
    @JsonNotNull
    open var contentTitle: String,
    @JsonNotNull
    open var contentText: String
): UTSObject(){
}
