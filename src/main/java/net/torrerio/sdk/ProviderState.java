/*
 * Maps two provider bits onto the enum by ordinal, so the constant order must stay as declared.
 * Network alone gives flags 1 and NETWORK, GPS alone gives 2 and GPS, and both give 1|2 = 3 and
 * NETWORK_AND_GPS.
 */
package net.torrerio.sdk;

import android.location.LocationManager;

/**
 * Which location providers are enabled. flags holds a bit for the network provider (1) and one
 * for GPS (2); TorrerioService refreshes it.
 */
public enum ProviderState {
    NONE,
    NETWORK,
    GPS,
    NETWORK_AND_GPS;

    public static int flags = 0;

    public static ProviderState current() {
        return values()[flags];
    }

    static void refresh(LocationManager locationManager) {
        flags = (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? 1 : 0)
                | (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 2 : 0);
    }
}
