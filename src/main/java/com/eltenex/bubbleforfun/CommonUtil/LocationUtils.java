/*
 * Fills two static strings, position and city, from the platform location service. startLocation
 * first uses the first enabled provider that has a cached fix. It then asks the best enabled
 * provider for one fresh fix, delivered on the main looper. Each fix goes through updateLocation,
 * which writes longitude,latitude and looks up the city with Geocoder. Without location permission
 * nothing changes, and both strings keep their last values, which start empty.
 */
package com.eltenex.bubbleforfun.CommonUtil;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.util.List;

/**
 * 定位：LocationManager 取最近一次位置并请求一次更新，Geocoder 取城市；结果放进请求头 dinfo 的 position / city
 */
public class LocationUtils {
    public static String position = "";
    public static String city = "";

    public static void startLocation(Context context) {
        final Context appContext = context.getApplicationContext();
        // Either fine or coarse permission is enough; it returns only when both are missing.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                updateLocation(appContext, last);
                break;
            }
        }
        // An empty Criteria accepts any enabled provider. A null result means none is enabled, so
        // only the cached fix, if any, is used.
        String provider = manager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return;
        }
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                updateLocation(appContext, location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    public static void updateLocation(Context context, Location location) {
        // Longitude comes first; for example, longitude 10.5 and latitude 20.25 give "10.5,20.25".
        position = location.getLongitude() + "," + location.getLatitude();
        try {
            // getFromLocation blocks the calling thread, which is the main looper for fresh fixes.
            // A failed lookup or a missing locality keeps the previous city.
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
                city = addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getPosition() {
        return position;
    }

    public static String getCity() {
        return city;
    }
}
