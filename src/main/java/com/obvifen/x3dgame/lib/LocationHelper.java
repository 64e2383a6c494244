/*
 * Keeps one shared location listener behind static calls. init stores the Context,
 * startUpdatingLocation builds a LocationService and registers it for updates, and the getters
 * read the last fix that service holds. The service picks a provider once when it is built, seeds
 * mLocation from that provider's last known fix, and replaces the fix on each callback. The
 * service raises mPendingUpdate and callers lower it with setPendingUpdate, so a caller can poll
 * isPendingUpdate to spot a new fix. sContext must be an Activity, because the service posts its
 * register and unregister calls through runOnUiThread.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationHelper {
    private static final String TAG = LocationHelper.class.getName();
    /**
     * Shared by the helper and its nested service. It is set by init and read on every later call,
     * so init must run first.
     */
    static Context sContext = null;
    /**
     * Null until startUpdatingLocation succeeds, and null again after stopUpdatingLocation. Each
     * getter falls back to its default while it is null.
     */
    private static LocationHelper.LocationService mService = null;

    /**
     * Passed to checkPermission as the request code for the fine-location permission.
     */
    public static final int LOCATIONCODE = 7;

    public static void init(Context context) {
        sContext = context;
        Log.e("LocationHelper", "init success");
    }

    public static void startUpdatingLocation() {
        Log.e("location", "location");
        int res = DeviceInfoHelper.checkPermission(sContext, android.Manifest.permission.ACCESS_FINE_LOCATION, LOCATIONCODE);
        // The service is built and registered only when checkPermission returns 0. Any other
        // result leaves it untouched.
        if (res == 0) {
            if (mService == null) {
                try {
                    // If the constructor fails, for example on a null sContext, the exception is
                    // caught and mService stays null, so the check below skips the request.
                    mService = new LocationHelper.LocationService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mService != null) mService.requestUpdate();
        }
    }

    public static void stopUpdatingLocation() {
        if (mService != null) mService.removeRequestUpdate();
        // Dropping the reference makes the getters return 0 and isPendingUpdate return false until
        // the next start.
        mService = null;
    }

    /**
     * 纬度
     */
    public static double getLatitude() {
        // Returns 0 both before any fix arrives and when no service exists.
        if (mService != null && mService.mLocation != null) {
            return mService.mLocation.getLatitude();
        }
        return 0;
    }

    /**
     * 经度
     */
    public static double getLongitude() {
        if (mService != null && mService.mLocation != null) {
            return mService.mLocation.getLongitude();
        }
        return 0;
    }

    /**
     * 当前是否是完成1次定位的标志
     */
    public static boolean isPendingUpdate() {
        Log.d(TAG, "get into the is pendingupdate");
        if (mService != null) {
            Log.d(TAG, "mService is not null");
            // Raised by the constructor and by every onLocationChanged. Only setPendingUpdate
            // lowers it.
            return mService.mPendingUpdate;
        }
        Log.d(TAG, "mService is null");
        return false;
    }

    public static void setPendingUpdate(boolean b) {
        // Has no effect while no service exists, so a value set before start is not kept.
        if (mService != null) mService.mPendingUpdate = b;
    }

    public static double calcGPSDistance(double lat1, double lon1, double lat2, double lon2) {
        Location startPoint = new Location("point A");
        startPoint.setLatitude(lat1);
        startPoint.setLongitude(lon1);
        Location endPoint = new Location("point B");
        endPoint.setLatitude(lat2);
        endPoint.setLongitude(lon2);
        // distanceTo gives metres as a float, which is widened here. The two provider strings only
        // label the points.
        return startPoint.distanceTo(endPoint);
    }

    /*
     * 定位服务
     */
    static class LocationService implements LocationListener {
        final static String TAG = LocationService.class.getName();
        String mProvider = null;
        private Location mLocation = null;
        private boolean mPendingUpdate = false;

        /**
         * Chooses the provider and seeds mLocation. mPendingUpdate ends up true on every path,
         * even when there is no manager or no enabled provider.
         */
        LocationService() {
            LocationManager locationManager = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);//设置定位精准度(最好)
            criteria.setAltitudeRequired(false);//设置无海拔要求
            criteria.setBearingRequired(false);//设置无方向要求
            criteria.setCostAllowed(true);//设置允许产生资费

            if (locationManager == null) {
                Log.d(TAG, "Error, no available location manager.");
                mPendingUpdate = true;
                return;
            } else {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    mProvider = LocationManager.GPS_PROVIDER;
                }
                // network 可用时优先使用 network 定位
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // Checked after GPS, so when both providers are enabled the network provider
                    // wins.
                    mProvider = LocationManager.NETWORK_PROVIDER;
                }
                //如果不为NULL，就执行即已给出了打算使用的provider
                if (mProvider != null) {
                    // Can be null when the provider has no cached fix; the getters then keep
                    // returning 0 until onLocationChanged runs.
                    mLocation = locationManager.getLastKnownLocation(mProvider);
                } else {
                    Log.d(TAG, "Error, no available location provider.");
                }
            }

            mPendingUpdate = true;
        }

        public void requestUpdate() {
            Log.d(TAG, "android enter requestUpdate success.");
            ((Activity) sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocationManager locationManager = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null && mProvider != null) {
                        // Asks for fixes at most every 60000 ms and only after a move of 100 m.
                        // Running on the UI thread gives the registration the main looper, on
                        // which the callbacks are delivered.
                        locationManager.requestLocationUpdates(mProvider, 60000, 100, LocationService.this);
                    } else {
                        Log.d(TAG, "Error, no available location manager.");
                    }
                }
            });
        }

        public void removeRequestUpdate() {
            ((Activity) sContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocationManager locationManager = (LocationManager) sContext.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager == null) {
                        Log.d(TAG, "Error, no available location manager.");
                        return;
                    }
                    // Unregisters this same listener instance, which is the one requestUpdate
                    // registered.
                    locationManager.removeUpdates(LocationService.this);
                }
            });
        }

        @Override
        public void onLocationChanged(Location location) {
            // Each callback overwrites the stored fix and raises the flag for pollers.
            mLocation = location;
            mPendingUpdate = true;
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
