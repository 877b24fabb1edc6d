/*
 * Reports network availability by asking the system connectivity service for the active network
 * and checking that it is connected.
 */
package welberia.joshhighsir.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionDetector {
    private Context _context;

    public ConnectionDetector(Context context) {
        this._context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // No active network gives null info, which reads as offline; a network that exists but
            // is still connecting also reads as offline.
            return info != null && info.isConnected();
        }
        return false;
    }
}
