// Stand-in for com.google.android.gms.location.places.Place (the old Google Places API of
// play-services-places, removed upstream and not served): a place as the address forms read it.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    String getId();
    CharSequence getName();
    CharSequence getAddress();
    LatLng getLatLng();
    Place freeze();
}
