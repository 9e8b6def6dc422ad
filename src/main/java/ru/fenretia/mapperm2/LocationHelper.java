/*
 * Asks the system location service for one position and hands its latitude and longitude to a
 * caller-supplied callback. requestLocation chooses coarse accuracy when the network provider is
 * on, otherwise fine accuracy when GPS is on, and registers a one-shot listener. That listener
 * wraps the Location in a LocationFix before calling LocationCallback. If neither provider is
 * enabled, the callback is never invoked.
 */
package ru.fenretia.mapperm2;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationHelper {
    /**
     * Returns at once; the position arrives later through callback, at most once, and never if
     * both providers are off. The null looper passed to requestSingleUpdate delivers the result on
     * the calling thread, so the caller needs a thread with a Looper.
     */
    public static void requestLocation(Context context, final LocationCallback callback) {
        // try network provider first
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        LocationListener locationListener;
        Criteria criteria;

        // The network check comes first, so when both providers are on, the coarse criteria win.
        // The criteria, not the provider name, then steer requestSingleUpdate.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);

            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationReceived(
                            new LocationFix(
                                    location.getLatitude(),
                                    location.getLongitude()));
                }
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) { }

                @Override
                public void onProviderEnabled(String provider) { }

                @Override
                public void onProviderDisabled(String provider) { }
            };
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationReceived(
                            new LocationFix(
                                    location.getLatitude(),
                                    location.getLongitude()));
                }
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) { }

                @Override
                public void onProviderEnabled(String provider) { }

                @Override
                public void onProviderDisabled(String provider) { }
            };
        } else {
            return;
        }

        locationManager.requestSingleUpdate(criteria, locationListener, null);
    }

    public static class LocationFix {
        public LocationFix(double latitude, double longitude) {
            // The cast to float keeps only about seven significant digits of each coordinate.
            this.latitude = (float) latitude;
            this.longitude = (float) longitude;
        }
        /**
         * These -1 defaults are always overwritten, because field initializers run before the
         * constructor body.
         */
        public float latitude = -1;
        public float longitude = -1;
    }

    public interface LocationCallback {
        void onLocationReceived(LocationFix fix);
    }
}
