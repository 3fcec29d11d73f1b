/*
 * Exposes location functions on Android through a location SDK, with callback-style entry points
 * and JS-facing wrappers that turn JSON option objects into GetLocationOptions. Each call looks up
 * the current app context and activity, reports a UniError built from the shared error maps when
 * either is missing, and otherwise gets or creates one AMapLocationManager per activity from
 * locationManagerMap. Later stop, listen and unlisten calls find that same manager through the
 * current activity, so startLocationUpdate or getLocation must run first for that activity.
 * Helpers build the SDK client options, the foreground notification, the API key setup and the
 * battery-optimization checks.
 */
package uts.sdk.modules.hrGetLocationAmap

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.core.app.NotificationCompat

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.CoordinateConverter

import io.dcloud.uniapp.UniError
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.console

/**
 * Meta-data name under the application node that setApiKey reads the SDK key from.
 */
val A_MAP_SDK_KEY = "aMapSDKKey";

val LOG_TAG = "hr-getLocation-amap";
/**
 * Sub-subjects derived from LOG_TAG, so an error's errSubject shows which area raised it, such as
 * the SDK key or permissions.
 */
val LOG_TAG_AMAP = "${LOG_TAG}::amap";
val LOG_TAG_PERMISSION = "${LOG_TAG}::permission";

//#region 统一错误对象
//上下文不能为空
val CONTEXT_IS_NULL_ERROR = Map<String, Any>().apply {
    set("errSubject", LOG_TAG);
    set("errCode", 1000720);
};

/**
 * The value kept in runBlock1 is only a by-product: evaluating this top-level initializer adds
 * errMsg to the map, so getUniError later finds all three keys it casts.
 */
val runBlock1 = CONTEXT_IS_NULL_ERROR.set("errMsg", "context cannot be null.");

//activity不能为空
val ACTIVITY_IS_NULL_ERROR = Map<String, Any>().apply {
    set("errSubject", LOG_TAG);
    set("errCode", 1000721);
};
/**
 * As with runBlock1, this initializer completes ACTIVITY_IS_NULL_ERROR with its errMsg entry.
 */
val runBlock2 = ACTIVITY_IS_NULL_ERROR.set("errMsg", "activity cannot be null.");

//必须先调用startLocationUpdate 或 startLocationUpdateBackground方法。
val MUST_CALL_START_LOCATION_FIRST_ERROR = Map<String, Any>();
/**
 * apply fills errSubject and errCode and returns the same map, so the chained set adds errMsg to
 * MUST_CALL_START_LOCATION_FIRST_ERROR itself; stop, onLocationChange, onLocationChangeError and
 * offLocationChange report it when no manager exists for the activity.
 */
val runBlock3 = MUST_CALL_START_LOCATION_FIRST_ERROR.apply {
    set("errSubject", LOG_TAG);
    set("errCode", 1000722);
}.set("errMsg", "\u5fc5\u987b\u5148\u8c03\u7528uni.startLocationUpdate \u6216 uni.startLocationUpdateBackground\u65b9\u6cd5\u3002");

//用户拒绝了部分权限。
val PERMISSION_NOT_ENOUGH_ERROR = Map<String, Any>();
/**
 * Builds the permission error map under the permission subject, using the same apply-then-set
 * chain.
 */
val runBlock4 = PERMISSION_NOT_ENOUGH_ERROR.apply {
    set("errSubject", LOG_TAG_PERMISSION);
    set("errCode", 1000710);
}.set("errMsg", "\u7528\u6237\u62d2\u7edd\u4e86\u90e8\u5206\u6743\u9650\u3002");

//Application metadata cannot be null.
val APPLICATION_METADATA_IS_NULL_ERROR = Map<String, Any>();
/**
 * Filled the same way, with errSubject taken from LOG_TAG_PERMISSION.
 */
val runBlock5 = APPLICATION_METADATA_IS_NULL_ERROR.apply {
    set("errSubject", LOG_TAG_PERMISSION);
    set("errCode", 1000730);
}.set("errMsg", "Application metadata cannot be null.");

//高德apiKey为空或未配置。
val AMAP_KEY_ERROR = Map<String, Any>();
/**
 * Uses the SDK-key subject; the whole map is ready once file-level initialization has run.
 */
