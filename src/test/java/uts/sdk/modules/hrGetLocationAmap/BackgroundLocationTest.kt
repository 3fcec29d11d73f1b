/*
 * Drives startLocationUpdateBackgroundByJs and requestIgnoreBatteryOptimization under Robolectric.
 * It checks what they leave on the host activity: the callbacks' order, a registered notification
 * channel, the battery-exemption settings screen started for result, the permissions asked for,
 * and fixes reaching a change listener. JUnit builds a new instance for each test, so each test
 * gets a fresh host activity from Host.start() before the module is called. A test starts updates
 * first and then answers the permission prompt with Host.answerPermissions, because
 * UTSAndroid.requestSystemPermission reports back only at that answer. Only after the answer does
 * it idle the clock.
 */
package uts.sdk.modules.hrGetLocationAmap

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundLocationTest {
    private val log = mutableListOf<String>()
    /**
     * This runs once per test instance. UniHostActivity.onCreate stores this activity and the app
     * context in UTSAndroid before any module call.
     */
    private val activity = Host.start().get()

    private fun startInBackground() = startLocationUpdateBackgroundByJs(GetLocationOptionsJSONObject().apply {
        success = Recorder("success", log)
        fail = Recorder("fail", log)
        complete = Recorder("complete", log)
        // This becomes the request code of the settings screen, which the first test expects to be
        // 77.
        requestIgnoreBatteryOptimizationCode = 77
    })

    @Test
    fun backgroundUpdatesPostTheChannelAskForBatteryExemptionAndDeliverFixes() {
        // Module-level state keeps its value across tests run in the same Robolectric sandbox, so
        // the flag is cleared before the channel lookup below depends on it.
        isCreateChannel = false
        startInBackground()
        Host.answerPermissions(activity, allow = true)
        // The log must be exactly success then complete: fail never ran and complete came last.
        assertEquals(listOf("success", "complete"), log)

        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(notificationManager.getNotificationChannel("com.elvivio.prt"))
        // The battery-exemption request is an activity started for result. Its data URI names the
        // package, and its request code is the one given in the options.
        val screen = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, screen.intent.action)
        assertEquals("package:com.elvivio.prt", screen.intent.dataString)
        assertEquals(77, screen.requestCode)

        val changes = Recorder()
        onLocationChangeByJs(changes)
        // Feeds the same GPS fix each second for up to 15 seconds and stops at the first change
        // delivered.
        Host.idleUntil(15, 39.9087, 116.3975) { changes.calls.isNotEmpty() }
        assertTrue(changes.calls.isNotEmpty())
    }

    @Test
    fun backgroundUpdatesAlsoAskForBackgroundLocationAndForegroundServiceButLaterForegroundOnesDoNot() {
        startInBackground()
        // One background start asks for coarse and fine location plus foreground service and
        // background location, in this order, in a single prompt.
        assertEquals(
            listOf(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        )
        // Denying leaves all four ungranted, so the foreground call that follows must prompt
        // again. Its prompt holds only the two location permissions.
        Host.answerPermissions(activity, allow = false)
        getLocationByJs(GetLocationOptionsJSONObject().apply { complete = Recorder() })
        assertEquals(
            listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        )
    }

    @Test
    fun batteryExemptionResolvesWithTheRealStateOnlyForItsRequestCode() {
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The shadow reports the package as already exempt, so the promise's value has to come
        // from this state.
        shadowOf(powerManager).setIgnoringBatteryOptimizations(activity.packageName, true)
        var exempt: Boolean? = null
        requestIgnoreBatteryOptimization(activity, activity, 55).then { value -> exempt = value }

        // A result for a different request code is ignored and leaves the promise unsettled.
        shadowOf(activity).callOnActivityResult(56, Activity.RESULT_OK, null)
        assertNull(exempt)
        // The promise resolves to true despite RESULT_CANCELED, matching the exemption set on the
        // shadow above rather than the result code.
        shadowOf(activity).callOnActivityResult(55, Activity.RESULT_CANCELED, null)
        assertEquals(true, exempt)
    }
}
