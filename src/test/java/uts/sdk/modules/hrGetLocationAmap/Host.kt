/*
 * Plays the host and the device for tests under Robolectric. Host.start builds the host activity,
 * whose creation publishes it through UTSAndroid, and answerPermissions closes the prompt the
 * module opened. idleUntil moves time on and feeds fixes so that work waiting on the clock or on a
 * fix runs. Recorder stands in for a page's callbacks and keeps their calls. The calls must come
 * in this order: start before any module call, answer after the module has asked, then idle until
 * the wanted callback arrives.
 */
package uts.sdk.modules.hrGetLocationAmap

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UniHostActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Does the host's part under Robolectric: its activity, the user at a permission prompt, and GPS fixes. */
object Host {
    /**
     * setup() takes the activity through create, start and resume, so UTSAndroid already holds it
     * when this returns.
     */
    fun start(): ActivityController<UniHostActivity> = Robolectric.buildActivity(UniHostActivity::class.java).setup()

    /** Answers the last permission prompt as a user tapping Allow, or Deny. */
    fun answerPermissions(activity: Activity, allow: Boolean) {
        // If no prompt was shown, this does nothing and the module's permission callbacks never
        // run.
        val request = shadowOf(activity).lastRequestedPermission ?: return
        // Granting before the callback matters because the pending request in UTSAndroid reads the
        // real permission state, not the result array. A deny grants nothing but also revokes
        // nothing granted earlier.
        if (allow) shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The request's own code is passed back so UniHostActivity's code check lets the answer
        // through. Every permission gets the same result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    /**
     * Moves the clock on a second at a time, for at most the given seconds, until done; a given GPS
     * fix is fed to the LocationManager each second, as a device keeps reporting it.
     */
    fun idleUntil(seconds: Int, latitude: Double? = null, longitude: Double? = null, done: () -> Boolean) {
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        repeat(seconds) {
            // The condition is checked before each step, so one that is already met advances
            // nothing. There is no check after the last step, so callers assert afterwards. With
            // 15 seconds, at most 15 fixes are fed.
            if (done()) return
            if (latitude != null && longitude != null) {
                shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
                    it.latitude = latitude
                    it.longitude = longitude
                    it.accuracy = 5f
                    // Each fix is stamped with the current clocks so it reads as new rather than
                    // as one taken at time zero.
                    it.time = System.currentTimeMillis()
                    it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                })
            }
            // Advances the main looper's clock by one second and runs what fell due. Every other
            // looper, such as those of background threads, is then drained too.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            ShadowLooper.getAllLoopers().forEach { shadowOf(it).idle() }
        }
    }
}

/** A page's callback that keeps what it was called with, and adds its name to a shared log. */
class Recorder(
    private val name: String = "",
    private val log: MutableList<String>? = null,
    private val print: Boolean = false
) : UTSCallback() {
    /**
     * Holds one entry per invocation, with its arguments in order.
     */
    val calls = mutableListOf<List<Any?>>()

    override fun invoke(vararg args: Any?) {
        calls.add(args.toList())
        // An unnamed recorder adds an empty name; without a log, nothing is added.
        log?.add(name)
        if (print) io.dcloud.uts.console.log(name, *args)
    }
}