val runBlock6 = AMAP_KEY_ERROR.apply {
    set("errSubject", LOG_TAG_AMAP);
    set("errCode", 1000740);
}.set("errMsg", "\u9ad8\u5fb7apiKey\u4e3a\u7a7a\u6216\u672a\u914d\u7f6e\u3002");
//#endregion

val APPLICATION_METADATA_ERROR_MESSAGE = "Application metadata cannot be null.";
val AMAP_KEY_ERROR_MESSAGE = "Application metadata cannot be null.";

//咱只考虑安卓8.0以上的后台通知栏问题
val NOTIFICATION_CHANNEL_NAME = "\u6301\u7eed\u83b7\u53d6\u4f4d\u7f6e\u4fe1\u606f";

/**
 * Mutable file-level value; no code in this file reads or changes it.
 */
var noticeId: Number = 23456;

// 以activity为键，AMapLocationManager为值的映射
val locationManagerMap = Map<Activity, AMapLocationManager>();

//是否已创建通道
var isCreateChannel = false;

// 获取电池优化的状态
fun queryBatteryOptimizeStatus(context: Context, activity: Activity): UTSPromise<Boolean> {
    // Never rejects: every branch resolves a Boolean, so callers can rely on the then path.
    return UTSPromise { resolve, reject ->
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the power manager has no battery-optimization exemption query, so false
            // is reported.
            resolve(false);
        } else {
            // True means the package is already exempt from battery optimization.
            val isIgnoring = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(
                context.getPackageName()
            );
            resolve(isIgnoring);
        }
    };
}
/**
 * 申请加入电池优化白名单
 */
fun requestIgnoreBatteryOptimization(context: Context, activity: Activity, requestCode: Number): UTSPromise<Boolean> {
    // The result listener is registered before the settings screen is launched, so a result that
    // comes back quickly is not missed.
    return UTSPromise { resolve, reject ->
        // 回调设置返回结果
        UTSAndroid.onAppActivityResult { _requestCode: Int, _resultCode: Int, data: Intent? ->
            // 此回调可能存在多种请求。校验requestCode确认是否是设置回调
            if (_requestCode == requestCode.toInt()) {
                // The promise settles only after the settings screen returns and the status is
                // queried again, so the value shows what the user chose and not merely that the
                // screen closed.
                queryBatteryOptimizeStatus(context, activity).then { isIgnoring ->
                    resolve(isIgnoring);
                } .`catch` {  error ->
                    reject(error);
                };
            }
        };

        // Below API 23 no settings screen is started and the registered listener has nothing to
        // match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //启动设置界面，申请加入白名单
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package URI targets the prompt at this app instead of opening the general list.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));

            // requestCode is converted to Int both here and in the listener, so values beyond the
            // Int range must not be passed or the two could disagree.
            activity.startActivityForResult(intent, requestCode.toInt());
        } else {
            resolve(false); //小于6.0无法调用
        }

    };
}

/**
 * 构造后台定位时的菜单栏通知
 */
fun buildNotification(context: Context, activity: Activity): Notification {
    // Builds a low-importance notification whose channel, on API 26 and above, is created at most
    // once per process.
    val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
    // The package name serves as channel id, so the channel created below and the builder always
    // refer to the same channel.
    val channelId = activity.getPackageName();
    // The app name becomes the notification title.
    val appName = UTSAndroid.getAppName();

    // android 8.0 及以上，创建渠道
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isCreateChannel) {
        // Low importance keeps the persistent notification silent.
        val importance = NotificationManager.IMPORTANCE_LOW;

        val channel = NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, importance);

        channel.setShowBadge(false);
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC;
        // Creation is guarded by isCreateChannel, a process-wide flag, so later builds reuse the
        // channel rather than registering it again.
        notificationManager.createNotificationChannel(channel);

        isCreateChannel = true;
    }

    // 构造通知
    val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId);
    builder.setContentTitle(appName);
    builder.setContentText("\u6b63\u5728\u540e\u53f0\u6301\u7eed\u83b7\u53d6\u4f4d\u7f6e\u4fe1\u606f");
    // Uses the platform's built-in location icon, so no app resource is needed.
    builder.setSmallIcon(android.R.drawable.ic_menu_mylocation);
    builder.setWhen(System.currentTimeMillis());

    // 构造前台显示Notification
    return builder.build();
}
/**
 * 从AndroidManifest.xml中配置的meta-data节点下，获取Key的值
 * @throws 当获取的metadata为null时抛出异常
 */
