/*
 * Wraps an AMapLocationClient so callers can get location permissions, set up the client, and
 * start or stop continuous updates, with results reported through promises and the option
 * callbacks. startLocationUpdate drives the chain: prepareForLocationUpdates runs initPermission,
 * then initializeLocationClient, then adds activity-destroy hooks and, if asked, turns on
 * background mode. The client, the two change listeners and the desired coordinate type are shared
 * state. The LocationListener built during setup is handed this manager. startLocation and
 * stopLocation do nothing until a client exists.
 */
package uts.sdk.modules.hrGetLocationAmap

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint

import io.dcloud.uniapp.UniError
import io.dcloud.uts.Date
import io.dcloud.uts.Math
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.console
import io.dcloud.uts.utsArrayOf

open class AMapLocationManager(private val context: Context, private val activity: Activity) {
    /**
     * Starts as "GCJ02" and is replaced by options.type on each successful client setup.
     * getDesiredCoordType turns the stored string into the library's enum.
     */
    private var desiredCoordType: String = "GCJ02"
    private var amapLocationChangeListener: ((Any) -> Unit)? = null
    private var amapLocationChangeErrorListener: ((UniError) -> Unit)? = null
    /**
     * Stays null until initializeLocationClient runs. It is created once and then reused, so later
     * setups only replace its options and listener.
     */
    private var aMapLocationClient: AMapLocationClient? = null
    /**
     * Base list only; initPermission appends to a copy of it, depending on target SDK and the
     * background option.
     */
    private var requiredPermissions: UTSArray<String> = utsArrayOf(
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION"
    )

    open fun setAmapLocationChangeListener(amapLocationChangeListener: ((Any) -> Unit)?) {
        this.amapLocationChangeListener = amapLocationChangeListener
    }
    
    open fun getAmapLocationChangeListener(): ((Any) -> Unit)? {
        return this.amapLocationChangeListener
    }

    open fun setAmapLocationChangeErrorListener(amapLocationChangeErrorListener: ((UniError) -> Unit)?) {
        this.amapLocationChangeErrorListener = amapLocationChangeErrorListener
    }

    open fun getAmapLocationChangeErrorListener(): ((UniError) -> Unit)? {
        return this.amapLocationChangeErrorListener
    }

    // 启动/暂停定位
    open fun startLocation() {
        this.aMapLocationClient?.startLocation()
    }

    open fun stopLocation() {
        this.aMapLocationClient?.stopLocation()
    }

    // 初始化设置
    fun initializeLocationClient(options: GetLocationOptions): UTSPromise<Boolean> {
        // Any throw rejects with code 1000723 instead of escaping; initLocationOption has already
        // set options.type when it was null.
        return UTSPromise<Boolean> { resolve, reject ->
            try {
                // 设置apiKey
                setApiKey(this.context)
                // 调用 updatePrivacyShow与 updatePrivacyAgree 接口
                AMapLocationClient.updatePrivacyShow(this.activity, true, true)
                // Both privacy flags are set on every initialization, before the client is
                // constructed in the next step.
                AMapLocationClient.updatePrivacyAgree(this.activity, true)
                // 初始化 aMapLocationClient
                if (this.aMapLocationClient == null) {
                    this.aMapLocationClient = AMapLocationClient(this.context)
                }
                // 获取定位配置
                var option = initLocationOption(options)
                // 设置定位参数
                this.desiredCoordType = options.type!!
                // The option object comes from initLocationOption. Each setup also installs a
                // fresh LocationListener, which replaces any earlier one.
                this.aMapLocationClient!!.setLocationOption(option)
                // 设置定位回调监听
                this.aMapLocationClient!!.setLocationListener(LocationListener(this))

                resolve(true)
            } catch (error: Throwable) {
                // If error.message is null, the fixed fallback text is used.
                reject(UniError( LOG_TAG_AMAP, 1000723, error.message ?: "An error occurred while initializing AMapLocationClient."))
            }
        }
    }

    open fun startLocationUpdate(options: GetLocationOptions) {
        this.prepareForLocationUpdates(options)
            .then(fun () {
                this.aMapLocationClient?.startLocation()
                options.success?.invoke(true)
                options.complete?.invoke()
            })
            .`catch` { error ->
                console.log("manager.startLocationUpdate",error," at uni_modules/hr-getLocation-amap/utssdk/app-android/index.uts:100") // 输出错误信息
                // A null rejection reason skips fail, but complete still runs, so complete is
                // called once on either path.
                if(error != null) {
                    options.fail?.invoke(error)
                }
                options.complete?.invoke()
            }
    }

    /**
     * Clears both listeners first, then stops updates and turns off background mode with the flag
     * true. With no client, only the listeners change.
     */
    open fun stopLocationUpdate() {
        this.setAmapLocationChangeListener(null)
        this.setAmapLocationChangeErrorListener(null)
        this.aMapLocationClient?.stopLocation()
        this.aMapLocationClient?.disableBackgroundLocation(true)
    }

