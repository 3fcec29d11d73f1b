// Stand-in for the uni-app host runtime (io.dcloud.uts), which no registry serves: the host's
// Android side, and the one Activity that does the host's part.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

object UTSAndroid {
    internal const val PERMISSION_REQUEST_CODE = 1001
    internal var appContext: Context? = null
    internal var activity: Activity? = null
    internal var pendingPermissionRequest: (() -> Unit)? = null
    internal val destroyListeners = mutableListOf<() -> Unit>()
    internal val resultListeners = mutableListOf<(Int, Int, Intent?) -> Unit>()

    fun getAppContext(): Context? = appContext

    fun getUniActivity(): Activity? = activity

    fun getAppName(): String {
        val context = appContext!!
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    fun getSystemPermissionDenied(activity: Activity, permissions: UTSArray<String>): UTSArray<String> =
        utsArrayOf(*permissions.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }.toTypedArray())

    /** Asks the user through the activity; both answers are read back from the permissions' real state. */
    fun requestSystemPermission(
        activity: Activity,
        permissions: UTSArray<String>,
        granted: (Boolean, UTSArray<String>) -> Unit,
        denied: (Boolean, UTSArray<String>) -> Unit
    ) {
        pendingPermissionRequest = {
            val refused = getSystemPermissionDenied(activity, permissions)
            granted(refused.length == 0, utsArrayOf(*permissions.filter { it !in refused }.toTypedArray()))
            if (refused.length > 0) denied(false, refused)
        }
        activity.requestPermissions(permissions.toTypedArray(), PERMISSION_REQUEST_CODE)
    }

    fun onAppActivityDestroy(listener: () -> Unit) {
        destroyListeners.add(listener)
    }

    fun onAppActivityResult(listener: (Int, Int, Intent?) -> Unit) {
        resultListeners.add(listener)
    }

    fun `typeof`(value: Any?): String = when (value) {
        is Boolean -> "boolean"
        is Number -> "number"
        is String -> "string"
        is Function<*> -> "function"
        else -> "object"
    }
}

/** The host's page activity: created, it becomes the app's activity; destroyed, the app keeps its context. */
open class UniHostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UTSAndroid.appContext = applicationContext
        UTSAndroid.activity = this
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != UTSAndroid.PERMISSION_REQUEST_CODE) return
        val request = UTSAndroid.pendingPermissionRequest
        UTSAndroid.pendingPermissionRequest = null
        request?.invoke()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UTSAndroid.resultListeners.toList().forEach { it(requestCode, resultCode, data) }
    }

    override fun onDestroy() {
        UTSAndroid.destroyListeners.toList().forEach { it() }
        UTSAndroid.destroyListeners.clear()
        if (UTSAndroid.activity === this) UTSAndroid.activity = null
        super.onDestroy()
    }
}
