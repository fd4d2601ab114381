/*
 * One-shot LocationListener. Each of its four callbacks unregisters it from the stored
 * LocationManager, so it stops after the first event of any kind.
 */
package app.permission.sensor;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public final class LocationStopListener implements LocationListener {
    public final LocationManager locationManager;

    public LocationStopListener(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        this.locationManager.removeUpdates(this);
        // Only a status change also sets the static LocationChecker.statusChanged flag, and it
        // does so after the listener has been removed.
        LocationChecker.statusChanged = true;
    }

    @Override
    public void onProviderEnabled(String provider) {
        this.locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
        this.locationManager.removeUpdates(this);
    }
}
