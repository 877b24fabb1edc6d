/*
 * Checks the system location service for an enabled GPS or network provider, and can show a dialog
 * that jumps to the system location settings. showSettingsAlert does no provider check of its own,
 * so call it after getIsGPSTrackingEnabled returns false. Both methods use the same stored
 * context.
 */
package welberia.joshhighsir.connection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Tells whether a location provider (GPS or network) is switched on, and offers to open the
 * location settings when none is. Callers read the location from LocationManager themselves.
 */
public class GPSTracker {
    private final Context mContext;

    public GPSTracker(Context context) {
        this.mContext = context;
    }

    public boolean getIsGPSTrackingEnabled() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as location switched off.
        if (locationManager == null) {
            return false;
        }
        // Either provider is enough; for example, GPS off with network location on still returns
        // true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void showSettingsAlert() {
        // The builder uses mContext, which must be able to host a window, such as an Activity, for
        // show() to work.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Nothing is returned from the settings screen, so callers must check the
                        // providers again when they resume.
                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }
}
