/*
 * Checks how initLocationOption turns GetLocationOptions into AMap's client option, first with
 * every default and then with each value given. It runs as a plain JUnit test without
 * Robolectric's runner.
 */
package uts.sdk.modules.hrGetLocationAmap

import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol
import com.amap.api.location.AMapLocationClientOption.GeoLanguage
import org.junit.Assert.assertEquals
import org.junit.Test

class InitLocationOptionTest {
    @Test
    fun defaults() {
        val options = GetLocationOptions()
        val option = initLocationOption(options)
        assertEquals(AMapLocationProtocol.HTTP, option.locationProtocol)
        assertEquals(AMapLocationMode.Hight_Accuracy, option.locationMode)
        assertEquals(2000L, option.interval)
        assertEquals(30000L, option.httpTimeOut)
        assertEquals(true, option.isNeedAddress)
        assertEquals(GeoLanguage.ZH, option.geoLanguage)
        // type is read from the options object after the call, not from the AMap option.
        assertEquals("GCJ02", options.type)
    }

    @Test
    fun givenValues() {
        val option = initLocationOption(GetLocationOptions(
            isHighAccuracy = false, protocol = "HTTPS", geoLanguage = "EN", interval = 5000, httpTimeOut = 8000, geocode = false
        ))
        assertEquals(AMapLocationProtocol.HTTPS, option.locationProtocol)
        assertEquals(AMapLocationMode.Battery_Saving, option.locationMode)
        assertEquals(5000L, option.interval)
        assertEquals(8000L, option.httpTimeOut)
        assertEquals(false, option.isNeedAddress)
        assertEquals(GeoLanguage.EN, option.geoLanguage)
    }
}
