// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Google Places SDK, not
// served here). The app only creates one (BootActivity); no query is called on it.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
