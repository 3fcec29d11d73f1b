/*
 * Holds the settings for one location request made through the AMap location client, as a
 * UTSObject whose constructor takes every setting. Each parameter is an open, nullable var that
 * defaults to null, so a caller names only the settings it needs and the rest stay null. No
 * checks, defaults or conversions happen here.
 */
package uts.sdk.modules.hrGetLocationAmap

import com.amap.api.location.AMapLocationClientOption

import io.dcloud.uts.UTSObject

/**
 * The callbacks are plain Kotlin function types: success and fail each receive one non-null Any,
 * and complete receives nothing. mode uses the AMap SDK's own AMapLocationMode enum rather than a
 * string. The numeric settings accept any Number, and no unit is fixed here.
 */
open class GetLocationOptions(
    /**
     * 坐标系类型，如 wgs84、gcj02。
     */

    open var type : String? = null,

    /**
     * 是否返回高度信息。
     */
    open var altitude : Boolean? = null,

    /**
     * 是否返回经纬度的地址描述。
     */
    open var geocode : Boolean? = null,

    /**
     * 高精度定位超时时间。
     */
    open var highAccuracyExpireTime : Number? = null,

    /**
     * 是否追求高精度定位。
     */
    open var isHighAccuracy : Boolean? = null,

    open var success : ((any: Any) -> Unit)? = null,

    open var fail : ((any: Any) -> Unit)? = null,

    open var complete : (() -> Unit)? = null,

    /**
     * 定位模式。
     */
    open var mode : AMapLocationClientOption.AMapLocationMode? = null,

    /**
     * 是否开启缓存。
     */
    open var isLocationCacheEnable : Boolean? = null,

    /**
     * 定位时间间隔。
     */
    open var interval : Number? = null,

    /**
     * 设置是单次定位还是连续定位。
     */
    open var isOnceLocation : Boolean? = null,

    open var isOnceLocationLatest : Boolean? = null,

    /**
     * 是否使用设备传感器。
     */
    open var isSensorEnable : Boolean? = null,

    /**
     * 设置是否主动扫描 wifi。
     */
    open var isWifiActiveScan : Boolean? = null,

    /**
     * 设置网络请求超时时间。
     */
    open var httpTimeOut : Number? = null,

    /**
     * 设置是否优先返回 GPS 定位结果。
     */
    open var isGpsFirst : Boolean? = null,

    /**
     * 网络请求协议，http 或 https。
     */
    open var protocol : String? = null,

    /**
     * 设置逆地址编码返回语言。
     */
    open var geoLanguage : String? = null,

    /**
     * 是否开启后台定位。
     */
    open var enableBackgroundLocation : Boolean? = null,

    open var foregroudNotification : ForegroudNotification? = null,

    /**
     * 电池优化相关配置开关。
     */
    open var enableBatteryOptimization : Boolean? = null,

    /**
     * 请求忽略电池优化时使用的请求码。
     */
    open var requestIgnoreBatteryOptimizationCode : Number? = null
) : UTSObject()
