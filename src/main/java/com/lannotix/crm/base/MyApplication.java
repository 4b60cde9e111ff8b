/*
 * Holds process-wide state: on start it records the app version, installs a crash handler, and
 * begins location updates. Each location fix updates the static longitude, latitude and address
 * fields and is broadcast inside the app under LOCATION. Activities register through addActivity,
 * which also retries starting location in case permission was granted after launch. The static
 * context and instance are set only in onCreate and are null before it runs.
 */
package com.lannotix.crm.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.lannotix.crm.utils.SPLongtimeUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 全局Application：界面管理、版本号、定位广播、崩溃日志
 */
public class MyApplication extends Application {
    /** 定位广播，附带 address(String)、longitude、latitude(double) */
    public static final String LOCATION = "com.lannotix.crm.LOCATION";
    public static Context context;
    /**
     * Stays empty when the package info lookup fails.
     */
    public static String version = "";
    public static String address = "";
    public static double longitude;
    public static double latitude;
    private static MyApplication instance;
    /**
     * Weak keys let a destroyed activity drop out of the set without an explicit removal, so the
     * set holds no strong reference to any activity.
     */
    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private boolean locating;
    private Geocoder geocoder;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //崩溃时保存错误日志，下次启动时由WelcomeActivity上传
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                // This goes through SPUserInfoUtil.put, which uses commit, so the trace is written
                // before the previous handler runs.
                SPLongtimeUtil.put(context, "error", writer.toString());
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
        geocoder = new Geocoder(context);
        startLocation();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
        // Permissions are checked again on each registration, so the first activity created after
        // the user grants location starts the updates.
        startLocation();
    }

    /** 关闭所有登记的界面（进程保留，调用方随后打开登录界面） */
    public void exit() {
        // The set is copied and cleared first, so activities that finish or register again during
        // the loop do not change the collection being iterated.
        final List<Activity> list = new ArrayList<>(activities);
        activities.clear();
        Runnable finishAll = new Runnable() {
            @Override
            public void run() {
                for (Activity activity : list) {
                    activity.finish();
                }
            }
        };
        // Activity.finish belongs on the UI thread, so from another thread the loop is posted to
        // the main looper and exit returns before the activities finish.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finishAll.run();
        } else {
            new Handler(Looper.getMainLooper()).post(finishAll);
        }
    }

    /** 有定位权限时，在可用的定位源（GPS、网络）上监听位置 */
    private void startLocation() {
        // Either fine or coarse permission is enough to proceed; an active listener also returns
        // early so the listener is not registered twice.
        if (locating || (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                && checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    // Asks each enabled provider other than the passive one for fixes at most
                    // every 60000 ms and 10 m, delivered on the main looper.
                    manager.requestLocationUpdates(provider, 60000, 10, locationListener, Looper.getMainLooper());
                    locating = true;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            String text = "";
            if (Geocoder.isPresent()) {
                try {
                    // Looks up one address for the fix; if there is no geocoder backend, no
                    // result, or a lookup error, the broadcast still goes out with an empty
                    // address.
                    List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
                    if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
                        text = list.get(0).getAddressLine(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            address = text == null ? "" : text;
            Intent intent = new Intent(LOCATION);
            intent.setPackage(getPackageName());
            intent.putExtra("address", address);
            intent.putExtra("longitude", longitude);
            intent.putExtra("latitude", latitude);
            sendBroadcast(intent);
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
    };
}
