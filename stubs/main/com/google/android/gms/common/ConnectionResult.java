// Stand-in for Google Play services (the real library needs the Google Play services host app, which does not run here).
package com.google.android.gms.common;

public final class ConnectionResult {
}
