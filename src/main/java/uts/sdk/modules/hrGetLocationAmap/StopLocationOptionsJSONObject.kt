/*
 * Declares the stop-location callbacks as UTSCallback properties; being lateinit, reading one
 * before it is assigned throws.
 */
package uts.sdk.modules.hrGetLocationAmap

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class StopLocationOptionsJSONObject : UTSJSONObject() {
    open lateinit var success: UTSCallback // 成功回调
    open lateinit var fail: UTSCallback // 失败回调
    open lateinit var complete: UTSCallback // 完成回调
}
