// Stand-in for the location SDK's LocationClient (com.baidu.location): hands on to Android's
// LocationManager (last known fix) and Geocoder (city, address); delivers on the main thread and
// repeats every scan span of 1000 ms or more until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER, LocationManager.PASSIVE_PROVIDER };
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable round = new Runnable() {
        public void run() {
            BDLocation loc = locate();
            // With no last known fix, this stub never calls the listeners, whereas the SDK still
            // calls back with a location whose type marks the error.
            if (loc != null)
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
                    l.onReceiveLocation(loc);
            if (started && option.scanSpan >= 1000)
                handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(round);
        handler.post(round);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(round);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String p : PROVIDERS) {
            try {
                fix = lm.getLastKnownLocation(p);
            } catch (SecurityException e) {
            }
            if (fix != null) break;
        }
        if (fix == null) return null;
        String city = null, addr = null;
        try {
            List<Address> list = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                Address a = list.get(0);
                city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
                addr = a.getAddressLine(0);
            }
        } catch (Exception e) {
        }
        // Coordinates are passed on as Android reports them; unlike the SDK, nothing converts them
        // into the coordinate type set on the option.
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), city, addr);
    }
}
