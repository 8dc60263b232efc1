// Stand-in for Google Play services maps (the real library needs the Google Play services host app, which does not run here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