fun setApiKey(context: Context) {
    // Must run before a location client is used, because the key is set on the SDK class and not
    // on an instance.
    val packageName: String = context.getPackageName();
    // 第二个参数：128 (PackageManager.GET_META_DATA)，必须要有该参数,不然获取不到meta节点数据。
    val ai: ApplicationInfo = context.getPackageManager().getApplicationInfo(
        packageName, PackageManager.GET_META_DATA);

    // Without the GET_META_DATA flag, or with no meta-data in the manifest, metaData is null and a
    // UTSError is thrown.
    if (ai.metaData == null) {
        throw UTSError(APPLICATION_METADATA_ERROR_MESSAGE);
    }

    // Bundle.getString yields null when the entry is absent or not a String, which leads to the
    // throw below.
    var apiKey: String? = ai.metaData.getString(A_MAP_SDK_KEY);

    if (apiKey == null) {
        throw UTSError(AMAP_KEY_ERROR_MESSAGE);
    }

    //设置定位key
    AMapLocationClient.setApiKey(apiKey);
}
        

/**
 * 配置高德的定位参数
 */
fun initLocationOption(options: GetLocationOptions): AMapLocationClientOption {
    // 初始化AMapLocationClientOption对象
    val mOption = AMapLocationClientOption();

    // Writes the default back into the caller's options object, so later readers of options.type
    // see GCJ02 when nothing was given.
    options.type = options.type ?: "GCJ02"; // 不指定则为 GCJ02

    // Local defaults; each one is overridden only when the matching option passes the checks
    // below.
    var protocol: AMapLocationClientOption.AMapLocationProtocol = AMapLocationClientOption.AMapLocationProtocol.HTTP;
    var mLocationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
    var isGpsFirst: Boolean = false;
    var httpTimeOut: Number = 30 * 1000;
    var interval: Number = 2000;
    var mNeedAddress: Boolean = true;
    var isOnceLocationLatest: Boolean = false;
    var isSensorEnable: Boolean = false;
    var isWifiActiveScan: Boolean = true;
    var isLocationCacheEnable: Boolean = true;
    var language: AMapLocationClientOption.GeoLanguage = AMapLocationClientOption.GeoLanguage.ZH;

    // Only the exact string HTTPS switches protocol; any other value, including lowercase, keeps
    // HTTP.
    if (options.protocol == "HTTPS") {
        protocol = AMapLocationClientOption.AMapLocationProtocol.HTTPS;
    }

    // Only an explicit false picks battery-saving mode; null or true keep high accuracy.
    if (options.isHighAccuracy == false) {
        mLocationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving;
    }

    /** options: isGpsFirst */
    // 可选，设置是否gps优先，只在高精度模式下有效。默认关闭
    isGpsFirst = if (options.isGpsFirst != null && UTSAndroid.`typeof`(options.isGpsFirst) == "boolean") options.isGpsFirst!!
        else false;
    /** options: httpTimeOut */
    // 可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
    httpTimeOut = if (options.httpTimeOut != null && UTSAndroid.`typeof`(options.httpTimeOut) == "number") options.httpTimeOut!!
        else 30 * 1000;
    /** options: interval */
    // 可选，设置定位间隔。默认为2秒
    interval = if (options.interval != null && UTSAndroid.`typeof`(options.interval) == "number") options.interval!!
        else 2000;
    /** options: geocode */
    // 可选，设置是否返回地址信息（默认返回地址信息）
    mNeedAddress = if (options.geocode != null && UTSAndroid.`typeof`(options.geocode) == "boolean") options.geocode!!
        else true;
    /** options: isOnceLocationLatest */
    //可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
    isOnceLocationLatest = if (options.isOnceLocationLatest != null && UTSAndroid.`typeof`(options.isOnceLocationLatest) == "boolean") options.isOnceLocationLatest!!
        else false;
    /** options: isSensorEnable */
    //可选，设置是否使用传感器。默认是false
    isSensorEnable = if (options.isSensorEnable != null && UTSAndroid.`typeof`(options.isSensorEnable) == "boolean") options.isSensorEnable!!
        else false;
    /** options: isWifiActiveScan */
    //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
    isWifiActiveScan = if (options.isWifiActiveScan != null && UTSAndroid.`typeof`(options.isWifiActiveScan) == "boolean") options.isWifiActiveScan!!
        else true;
    /** options: isLocationCacheEnable */
    //可设置是否使用缓存定位，默认为true
    isLocationCacheEnable = if (options.isLocationCacheEnable != null && UTSAndroid.`typeof`(options.isLocationCacheEnable) == "boolean") options.isLocationCacheEnable!!
        else true;

    // Only EN changes the language; any other value keeps ZH.
    if (options.geoLanguage == "EN") {
        language = AMapLocationClientOption.GeoLanguage.EN;
    }

    //可选，设置高德定位的通讯协议
    AMapLocationClientOption.setLocationProtocol(protocol);

    //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度
    mOption.setLocationMode(mLocationMode);

    //可选，设置是否gps优先，只在高精度模式下有效。默认关闭
    mOption.setGpsFirst(isGpsFirst);

    //可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
    mOption.setHttpTimeOut(httpTimeOut.toLong());

    //可选，设置定位间隔。默认为2秒
    mOption.setInterval(interval.toLong());

    //可选，设置是否需要地址信息
    mOption.setNeedAddress(mNeedAddress);

    //可选，设置是否单次定位。默认是false
    mOption.setOnceLocation(false);

    //可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
    mOption.setOnceLocationLatest(isOnceLocationLatest);

    //可选，设置是否使用传感器。默认是false
    mOption.setSensorEnable(isSensorEnable);

    //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
    mOption.setWifiScan(isWifiActiveScan);

    //可设置是否使用缓存定位，默认为true
    mOption.setLocationCacheEnable(isLocationCacheEnable);

    //可选，设置逆地址解析的时候返回的语言类型，仅在海外逆地址中生效，默认中文
    mOption.setGeoLanguage(language);

    return mOption;
}

