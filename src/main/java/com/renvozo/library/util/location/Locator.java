/*
 * Answers one-shot location requests by racing Baidu's LocationClient against the Android network
 * location provider. requestLocation registers an observer, starts both sources and schedules a
 * timeout. The first acceptable fix, as decided by the googleFallback and initialLocate flags,
 * stops its source and goes to notifyObservers, which cancels the timer, empties the observer list
 * and hands each observer the point or null. If neither source answers, the timeout reports the
 * last Baidu fix held, or null. The flags are shared by the SDK callbacks, the timer thread and
 * callers, and only the observer list is guarded by a lock.
 */
package com.renvozo.library.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 地理位置定位器，底层由百度、谷歌定位组成
 */
public class Locator {
    public static String TAG = "locate";
    /**
     * Created lazily by getInstance; every Locator.Builder call makes a separate instance instead.
     */
    private static Locator instance = null;

    /**
     * Null when the instance was built without the network side; every start and stop method
     * checks for null before using it.
     */
    private LocationManager locationManager;

    /**
     * Null when the instance was built without Baidu; startBaiduLocation and stopBaiduLocation
     * skip it in that case.
     */
    private LocationClient baiduClient = null;

    /**
     * One listener object, reused on every request because startBaiduLocation registers it each
     * time.
     */
    private BDLocationListener baiduListener = new BaiduListener();

    /**
     * Set by requestLocation; cancelTimeout cancels it and sets it back to null.
     */
    private Timer timeoutTimer;

    private boolean baiduStarted = false;

    private boolean googleStarted = false;

    /**
     * Checked by requestLocation to refuse a second start; cleared by cancelTimeout and by the
     * listeners when they deliver a final result.
     */
    private boolean locating;

    private boolean googleFallback = true;//前提条件是百度定位是可用的，但后面百度定位连续一次拿不到经纬度则会开始使用google定位。

    /**
     * True while the network provider is not delivering: startGoogleLocation sets it false once
     * updates are requested, and a null network fix or a disabled provider sets it true again.
     * While it is true, the Baidu reply is final, even when it is null.
     */
    private boolean initialLocate = true;

    /**
     * Latest Baidu reply, kept for the timeout to fall back on; it is never cleared between
     * requests.
     */
    private BDLocation lastBaiduLocation;

    /**
     * Waiting callbacks; the list also serves as the lock for registration and notification.
     */
    private final ArrayList<LocateObserver> observers = new ArrayList<LocateObserver>();

    /**
     * Creates only the sources asked for, and at least one must be asked for; the other stays
     * null.
     */
    private Locator(boolean needGoogle, boolean needBaidu) {
        if (!needBaidu && !needGoogle)
            throw new IllegalArgumentException("Without locate server work, must with google or baidu.");
        if (needGoogle) {
            initLocationManager();
        }
        if (needBaidu) {
            initBaiduClient();
        }
    }

    /**
     * The singleton always creates both sources.
     */
    private Locator() {
        initBaiduClient();
        initLocationManager();
    }

    /**
     * Copies the Baidu coordinates and address parts into a GeoPoint, using the Baidu address
     * string as the source; null input gives null.
     */
    private GeoPoint toGeoPoint(BDLocation location) {
        if (location == null)
            return null;

        GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());

        //设置地理编码来源
        point.setSource(location.getAddrStr());

