// Stand-in for Google Maps' GoogleMap (Play services is not served): the camera and the my-location layer.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    private LatLng target = new LatLng(0, 0);
    private float zoom = 2.0f;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private Location myLocation;
    private boolean sourceActive;

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            };

    GoogleMap() {
    }

    /** setMyLocationEnabled. */
    public void a(boolean enabled) {
        myLocationEnabled = enabled;
        updateSource();
    }

    /** moveCamera. */
    public void a(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        zoom = Math.max(2.0f, Math.min(21.0f, update.zoom));
    }

    public void setLocationSource(LocationSource source) {
        if (locationSource != null && sourceActive) {
            locationSource.deactivate();
            sourceActive = false;
        }
        locationSource = source;
        updateSource();
    }

    /** The source feeds the layer only while the layer is on. */
    private void updateSource() {
        if (locationSource == null) {
            return;
        }
        if (myLocationEnabled && !sourceActive) {
            sourceActive = true;
            locationSource.activate(myLocationListener);
        } else if (!myLocationEnabled && sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }
}