/**
 * 根据UniError定义结构，获取UniError对象。
 */
fun getUniError(errorInfo: Map<String, Any>): UniError {
    // The map must hold errSubject and errMsg as String and errCode as Number, or the casts fail.
    return UniError(
        errorInfo["errSubject"] as String,
        errorInfo["errCode"] as Number,
        errorInfo["errMsg"] as String
    );
}

/**
 * 根据options配置转高德的CoordinateConverter.CoordType
 */
fun mapAmapCoordTypeToCoordType(amapCoordType: String): CoordinateConverter.CoordType? {
    // Matching is exact and case-sensitive; any other string, including GCJ02, returns null.
    when (amapCoordType) {
        "MAPABC" -> {
            return CoordinateConverter.CoordType.MAPABC;
        }
        "MAPBAR" -> {
            // 图吧坐标系
            return CoordinateConverter.CoordType.MAPBAR;
        }
        "SOSOMAP" -> {
            // 搜搜坐标系
            return CoordinateConverter.CoordType.SOSOMAP;
        }
        "GPS" -> {
            // 原始GPS坐标
            return CoordinateConverter.CoordType.GPS;
        }
        "BAIDU" -> {
            // 百度坐标系
            return CoordinateConverter.CoordType.BAIDU;
        }
        "ALIYUN" -> {
            // 阿里云坐标系
            return CoordinateConverter.CoordType.ALIYUN;
        }
        "GOOGLE" -> {
            // 谷歌坐标系
            return CoordinateConverter.CoordType.GOOGLE;
        }
    }
    return null;
}
//#region 本地内部执行的方法
/**
 * 获取AMapLocationManager实例
 */
fun getLocationManager(context: Context, activity: Activity): AMapLocationManager {
    // Lazily creates one manager per activity and keeps it in locationManagerMap, so every later
    // call with the same activity shares its listeners and update state.
    var locationManager: AMapLocationManager? = locationManagerMap.get(activity);
    if (locationManager == null) {
        locationManager = AMapLocationManager(context, activity);
        locationManagerMap.set(activity, locationManager);
    }
    return locationManager;
}
//#endregion

//#region 方法
/**
 *  获取当前的地理位置、速度。
 */
