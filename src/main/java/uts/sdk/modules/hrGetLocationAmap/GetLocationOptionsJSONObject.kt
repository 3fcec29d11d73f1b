/*
 * Carries the same location settings as GetLocationOptions, but as a UTSJSONObject subclass whose
 * properties are assigned after construction instead of being passed to a constructor.
 */
package uts.sdk.modules.hrGetLocationAmap

import com.amap.api.location.AMapLocationClientOption

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetLocationOptionsJSONObject : UTSJSONObject() {
    open var type: String? = null

    open var altitude: Boolean? = null

    open var geocode: Boolean? = null

    open var highAccuracyExpireTime: Number? = null

    open var isHighAccuracy: Boolean? = null

    /**
     * Unlike GetLocationOptions, success, fail and complete are UTSCallback values, so this class
     * fixes no parameter shape for them.
     */
    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null

    open var complete: UTSCallback? = null

    /**
     * Holds the AMap SDK enum itself, not its name as a string.
     */
    open var mode: AMapLocationClientOption.AMapLocationMode? = null

    open var isLocationCacheEnable: Boolean? = null

    open var interval: Number? = null

    open var isOnceLocation: Boolean? = null

    open var isOnceLocationLatest: Boolean? = null

    open var isSensorEnable: Boolean? = null

    open var isWifiActiveScan: Boolean? = null

    open var httpTimeOut: Number? = null

    open var isGpsFirst: Boolean? = null

    open var protocol: String? = null

    open var geoLanguage: String? = null

    open var enableBackgroundLocation: Boolean? = null

    open var foregroudNotification: ForegroudNotification? = null

    open var enableBatteryOptimization: Boolean? = null

    /**
     * Like every property above, this starts as null, so any setting left unassigned reads back as
     * null.
     */
    open var requestIgnoreBatteryOptimizationCode: Number? = null
}
