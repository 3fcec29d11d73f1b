/*
 * Checks one-shot getLocationByJs end to end under Robolectric. A GPS fix fed to the
 * LocationManager comes back through success, converted with AMap's CoordinateConverter. A refused
 * permission, or a missing host context or activity, comes back through fail with a UniError code.
 * Every path must end with complete after success or fail, and the shared log records these in
 * call order. This class starts no activity when it is built, so each test either starts one
 * itself or clears the host state on purpose.
 */
package uts.sdk.modules.hrGetLocationAmap

import android.Manifest
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GetLocationTest {
    private val log = mutableListOf<String>()
    /**
     * These are kept as fields so a test can read the arguments each one received. Both write to
     * the same log as complete.
     */
    private val success = Recorder("success", log)
    private val fail = Recorder("fail", log)

    private fun getLocation(type: String? = null) = getLocationByJs(GetLocationOptionsJSONObject().apply {
        // Null sends no coordinate type.
        this.type = type
        success = this@GetLocationTest.success
        fail = this@GetLocationTest.fail
        complete = Recorder("complete", log)
    })

    /**
     * Expected values come from AMap's own GPS-to-GCJ02 converter rather than fixed numbers, so
     * the assertions follow whatever the transform gives.
     */
    private fun gcj02(latitude: Double, longitude: Double): DPoint =
        CoordinateConverter(UTSAndroid.getAppContext()).from(CoordinateConverter.CoordType.GPS).coord(DPoint(latitude, longitude)).convert()

    private fun locate(type: String?): UTSJSONObject {
        val activity = Host.start().get()
        getLocation(type)
        Host.answerPermissions(activity, allow = true)
        // Feeds the same fix for up to 15 seconds and stops as soon as any callback has logged.
        Host.idleUntil(15, 39.9087, 116.3975) { log.isNotEmpty() }
        assertEquals(listOf("success", "complete"), log)
        // The double single() demands one success call with one argument; a second call or an
        // extra argument throws.
        return success.calls.single().single() as UTSJSONObject
    }

    @Test
    fun getLocationByJsReturnsTheFixInGcj02ThenCompletes() {
        val result = locate(null)
        val expected = gcj02(39.9087, 116.3975)
        assertEquals(expected.latitude, result["latitude"] as Double, 1e-6)
        assertEquals(expected.longitude, result["longitude"] as Double, 1e-6)
        // With no type given, no coordType is reported. The provider is gps because Host feeds
        // GPS_PROVIDER fixes.
        assertEquals(null, result["coordType"])
        assertEquals("gps", result["provider"])
    }

    @Test
    fun aCoordTypeNameConvertsTheFixAndIsReported() {
        val result = locate("BAIDU")
        // The expected value is the GCJ02 fix passed once more through a converter set to BAIDU.
        // The result reports the CoordType enum itself, not the name that was given.
        val expected = CoordinateConverter(UTSAndroid.getAppContext()).from(CoordinateConverter.CoordType.BAIDU)
            .coord(gcj02(39.9087, 116.3975)).convert()
        assertEquals(expected.latitude, result["latitude"] as Double, 1e-6)
        assertEquals(expected.longitude, result["longitude"] as Double, 1e-6)
        assertEquals(CoordinateConverter.CoordType.BAIDU, result["coordType"])
    }

    @Test
    fun aRefusedLocationPermissionFailsWith1000710ThenCompletes() {
        val activity = Host.start().get()
        getLocation()
        // The prompt asks for coarse and fine location only. Nothing needs idling, since the
        // answer settles the call.
        assertEquals(
            listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        )
        Host.answerPermissions(activity, allow = false)
        assertEquals(listOf("fail", "complete"), log)
        assertEquals(1000710, (fail.calls.single().single() as UniError).errCode)
    }

    @Test
    fun withoutTheHostsContextOrActivityItFailsThenCompletes() {
        // Both are cleared as if no host were running, which also drops anything an earlier test
        // in the sandbox left. The call fails with 1000720.
        UTSAndroid.appContext = null
        UTSAndroid.activity = null
        getLocation()
        assertEquals(1000720, (fail.calls.last().single() as UniError).errCode)

        // The activity is created and then destroyed. onCreate sets the context, and onDestroy
        // clears only the activity, so the call finds a context without an activity and fails with
        // 1000721.
        Host.start().destroy()
        getLocation()
        assertEquals(1000721, (fail.calls.last().single() as UniError).errCode)
        assertEquals(listOf("fail", "complete", "fail", "complete"), log)
    }
}