fun getLocation(options: GetLocationOptions) {
    // Both lookups may return null; each is checked below before anything is started.
    val context: Context? = UTSAndroid.getAppContext();
    val activity: Activity? = UTSAndroid.getUniActivity();

    if (context == null) {
        var errorObj: UniError = getUniError(CONTEXT_IS_NULL_ERROR);
        options.fail?.invoke(errorObj);
        options.complete?.invoke();
        return;
    }


    if (activity == null) {
        var errorObj: UniError = getUniError(ACTIVITY_IS_NULL_ERROR);
        options.fail?.invoke(errorObj);
        options.complete?.invoke();
        return;
    }

    // With no callbacks at all no location is requested, since the result would have nowhere to
    // go.
    if (options.success == null && options.fail == null && options.complete == null) {
        return;
    }

    val locationManager = getLocationManager(context, activity);
    // Single-shot is forced no matter what the caller passed; the once-only result comes from the
    // listener below clearing itself.
    options.isOnceLocation = true;
    // Listeners are attached and startLocation is called only after prepareForLocationUpdates
    // resolves; on rejection only fail and complete run.
    locationManager.prepareForLocationUpdates(options).then(fun() {
        locationManager.setLocationChangeListener({ res ->
            // 只返回一次
            locationManager.setAmapLocationChangeListener(null);
            locationManager.setAmapLocationChangeErrorListener(null);
            locationManager.stopLocationUpdate();
            options.success?.invoke(res);
            options.complete?.invoke();
        });

        // The error listener stays registered; it reports fail and complete for each error it
        // receives.
        locationManager.setLocationChangeErrorListener({ err ->
            options.fail?.invoke(err);
            options.complete?.invoke();
        });

        locationManager.startLocation();

    }).`catch`(fun(error: Any?) {
        // A null rejection value skips fail but still calls complete, so complete always runs on
        // this path.
        if (error != null) {
            options.fail?.invoke(error);
        }
        options.complete?.invoke();
    });
}

/**
 *  监听实时地理位置变化事件。
 */
fun startLocationUpdate(options: GetLocationOptions) {
    // Unlike getLocation, this continues even when no callbacks are supplied.
    val context: Context? = UTSAndroid.getAppContext();
    val activity: Activity? = UTSAndroid.getUniActivity();


    if (context == null) {
        var errorObj: UniError = getUniError(CONTEXT_IS_NULL_ERROR);
        console.log(errorObj," at uni_modules/hr-getLocation-amap/utssdk/app-android/index.uts:378")
        options.fail?.invoke(errorObj);
        options.complete?.invoke();
        return;
    }


    if (activity == null) {
        var errorObj: UniError = getUniError(ACTIVITY_IS_NULL_ERROR);
        console.log(errorObj," at uni_modules/hr-getLocation-amap/utssdk/app-android/index.uts:383")
        options.fail?.invoke(errorObj);
        options.complete?.invoke();
        return;
    }

    // The manager stored here is the one that stop, on and off calls later find through the same
    // activity.
    val locationManager = getLocationManager(context, activity);
    // Overrides any caller value, making this path continuous; getLocation forces the opposite.
    options.isOnceLocation = false;
    // The manager receives the whole options object, including the fail and complete callbacks.
    locationManager.startLocationUpdate(options);
}

/*
 * 开启后台持续定位
 */
fun startLocationUpdateBackground(options: GetLocationOptions) {
    // 配置为允许后台定位
    options.enableBackgroundLocation = true;
    // Turns on the battery option unless it was explicitly false. Example: null gives true, true
    // gives true, false stays false.
    options.enableBatteryOptimization = options.enableBatteryOptimization != false;

    // Same entry point as foreground updates; only the two flags set above differ.
    startLocationUpdate(options);
}

/**
 * 关闭监听实时位置变化事件
 */