    // 权限
    private fun initPermission(options: GetLocationOptions): UTSPromise<Boolean> {
        return UTSPromise<Boolean> { resolve, reject ->
            val applicationInfo = activity.getApplicationInfo();
            val targetSdkVersion = applicationInfo.targetSdkVersion
            console.log(targetSdkVersion," at uni_modules/hr-getLocation-amap/utssdk/app-android/index.uts:120")
            // Copies the base list so the pushes below never make the field grow across calls. For
            // example, targetSdkVersion 29 with enableBackgroundLocation true gives the two
            // location permissions plus FOREGROUND_SERVICE and ACCESS_BACKGROUND_LOCATION, four in
            // all. Target 23 adds the two storage permissions instead.
            val requiredPermissions = utsArrayOf(*this.requiredPermissions.toTypedArray())
            // This is an equality test, so only target 23 exactly adds the storage permissions.
            if (targetSdkVersion == Build.VERSION_CODES.M) {
                // android6.0 打开外部存储权限
                requiredPermissions.push(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (targetSdkVersion >= Build.VERSION_CODES.P && options.enableBackgroundLocation == true) {
                // android9.0+ 前台服务权限
                requiredPermissions.push(Manifest.permission.FOREGROUND_SERVICE);
            }
            if (targetSdkVersion >= Build.VERSION_CODES.Q && options.enableBackgroundLocation == true) {
                // android10.0+ 后台定位权限
                requiredPermissions.push(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }

            // 获取未授权的权限列表
            val deniedPermissions = UTSAndroid.getSystemPermissionDenied(activity, requiredPermissions);
            // Only permissions still denied are requested. When none are denied, the promise
            // resolves at once without a prompt.
            if (deniedPermissions.length > 0) {
                UTSAndroid.requestSystemPermission(this.activity, deniedPermissions, fun (allRight : Boolean, _ : UTSArray<String>) {
                    // Resolves only if every requested permission was granted. Any refusal rejects
                    // with the PERMISSION_NOT_ENOUGH_ERROR error.
                    if (allRight) {
                        resolve(true);
                    } else {
                        val error = getUniError(PERMISSION_NOT_ENOUGH_ERROR);
                        console.log(PERMISSION_NOT_ENOUGH_ERROR," at uni_modules/hr-getLocation-amap/utssdk/app-android/index.uts:144")
                        reject(error);
                    }
                }, fun (_, _) {});
            } else {
                resolve(true);
            }
        }
    }

    /**
     * The steps run strictly in order, and a rejection from either one is passed on to reject
     * unchanged. So the client is never set up unless permissions resolved.
     */
    open fun prepareForLocationUpdates(options: GetLocationOptions): UTSPromise<Boolean> {
        return UTSPromise<Boolean> {resolve, reject ->
            this.initPermission(options).then(fun (){
                this.initializeLocationClient(options).then(fun (){
                    // A destroy hook is added each time this point is reached. It stops updates if
                    // a client exists.
                    UTSAndroid.onAppActivityDestroy(fun () {
                        this.aMapLocationClient?.stopLocation();
                    });
                    if (options.enableBackgroundLocation == true) {
                        // Background mode relies on the client created in the step just above.
                        this.requestBackgroundLocaton(options);

                        // This second hook is added only in background mode. Besides turning off
                        // background location, it releases the client with onDestroy.
                        UTSAndroid.onAppActivityDestroy(fun () {
                            this.aMapLocationClient?.disableBackgroundLocation(true);
                            this.aMapLocationClient?.onDestroy();
                        });
                    }

                    resolve(true);
                })
                .`catch`(reject);
            }).`catch`(reject);
        };
    }

    fun requestBackgroundLocaton(options: GetLocationOptions) {

        // The id is the current time plus a random offset from 0 to 999, then narrowed to Int for
        // the notification.
        noticeId = Date.now() + Math.floor(Math.random() * 1000);
        this.aMapLocationClient?.enableBackgroundLocation(noticeId.toInt(), buildNotification(context, activity));

        val batteryOptimizationCode = options.requestIgnoreBatteryOptimizationCode;
        // Battery optimization is requested only when the flag is true and a request code was
        // supplied.
        if (options.enableBatteryOptimization == true && batteryOptimizationCode != null) {
            requestIgnoreBatteryOptimization(context, activity, batteryOptimizationCode);
        }
    }

    open fun setLocationChangeListener(listener: ((Any) -> Unit)?) {
        this.setAmapLocationChangeListener(listener)
    }

    open fun setLocationChangeErrorListener(listener: ((Any) -> Unit)?) {
        this.setAmapLocationChangeErrorListener(listener)
    }

    /**
     * Returns whatever mapAmapCoordTypeToCoordType gives for the stored string. The return type
     * allows null.
     */
    open fun getDesiredCoordType(): CoordinateConverter.CoordType? {
        return mapAmapCoordTypeToCoordType(this.desiredCoordType)
    }

    // 将坐标从指定坐标系转换为高德坐标，失败时返回 null
    open fun convertCoordinates(originalPoint: DPoint?, coordType: CoordinateConverter.CoordType): DPoint? {
        // Null input and any exception during conversion both give null, so callers must check the
        // result.
        if (originalPoint == null) {
            return null
        }
        try {
            val converter = CoordinateConverter(this.context)
            converter.from(coordType)
            converter.coord(originalPoint)
            return converter.convert()
        } catch (error: Throwable) {
            return null
        }
    }
}
