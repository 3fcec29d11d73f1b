/*
 * Forwards AMap location callbacks to the listeners held by an AMapLocationManager, choosing the
 * path by error code. A successful fix has its latitude and longitude optionally converted to the
 * manager's desired coordinate type. It is then copied into a UTSJSONObject and handed to the
 * change listener. A failed fix becomes a UniError for the error listener. If the matching
 * listener is unset, nothing is built or delivered.
 */
package uts.sdk.modules.hrGetLocationAmap

import android.os.Bundle
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.location.AMapLocationQualityReport
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSJSONObject

/**
 * Keeps no state of its own: on every callback it reads the listeners, the desired coordinate type
 * and the conversion from the manager, so changes made there apply from the next fix.
 */
class LocationListener(private var locationManager: AMapLocationManager) : AMapLocationListener {

    override fun onLocationChanged(location: AMapLocation) {
        // 检查定位结果是否成功
        if (location.errorCode == 0) {
            // The payload is only assembled when a change listener is registered, so no conversion
            // runs otherwise.
            if (this.locationManager.getAmapLocationChangeListener() != null) {
                // Starts from the raw fix coordinates; declared nullable so the value returned by
                // convertCoordinates can replace it.
                var coord: DPoint? = DPoint(location.latitude, location.longitude)
                val desiredCoordType = this.locationManager.getDesiredCoordType()
                // 使用用户定义的坐标系进行转换
                if (desiredCoordType !== null) {
                    coord = this.locationManager.convertCoordinates(coord, desiredCoordType)
                }
                // Only latitude and longitude are taken from coord and so reflect the conversion;
                // every other field, accuracy included, is copied unchanged from the AMap fix.
                this.locationManager.getAmapLocationChangeListener()?.invoke(object : UTSJSONObject() {
                    var accuracy: Float = location.accuracy // 获取精度信息
                    var adCode: String? = location.adCode // 获取地区编码
                    var address: String? = location.address // 获取地址信息
                    var altitude: Double = location.altitude // 获取高度
                    var aoiName: String? = location.aoiName // 获取当前定位点的AOI信息
                    var bearing: Float = location.bearing // 获取方向角信息
                    var buildingId: String? = location.buildingId // 获取建筑物ID
                    var city: String? = location.city // 获取城市
                    var cityCode: String? = location.cityCode // 获取城市编码
                    var conScenario: Int = location.conScenario
                    // Reports the type the coordinates were converted to, or null when they were
                    // left as AMap delivered them.
                    var coordType: CoordinateConverter.CoordType? = desiredCoordType
                    var country: String? = location.country // 获取国家信息
                    var description: String? = location.description // 获取描述信息
                    var district: String? = location.district // 获取城区信息
                    var errorCode: Int = location.errorCode // 获取错误码，0表示没有错误，非0表示有错误
                    var errorInfo: String? = location.errorInfo // 获取错误信息
                    var extras: Bundle? = location.extras // 获取附加信息
                    var floor: String? = location.floor // 获取楼层信息
                    var gpsAccuracyStatus: Int = location.gpsAccuracyStatus // 获取GPS精度状态信息
                    var latitude: Double? = coord?.latitude // 获取纬度
                    var locationDetail: String? = location.locationDetail
                    var locationQualityReport: AMapLocationQualityReport? = location.locationQualityReport // 获取定位质量信息
                    var locationType: Int = location.locationType // 获取定位类型
                    var longitude: Double? = coord?.longitude // 获取经度
                    var poiName: String? = location.poiName // 获取POI名称
                    var provider: String? = location.provider // 获取定位提供者
                    var province: String? = location.province // 获取省份
                    var road: String? = location.road // 获取道路
                    var satellites: Int = location.satellites // 获取卫星数
                    var speed: Float = location.speed // 获取速度
                    var street: String? = location.street // 获取街道名称
                    var streetNum: String? = location.streetNum // 获取门牌号
                    var trustedLevel: Int = location.trustedLevel // 获取可信度
                })
            }
        } else {
            if (this.locationManager.getAmapLocationChangeErrorListener() != null) {
                // The message joins errorInfo and locationDetail with no separator, and the code
                // passed on is AMap's own error code.
                val apiError = UniError(LOG_TAG_AMAP, location.errorCode, "${location.errorInfo}${location.locationDetail}")
                this.locationManager.getAmapLocationChangeErrorListener()?.invoke(apiError)
            }
        }
    }

}