fun stopLocationUpdate(stopLocationOptions: StopLocationOptions) {
    // Looks the manager up by the current activity, so a stop from another activity finds no
    // manager and reports the must-start-first error.
    val activity: Activity? = UTSAndroid.getUniActivity();
    var locationManager: AMapLocationManager? = locationManagerMap.get(activity);

    if (locationManager == null) {
        var errorObj: UniError = getUniError(MUST_CALL_START_LOCATION_FIRST_ERROR);
        stopLocationOptions.fail?.invoke(errorObj);
        stopLocationOptions.complete?.invoke();
        return;
    }
    // The manager is stopped but stays in locationManagerMap, so a later start for this activity
    // reuses it.
    locationManager.stopLocationUpdate();
    stopLocationOptions.success?.invoke();
    stopLocationOptions.complete?.invoke();
}

/**
 * 监听地理位置变化（需要配合startLocationUpdate或startLocationUpdateBackground接口）
 */
fun onLocationChange(callback: (res: Any) -> Unit) {
    // Unlike stopLocationUpdate, a missing manager is thrown to the caller as a UniError instead
    // of being passed to a callback.
    val activity: Activity? = UTSAndroid.getUniActivity();
    var locationManager: AMapLocationManager? = locationManagerMap.get(activity);

    if (locationManager == null) {
        throw getUniError(MUST_CALL_START_LOCATION_FIRST_ERROR)
    }
    locationManager.setLocationChangeListener(callback);
}



/**
 * 监听地理位置变化错误（需要配合startLocationUpdate或startLocationUpdateBackground接口）
 */
fun onLocationChangeError(callback: (error: Any) -> Unit) {
    // Same lookup and synchronous throw as onLocationChange, applied to the error listener.
    val activity: Activity? = UTSAndroid.getUniActivity();
    var locationManager: AMapLocationManager? = locationManagerMap.get(activity);

    if (locationManager == null) {
        throw getUniError(MUST_CALL_START_LOCATION_FIRST_ERROR)
    }
    locationManager.setLocationChangeErrorListener(callback);
}
/**
 * 取消监听地理位置变化。若某一个callback不填，则移除该事件下所有监听函数。
 */
fun offLocationChange(callback: (res: Any) -> Unit) {
    // The callback argument is not used; the manager's location listener is always set to null.
    val activity: Activity? = UTSAndroid.getUniActivity();
    var locationManager: AMapLocationManager? = locationManagerMap.get(activity);
    if (locationManager == null) {
        throw getUniError(MUST_CALL_START_LOCATION_FIRST_ERROR)
    }
    locationManager.setLocationChangeListener(null);
}
//#endregion


//#region JS相关的API

/**
 *  获取当前的地理位置、速度。
 */
fun getLocationByJs(options: GetLocationOptionsJSONObject) {
    // Each JSON field is copied one by one and the callbacks are wrapped in lambdas, so a field
    // added to the options must also be added in all three wrappers. Because success, fail and
    // complete are always non-null here, the early return for missing callbacks in getLocation
    // never triggers from JS.
    getLocation(GetLocationOptions(
        type = options.type,
        altitude = options.altitude,
        geocode = options.geocode,
        highAccuracyExpireTime = options.highAccuracyExpireTime,
        isHighAccuracy = options.isHighAccuracy,
        success = { result ->
            options.success?.invoke(result);
        },
        fail = { error ->
            options.fail?.invoke(error);
        },
        complete = {
            options.complete?.invoke();
        },
        // AMapLocationManager新增的字段
        mode = options.mode,
        isLocationCacheEnable = options.isLocationCacheEnable,
        interval = options.interval,
        isOnceLocation = options.isOnceLocation,
        isOnceLocationLatest = options.isOnceLocationLatest,
        isSensorEnable = options.isSensorEnable,
        isWifiActiveScan = options.isWifiActiveScan,
        httpTimeOut = options.httpTimeOut,
        isGpsFirst = options.isGpsFirst,
        protocol = options.protocol,
        geoLanguage = options.geoLanguage,
        enableBackgroundLocation = options.enableBackgroundLocation,
        foregroudNotification = options.foregroudNotification,


        enableBatteryOptimization = options.enableBatteryOptimization,
        requestIgnoreBatteryOptimizationCode = options.requestIgnoreBatteryOptimizationCode
    ))
}

/**
 *  监听实时地理位置变化事件。
 */
