/*
 * Holds the success, fail and complete callbacks of a stop-location call as mutable properties of
 * a UTSObject.
 */
package uts.sdk.modules.hrGetLocationAmap

import io.dcloud.uts.UTSObject

open class StopLocationOptions constructor(
    success: () -> Unit,
    fail: (error: Any) -> Unit,
    complete: () -> Unit
) : UTSObject() {
    var success: () -> Unit
    var fail: (error: Any) -> Unit
    var complete: () -> Unit

    init {
        this.success = success
        this.fail = fail
        this.complete = complete
    }
}
