/*
 * Gets one coarse position for a group of waiting observers by running a Baidu location request
 * and an Android network or GPS request side by side. addObserver queues the caller in a static
 * list and, if no request is running, starts both sources. The first source to deliver, or the
 * Baidu timeout timer, calls notifyObservers, which calls each queued observer once and then
 * empties the list. Observers get a null GeoBean when both sources fail or the Baidu result is
 * unusable. stopLocating halts both sources and clears the requesting flag, so the next
 * addObserver starts a fresh round.
 */
package com.renvozo.library.uxkit.util.weather.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClient;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.bridge.StorageUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 天气定位类。
 * <p/>
 * 同时发起百度定位与 Android 原生定位，百度定位在 {@link #timeoutMillis} 毫秒后以最近一次的百度定位结果回调。
 * <p/>
 * 注意说明：
 * 1. {@link #getInstance()} 后，需要 {@link #addObserver(LocateObserver)} 方可发起定位。
 * 2. 当所有 {@link LocateObserver} 都回调完毕后，会自动清空所有的注册者。
 * 3. {@link #release()} 会停止定位并释放百度定位客户端。
 * <p/>
 *
 */
public class WeatherLocator {
    public static String TAG = "mtlocation";
    /**
     * Set when a Baidu callback brings a null location; the Android listener reads it to decide
     * whether both sources have now failed.
     */
    private boolean baiduFailed;
    private BDLocation lastBaiduLocation;
    /**
     * Set when the Android provider reports it is disabled; the Baidu listener reads it the same
     * way, so whichever failure arrives second reports null.
     */
    private boolean networkDisabled;
    // 是否正在定位。
    private boolean requesting;

    // 定位超时，即百度定位多久之后认为失败。
    private int timeoutMillis = 30 * 1000;

    /**
     * Created anew on each Baidu request; the Android listener cancels it so the timeout does not
     * deliver a second result.
     */
    private Timer timeoutTimer;

    private BDLocationListener baiduListener = new BaiduLocationListener();

    private static WeatherLocator instance = null;
    /**
     * Static so that release can drop it; requestBaiduLocation rebuilds it lazily when it is null.
     */
    private static LocationClient baiduClient = null;
    /**
     * Shared by every instance and not cleared by release; only notifyObservers empties it.
     */
    private static ArrayList<LocateObserver> observers = new ArrayList<LocateObserver>();
    private static LocationManager locationManager;


    private LocationListener androidListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // A null location skips stopping, so observers get null while both sources keep
            // running.
            GeoBean geo = null;
            try {
                if (location != null) {
                    networkDisabled = false;
                    Debug.logDebug(TAG, "mNetWorkListener->onLocationChanged:" +
                            location.getLatitude() + "," + location.getLongitude());
                    // Stops both sources and the timeout before notifying, so later results find
                    // an empty observer list.
                    stopLocating();
                    timeoutTimer.cancel();
                    geo = new GeoBean(location.getLatitude(), location.getLongitude());
                }
                notifyObservers(geo);
            } catch (Exception e) {
                Debug.logException(e);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            Debug.logWarning(TAG, provider + " ->onProviderDisabled");
            networkDisabled = true;
            // Reports failure only if Baidu has already failed; otherwise the Baidu result or its
            // timeout still decides.
            if (baiduFailed) {
                notifyObservers(null);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Debug.logWarning(TAG, provider + " ->onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Debug.logWarning(TAG, provider + " ->onStatusChanged: " + status);
        }
    };

    /**
     * The Baidu client is started here, but no location is requested until addObserver.
     */
    private WeatherLocator() {
        initBaiduClient();
        initLocationManager();
    }

    public static WeatherLocator getInstance() {
        if (instance == null) {
            synchronized (WeatherLocator.class) {
                if (instance == null) {
                    // 每次释放时，会将 baiduClient 也释放。
                    instance = new WeatherLocator();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a multi-line log text; GPS fixes add speed and satellite count, network fixes add
     * address, city and district.
     */
    private String describeLocation(BDLocation location) {
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius());
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append(" " + location.getCity());
            sb.append(" " + location.getDistrict());
        }
        return sb.toString();
    }

    /**
     * Only GPS and network fix types count; any other type makes the delivered GeoBean null.
     */
    private boolean isSuccessCode(int result) {
        if (result == BDLocation.TypeNetWorkLocation ||
                result == BDLocation.TypeGpsLocation) {
            return true;
        }
        return false;
    }

    /**
     * 释放定位器。
     */
    public static void release() {
        // Drops the client reference without further calls; the next getInstance builds a new
        // locator and client, while queued observers stay in the static list.
        if (instance != null) {
            instance.stopLocating();
        }
        baiduClient = null;
        instance = null;
    }


    /**
     * 使用 Android 定位。
     */
    private void requestAndroidLocation() {

        if (locationManager == null) {
            initLocationManager();
        }

        // Network is preferred over GPS; if neither is enabled no Android request is made, and
        // only Baidu or its timeout can deliver.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Debug.logDebug("mtlocation", "====== location NETWORK update: ");
            networkDisabled = false;
            // Asks for updates at most every 3000 ms with no minimum distance; the first fix ends
            // the request.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0,
                    androidListener);

        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Debug.logDebug("mtlocation", "====== location GPS update: ");

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0,
                    androidListener);
        }
    }

    private void requestBaiduLocation() {
        Debug.logDebug(TAG, "requestBaiduLocation ");
        // Cleared per request so an earlier Baidu failure cannot combine with a new
        // provider-disabled event.
        baiduFailed = false;
        if (baiduClient == null) {
            initBaiduClient();
        }
        baiduClient.registerLocationListener(baiduListener);
        baiduClient.requestLocation();

        // The task runs on the timer's own thread, so observers notified by the timeout are called
        // on that thread.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                deliverBaiduLocation();
            }
        }, timeoutMillis);
    }

    /**
     * Reached from a Baidu callback or from the timeout; stopping first resets requesting so a
     * later addObserver starts a new round.
     */
    private void deliverBaiduLocation() {
        stopLocating();
        GeoBean geo = null;
        if (lastBaiduLocation != null) {
            if (isSuccessCode(lastBaiduLocation.getLocType())) {
                double latitude = lastBaiduLocation.getLatitude();
                double longitude = lastBaiduLocation.getLongitude();
                // Only strictly positive coordinates are passed on; a fix at latitude 0, for
                // example, gives observers null.
                if (latitude > 0 && longitude > 0) {
                    geo = new GeoBean(latitude, longitude);
                }
            }
        }
        // With an empty observer list, as after an earlier delivery, this call does nothing.
        notifyObservers(geo);
    }

    private static void initBaiduClient() {
        baiduClient = new LocationClient(BaseApplication.getApplication().getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // GPS is off for Baidu; results use gcj02 coordinates, with a 60 s scan span and a 30 s
        // timeout.
        option.setOpenGps(false);
        option.setCoorType("gcj02");
        option.setScanSpan(60 * 1000);
        option.setNeedDeviceDirect(true);
        option.setLocationNotify(false);
        option.setTimeOut(30 * 1000);
        option.setPriority(2);
        baiduClient.setLocOption(option);

        baiduClient.start();
    }


    private static void initLocationManager() {
        locationManager = (LocationManager) BaseApplication.getApplication().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private class BaiduLocationListener implements BDLocationListener {

        public void onReceiveLocation(BDLocation location) {
            // The client is stopped after every callback, whatever its content.
            if (baiduClient != null) {
                baiduClient.stop();// 每次都需要由 stop
            }

            // A null result ends here without notifying unless the Android provider is already
            // disabled.
            if (location == null) {
                baiduFailed = true;
                if (networkDisabled) {
                    notifyObservers(null);
                }
                return;
            }

            // The address is saved before the type check, so even a fix that deliverBaiduLocation
            // rejects updates storage.
            StorageUtils.saveAddress(location.getAddress().address, location.getAddress().city);
            baiduFailed = false;
            lastBaiduLocation = location;
            String description = describeLocation(location);
            Debug.logDebug(TAG, "BdLocation: onReceiveLocation" + description);
            deliverBaiduLocation();
        }
    }

    /**
     * Null entries are skipped; clearing afterwards means each observer is called at most once per
     * registration.
     */
    public void notifyObservers(GeoBean geo) {
        for (int i = 0; i < observers.size(); i++) {
            LocateObserver observer = observers.get(i);
            if (observer != null) {
                observer.onLocated(geo);
            }
        }
        // 回调完成之后清空所有注册者
        observers.clear();
    }

    public void addObserver(LocateObserver o) {
        // A duplicate is not added again but can still start a new request when none is running.
        if (observers.contains(o) == false) {
            observers.add(o);
        } else {
            Debug.logWarning(TAG, "already register ILocateObserver=" + o);
        }
        // Baidu is requested first so timeoutTimer exists before the Android listener can cancel
        // it.
        if (requesting == false) {
            requesting = true;
            requestBaiduLocation();
            requestAndroidLocation();
        } else {
            Debug.logWarning(TAG, "is request locating");
        }
    }

    public void stopLocating() {
        // If either source is not set up, requesting stays true, so later addObserver calls only
        // queue observers.
        if (baiduClient == null || locationManager == null) {
            return;
        }
        baiduClient.stop();// 每次都需要由 stop

        try {
            // Failures here are only printed, so requesting is still cleared.
            locationManager.removeUpdates(androidListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        requesting = false;
    }

}