fun startLocationUpdateByJs(options: GetLocationOptionsJSONObject) {
   // isOnceLocation is copied but startLocationUpdate overwrites it with false.
   startLocationUpdate(GetLocationOptions(
        type = options.type,
        altitude = options.altitude,
        geocode = options.geocode,
        highAccuracyExpireTime = options.highAccuracyExpireTime,
        isHighAccuracy = options.isHighAccuracy,
        success = { result ->
            options.success?.invoke(result);
        },
        fail = { error ->
            options.fail?.invoke(error);
        },
        complete = {
            options.complete?.invoke();
        },
        // AMapLocationManager新增的字段
        mode = options.mode,
        isLocationCacheEnable = options.isLocationCacheEnable,
        interval = options.interval,
        isOnceLocation = options.isOnceLocation,
        isOnceLocationLatest = options.isOnceLocationLatest,
        isSensorEnable = options.isSensorEnable,
        isWifiActiveScan = options.isWifiActiveScan,
        httpTimeOut = options.httpTimeOut,
        isGpsFirst = options.isGpsFirst,
        protocol = options.protocol,
        geoLanguage = options.geoLanguage,
        enableBackgroundLocation = options.enableBackgroundLocation,
        foregroudNotification = options.foregroudNotification,



        enableBatteryOptimization = options.enableBatteryOptimization,
        requestIgnoreBatteryOptimizationCode = options.requestIgnoreBatteryOptimizationCode
    ))

}

/**
 * 开启后台持续定位
 */
fun startLocationUpdateBackgroundByJs(options: GetLocationOptionsJSONObject) {
    // enableBackgroundLocation is copied but then forced to true, and enableBatteryOptimization is
    // defaulted to true unless explicitly false.
    startLocationUpdateBackground(GetLocationOptions(
        type = options.type,
        altitude = options.altitude,
        geocode = options.geocode,
        highAccuracyExpireTime = options.highAccuracyExpireTime,
        isHighAccuracy = options.isHighAccuracy,
        success = { result ->
            options.success?.invoke(result);
        },
        fail = { error ->
            options.fail?.invoke(error);
        },
        complete = {
            options.complete?.invoke();
        },
        // AMapLocationManager新增的字段
        mode = options.mode,
        isLocationCacheEnable = options.isLocationCacheEnable,
        interval = options.interval,
        isOnceLocation = options.isOnceLocation,
        isOnceLocationLatest = options.isOnceLocationLatest,
        isSensorEnable = options.isSensorEnable,
        isWifiActiveScan = options.isWifiActiveScan,
        httpTimeOut = options.httpTimeOut,
        isGpsFirst = options.isGpsFirst,
        protocol = options.protocol,
        geoLanguage = options.geoLanguage,
        enableBackgroundLocation = options.enableBackgroundLocation,
        foregroudNotification = options.foregroudNotification,



        enableBatteryOptimization = options.enableBatteryOptimization,
        requestIgnoreBatteryOptimizationCode = options.requestIgnoreBatteryOptimizationCode
    ))

}

/**
 * 关闭监听实时位置变化
 */
fun stopLocationUpdateByJs(stopLocationOptions: StopLocationOptionsJSONObject) {
   // Wraps the three callbacks, so stopLocationUpdate's success, fail and complete order is passed
   // through unchanged.
   stopLocationUpdate(StopLocationOptions(
    success = {
        stopLocationOptions.success?.invoke()
    },
    fail = { error ->
        stopLocationOptions.fail?.invoke(error)
    },
    complete = {
        stopLocationOptions.complete?.invoke()
    }
))

}

/**
 * 监听地理位置变化
 */
fun onLocationChangeByJs(callback: UTSCallback) {
    // A missing manager throws from onLocationChange, and the exception passes through this
    // wrapper to the JS caller.
    onLocationChange({ res: Any ->
        callback(res);
    })
}
/**
 * 监听地理位置变化错误
 */
fun onLocationChangeErrorByJs(callback: UTSCallback) {
    // Adapts the UTSCallback to the Kotlin function type that onLocationChangeError expects.
    onLocationChangeError({ err: Any ->
        callback(err);
    })
}

/**
 * 取消监听地理位置变化。若某一个callback不填，则移除该事件下所有监听函数。
 */
fun offLocationChangeByJs(callback: UTSCallback) {
    // The wrapped callback is never invoked, since offLocationChange only clears the current
    // listener.
    offLocationChange({ res: Any ->
        callback(res);
    })
}
//#endregion