        //设置地址信息
        LocateInfo.Builder builder = new LocateInfo.Builder().setCity(location.getCity())
                .setDistrict(location.getDistrict())
                .setCountry(location.getCountry())
                .setCountryCode(location.getCountryCode())
                .setProvince(location.getProvince())
                .setStreet(location.getStreet())
                .setStreetNumber(location.getStreetNumber())
                .setPoi(location.u());
        LocateInfo info = builder.build();
        point.setAddressInfo(info);
        return point;
    }

    public static class Builder {
        private boolean useGoogle = true;
        private boolean useBaidu = true;

        private boolean needAddress = false;

        public Builder() {

        }

        /**
         * Turns off the network provider side so that only Baidu is used; needAddress is only
         * recorded here.
         */
        public Builder addressOnly() {
            if (!useBaidu)
                throw new IllegalArgumentException("needAddress must with baidu server");
            useGoogle = false;
            needAddress = true;
            return this;
        }

        public Locator build() {
            return new Locator(useGoogle, useBaidu);
        }
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls construct a single
     * instance.
     */
    public static Locator getInstance() {
        if (instance == null) {
            synchronized (Locator.class) {
                if (instance == null) {
                    instance = new Locator();
                }
            }
        }
        return instance;
    }

    private class BaiduListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stops the client first, so its 30 second scan span does not keep producing replies
            // after this one.
            stopBaiduLocation();
            Debug.log(TAG, "---- BDLocationListener  onReceiveLocation-----");
            lastBaiduLocation = location;
            // Network provider not running, so this reply ends the request either way and a null
            // reply is reported as null.
            if (initialLocate) {
                locating = false;
                if (location == null) {
                    googleFallback = true;
                    notifyObservers(null);
                } else {
                    googleFallback = false;
                    final GeoPoint p = toGeoPoint(location);
                    notifyObservers(p);
                }
            } else {
                // Network provider is running: a null or rejected Baidu fix only sets
                // googleFallback, so the network fix will be reported, and a valid one stops the
                // network updates and wins.
                if (location == null) {
                    googleFallback = true;
                } else {
                    if (isValidCoordinate(location.getLatitude(), location.getLongitude())) {
                        stopGoogleLocation();
                        googleFallback = false;
                        final GeoPoint p = toGeoPoint(location);
                        notifyObservers(p);
                    } else {
                        googleFallback = true;
                    }
                }
            }
        }
    }


    private LocationListener googleListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            stopGoogleLocation();
            GeoPoint p = null;

            // Baidu has failed or is not in use, so this fix ends the request, null included; a
            // null fix sets initialLocate so a later Baidu reply is treated as final.
            if (googleFallback) {
                locating = false;

                if (location != null) {
                    p = new GeoPoint(location.getLatitude(), location.getLongitude());
                    initialLocate = false;
                } else {
                    initialLocate = true;
                }
                notifyObservers(p);

            } else {
                // Baidu is still pending, so only a non-null fix counts: it stops Baidu and is
                // reported, and a null fix is ignored.
                if (location != null) {
                    initialLocate = false;
                    stopBaiduLocation();

                    p = new GeoPoint(location.getLatitude(), location.getLongitude());
                    notifyObservers(p);
                }
            }
        }

        // Reports null straight away only when Baidu is not expected to answer; otherwise the
        // Baidu reply becomes final through initialLocate.
        @Override
        public void onProviderDisabled(String provider) {
            Debug.warn(TAG, "google onProviderDisabled provider=" + provider);
            initialLocate = true;
            if (googleFallback) {
                notifyObservers(null);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Debug.warn(TAG, "google onProviderEnabledr provider->" + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Debug.warn(TAG, "google onStatusChanged->provider=" + provider + " status=" + status);
        }
    };

    /**
     * Invalid coordinates are sent as null. Observers are cleared before they are called, so each
     * registration hears only one result; cancelTimeout also ends the locating state.
     */
    public void notifyObservers(final GeoPoint location) {
        final ArrayList<LocateObserver> current;
        // Snapshot and clear under the lock, so an observer can call requestLocation again from
        // onLocate, and that new registration waits for the next result instead of this one.
        synchronized (observers) {
            cancelTimeout();
            current = new ArrayList<LocateObserver>(observers);
            observers.clear();
        }
        for (LocateObserver observer : current) {
            if (observer != null) {
                if (location == null
                        || !isValidCoordinate(location.getLatitude(), location.getLongitude())) {
                    observer.onLocate(null);
                } else {
                    observer.onLocate(location);
                }
            }
        }
    }

    /**
     * Uses a 10000 ms timeout.
     */
    public boolean requestLocation(LocateObserver observer) {
        return requestLocation(observer, 10000);
    }

    public boolean requestLocation(LocateObserver observer, int timeoutMillis) {
        synchronized (observers) {
            Debug.log(TAG, "requestLocation");
            // The observer is added before the locating check, so a request refused with false
            // still hears the result already on its way.
            if (!observers.contains(observer))
                observers.add(observer);
            else
                Debug.warn(TAG, "already register ILocateObserver=" + observer);

            // startGoogleLocation may call notifyObservers synchronously inside this lock (the
            // lock is reentrant) before the timer exists; the timer is still scheduled afterwards.
            if (!locating) {
                locating = true;
                startBaiduLocation();
                startGoogleLocation();
                // Drops any earlier timer so only one timeout is pending; note that cancelTimeout
                // also resets locating to false.
                cancelTimeout();
                timeoutTimer = new Timer();
                // Runs on the Timer thread and reports a point without address info;
                // notifyObservers still applies isValidCoordinate to it.
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        stopBaiduLocation();
                        stopGoogleLocation();
                        GeoPoint p = null;
                        if (lastBaiduLocation != null) {
                            p = new GeoPoint(lastBaiduLocation.getLatitude(), lastBaiduLocation.getLongitude());
                        }
                        notifyObservers(p);
                    }
                }, timeoutMillis);
            } else {
                Debug.warn(TAG, "requestLocation while locating = true");
                return false;
            }
            return true;
        }
    }

    /**
     * Requests continuous updates with 0 ms and 0 m thresholds; the listener removes them after
     * the first callback.
     */
    private void startGoogleLocation() {
        if (locationManager != null) {
            try {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    Debug.log(TAG, "----- begin GoogleLocation ------");
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, googleListener);
                    initialLocate = false;
                } else {
                    Debug.warn(TAG, "isProviderEnabled NETWORK_PROVIDER false");
                    // Baidu is pending, so the missing provider is ignored; otherwise the request
                    // fails at once with null.
                    if (!googleFallback)
                        return;

                    notifyObservers(null);
                }

            } catch (Exception ex) {
                Debug.printStackTrace(ex);
            }
        }
    }

    /**
     * Rejects the exact pair (1, 1) and any coordinate equal to Double.MIN_VALUE; for example
     * (1.0, 2.0) passes.
     */
    private static boolean isValidCoordinate(double latitude, double longitude) {
        if (latitude == 1 && longitude == 1) {
            return false;
        }
        if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
            return false;
        }

        return true;
    }


    private void startBaiduLocation() {
        if (baiduClient != null) {
            // Marks Baidu as pending, so network fixes are reported only if non-null until Baidu
            // fails.
            googleFallback = false;
            baiduClient.registerLocationListener(baiduListener);// 注册监听
            if (!baiduClient.isStarted()) {
                baiduClient.start();
                Debug.log(TAG, "----- begin BaiduLocation ------");
            }
        }
    }

    private void stopBaiduLocation() {
        if (baiduClient != null) {
            baiduClient.stop();
        }
    }

    /**
     * Besides stopping the timer, this clears locating, so it is part of every path that ends a
     * request.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
        locating = false;
    }

    private void stopGoogleLocation() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(googleListener);
            } catch (Exception ex) {
                Debug.printStackTrace(ex);
            }
        }
    }

    private void initBaiduClient() {
        // Uses the application context from BaseApplication, so Locator needs no caller context;
        // the listener is attached later, in startBaiduLocation.
        baiduClient = new LocationClient(BaseApplication.getApplication().getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Battery_Saving); //设置定位模式
        option.setCoorType("gcj02"); //返回的定位结果坐标系为gcj02
        option.setScanSpan(30 * 1000); //设置发起定位请求的间隔时间为30S
        option.setIsNeedAddress(true); //返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true); //返回的定位结果包含手机机头方向
        option.setTimeOut(10 * 1000); //10秒内返回定位结果
        baiduClient.setLocOption(option);
    }

    private void initLocationManager() {
        locationManager = (LocationManager) BaseApplication.getApplication().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
