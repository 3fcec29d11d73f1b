/*
 * Walks through the module as a page would, without asserting anything. It runs one getLocation
 * until it completes, then continuous updates with change and error listeners while each fix from
 * the command line is fed in turn, then a stop. Every wait is capped at 30 seconds and simply
 * moves on when the cap is reached, so a missing callback shows only as absent printed lines.
 * Listeners are registered after startLocationUpdateByJs, since registering before any start
 * throws.
 */
package uts.sdk.modules.hrGetLocationAmap

import io.dcloud.uts.UTSJSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

/**
 * Starts the module as the uni-app host would: the host activity from stubs/, a user who taps Allow,
 * a page's script calling the ...ByJs functions with callbacks that print what they get, and the GPS
 * fixes given on the command line, each fed to the LocationManager:
 *   mvn test -Dtest=LocationExample -Dfixes="39.9087,116.3975;31.2304,121.4737" -Dtype=BAIDU
 * It asserts nothing; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
class LocationExample {
    @Test
    fun run() {
        // Fixes are separated by semicolons, and each is latitude,longitude. A value that is not a
        // number, or an entry with fewer than two values, throws; numbers after the second are
        // ignored.
        val fixes = System.getProperty("fixes", "39.9087,116.3975").split(";").map { fix ->
            val (latitude, longitude) = fix.split(",").map { it.trim().toDouble() }
            latitude to longitude
        }
        // An empty -Dtype= counts as no type.
        val type = System.getProperty("type")?.ifEmpty { null }
        val activity = Host.start().get()

        val located = Recorder("getLocation complete", print = true)
        getLocationByJs(GetLocationOptionsJSONObject().apply {
            this.type = type
            success = Recorder("getLocation success", print = true)
            fail = Recorder("getLocation fail", print = true)
            complete = located
        })
        Host.answerPermissions(activity, allow = true)
        // Waits on complete rather than success, so a failed fix also ends the wait. The first fix
        // is fed while it waits.
        Host.idleUntil(30, fixes[0].first, fixes[0].second) { located.calls.isNotEmpty() }

        startLocationUpdateByJs(GetLocationOptionsJSONObject().apply {
            this.type = type
            success = Recorder("startLocationUpdate success", print = true)
            fail = Recorder("startLocationUpdate fail", print = true)
            complete = Recorder("startLocationUpdate complete", print = true)
        })
        val changes = Recorder("onLocationChange", print = true)
        onLocationChangeByJs(changes)
        onLocationChangeErrorByJs(Recorder("onLocationChangeError", print = true))
        for ((latitude, longitude) in fixes) {
            // A result near the fix fed (the coordinate systems differ by far less than 0.1 degree).
            Host.idleUntil(30, latitude, longitude) {
                // Takes the first argument of the latest change; anything other than a
                // UTSJSONObject keeps the wait going.
                val last = changes.calls.lastOrNull()?.firstOrNull() as? UTSJSONObject
                // For the fix 31.2304,121.4737, a result at 31.29 passes, while one still at 39.9
                // does not.
                last != null && abs(last["latitude"] as Double - latitude) < 0.1 && abs(last["longitude"] as Double - longitude) < 0.1
            }
        }

        // Stops the updates before the test ends.
        stopLocationUpdateByJs(StopLocationOptionsJSONObject().apply {
            success = Recorder("stopLocationUpdate success", print = true)
            fail = Recorder("stopLocationUpdate fail", print = true)
            complete = Recorder("stopLocationUpdate complete", print = true)
        })
    }
}
