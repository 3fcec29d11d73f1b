package uts.sdk.modules.hrGetLocationAmap

import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetLocationTest {
    @Test
    fun getLocationByJsReturnsTheFixInGcj02ThenCompletes() {
        val activity = Host.start().get()
        val events = mutableListOf<String>()
        val success = Recorder()
        getLocationByJs(GetLocationOptionsJSONObject().apply {
            this.success = success
            this.fail = Recorder()
            this.complete = object : io.dcloud.uts.UTSCallback() {
                override fun invoke(vararg args: Any?) { events.add("complete after ${success.calls.size} success") }
            }
        })
        Host.answerPermissions(activity, allow = true)
        Host.idleUntil(10, 39.9087, 116.3975) { events.isNotEmpty() }

        assertEquals(listOf("complete after 1 success"), events)
        val result = success.calls.single().single() as UTSJSONObject
        val expected = CoordinateConverter(activity).from(CoordinateConverter.CoordType.GPS).coord(DPoint(39.9087, 116.3975)).convert()
        assertEquals(expected.latitude, result["latitude"] as Double, 1e-6)
        assertEquals(expected.longitude, result["longitude"] as Double, 1e-6)
        assertEquals(null, result["coordType"])
    }
}
