/*
 * Tests continuous updates. startLocationUpdateByJs is answered with Allow, then fixes fed by
 * reach must arrive at the change listener and errors at the error listener. Nothing may reach a
 * listener after offLocationChangeByJs or stopLocationUpdateByJs. Each test gets its own host
 * activity when JUnit builds the class. Every recorder, the change listener included, writes to
 * one log, so the log also shows whether any fix arrived. Listeners must come after a start,
 * because before one they throw 1000722.
 */
package uts.sdk.modules.hrGetLocationAmap

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSJSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationUpdatesTest {
    private val log = mutableListOf<String>()
    private val changes = Recorder("change", log)
    private val activity = Host.start().get()

    /**
     * The order matters: start, answer Allow, then add the listener, since adding it before any
     * start throws.
     */
    private fun start() {
        startLocationUpdateByJs(GetLocationOptionsJSONObject().apply {
            success = Recorder("start success", log)
            fail = Recorder("start fail", log)
            complete = Recorder("start complete", log)
        })
        Host.answerPermissions(activity, allow = true)
        onLocationChangeByJs(changes)
    }

    /**
     * Each change call must carry exactly one UTSJSONObject; any other shape throws here.
     */
    private fun latitudes() = changes.calls.map { (it.single() as UTSJSONObject)["latitude"] as Double }

    /** Feeds the fix until a result near it arrives (GCJ02 lies within 0.01 degree of GPS here). */
    private fun reach(latitude: Double, longitude: Double) =
        Host.idleUntil(15, latitude, longitude) { latitudes().lastOrNull()?.let { Math.abs(it - latitude) < 0.01 } == true }

    private fun stop(): Recorder {
        val fail = Recorder("stop fail", log)
        stopLocationUpdateByJs(StopLocationOptionsJSONObject().apply {
            success = Recorder("stop success", log)
            this.fail = fail
            complete = Recorder("stop complete", log)
        })
        return fail
    }

    @Test
    fun updatesReachTheChangeListenerInOrder() {
        start()
        assertEquals(listOf("start success", "start complete"), log)
        reach(39.9087, 116.3975)
        reach(31.2304, 121.4737)
        // Rounding gives 40 for 39.9087 and 31 for 31.2304. distinct keeps first appearances, so
        // the list shows the first place was reported before the second and no third place
        // appeared.
        val places = latitudes().map { Math.round(it) }.distinct()
        assertEquals(listOf(40L, 31L), places)
    }

    @Test
    fun failedFixesReachTheErrorListenerWithAMapsCode() {
        start()
        val errors = Recorder()
        onLocationChangeErrorByJs(errors)
        // No fix is fed, so up to 30 seconds pass with no GPS data until the error listener is
        // called.
        Host.idleUntil(30) { errors.calls.isNotEmpty() }
        val error = errors.calls.first().single() as UniError
        // The error names LOG_TAG_AMAP as its subject and carries a non-zero code, and no change
        // was delivered.
        assertEquals(LOG_TAG_AMAP, error.errSubject)
        assertNotEquals(0, error.errCode)
        assertTrue(changes.calls.isEmpty())
    }

    @Test
    fun afterOffLocationChangeNoFixReachesTheListener() {
        start()
        reach(39.9087, 116.3975)
        offLocationChangeByJs(changes)
        val seen = changes.calls.size
        // Six more seconds of the same fix, during which the count must not move. The condition
        // never holds, so all six seconds run.
        Host.idleUntil(6, 39.9087, 116.3975) { false }
        assertEquals(seen, changes.calls.size)
    }

    @Test
    fun stopLocationUpdateSucceedsThenCompletesAndLaterFixesReachNobody() {
        // Stopping before any start fails with 1000722 and then completes.
        assertEquals(1000722, (stop().calls.single().single() as UniError).errCode)
        assertEquals(listOf("stop fail", "stop complete"), log)
        log.clear()

        start()
        reach(39.9087, 116.3975)
        // Clears the change entries that reach logged, so only stop's entries and any later change
        // remain.
        log.clear()
        stop()
        assertEquals(listOf("stop success", "stop complete"), log)
        // The change listener logs too, so an unchanged log after six seconds of a new fix shows
        // that no fix reached it after the stop.
        Host.idleUntil(6, 31.2304, 121.4737) { false }
        assertEquals(listOf("stop success", "stop complete"), log)
    }

    @Test
    fun listenersBeforeAnyStartThrow1000722() {
        // Each function takes a callback. With no start in this test, each throws the UniError at
        // once rather than calling back.
        for (call in listOf(::onLocationChangeByJs, ::onLocationChangeErrorByJs, ::offLocationChangeByJs)) {
            val error = assertThrows(UniError::class.java) { call(Recorder()) }
            assertEquals(1000722, error.errCode)
        }
    }
}
