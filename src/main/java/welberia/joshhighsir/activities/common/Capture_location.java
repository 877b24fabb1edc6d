/*
 * Lets the user pick their current position on a Google map and hand it back to the calling
 * screen. get_loaction reads the last known fix from the GPS and network providers and keeps the
 * one with the smaller accuracy radius. It then marks that fix on the map with a circle the size
 * of that radius. While the radius is above 100 m it re-polls through the shared handler and keeps
 * submit hidden. The submit tap returns the coordinates as strings in the result intent. The
 * lookup starts from onMapReady, so mMap is set before any marker is drawn.
 */
package welberia.joshhighsir.activities.common;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.connection.GPSTracker;
import welberia.joshhighsir.dialoges.Connection_dialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Capture_location extends AppCompatActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    /**
     * tv_accuracy shows the accuracy text and also acts as a manual refresh button; tv_submit
     * returns the result.
     */
    TextView tv_accuracy,tv_submit,tv_type;
    ImageView iv_type;
    LinearLayout ll_type;
    boolean gps_enabled=false;
    boolean network_enabled=false;
    /**
     * The coordinates of the chosen fix, stored as float. The pair 0,0 is read by get_loaction as
     * "no location found".
     */
    public float flLongitude=0,flLatitude=0;
    /**
     * The fix chosen by the last lookup. It is kept between calls, so a later call that finds no
     * provider fix keeps the earlier one.
     */
    Location finalLoc = null;
    /**
     * Map type toggle state: "1" means normal map, "2" means hybrid. The label and icon offer the
     * other type.
     */
    String map_type="1";
    /**
     * Runs the delayed re-polls of get_loaction. It is shared by the poll loop, submit and
     * onDestroy.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onDestroy() {
        // Drops any pending re-poll, so get_loaction does not run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The lookup runs again once the permission asked for in get_loaction is granted.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            get_loaction();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_location);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is delivered later, and it starts the first lookup.
        mapFragment.getMapAsync(this);
        tv_accuracy=(TextView)findViewById(R.id.tv_accuracy);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        tv_accuracy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_loaction();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("lat", "" + flLatitude);
                intent.putExtra("lng", "" + flLongitude);
                // Cancels the poll loop first, so no lookup runs while the activity is finishing.
                handler.removeCallbacksAndMessages(null);
                // Each coordinate is sent as text. For example, a latitude of 12.5f is sent as the
                // extra "lat" with the value "12.5".
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ll_type=(LinearLayout) findViewById(R.id.ll_type);
        iv_type=(ImageView)findViewById(R.id.iv_type);
        tv_type=(TextView)findViewById(R.id.tv_type);
        ll_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between normal and hybrid tiles. The text and icon then name the type a
                // second tap would switch to.
                if(map_type.equalsIgnoreCase("1")){
                    map_type="2";
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    tv_type.setText("Default");
                    iv_type.setImageResource(R.drawable.default_map);
                }
                else{
                    map_type="1";
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    tv_type.setText("Satellite");
                    iv_type.setImageResource(R.drawable.settlelight);

                }
            }
        });
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * In this case, we show the current location on the map.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        get_loaction();


    }
    /**
     * Chooses a fix, then either warns that none was found or redraws the marker and circle,
     * updates the accuracy text and moves the camera. Without fine location permission it shows
     * the alert, requests the permission with code 1 and returns without drawing.
     */
    public void get_loaction(){
        LocationManager locationManager=null;
        int hasFineLocationPermission = getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName());
        GPSTracker gps=null;
        if(hasFineLocationPermission==PackageManager.PERMISSION_GRANTED) {
            gps = new GPSTracker(Capture_location.this);
            // When the tracker reports tracking disabled, its settings alert is shown. No new fix
            // is read, so the checks below use the previous coordinates.
            if (gps.getIsGPSTrackingEnabled()) {
                try {
                    locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    Location net_loc = null, gps_loc = null;
                    gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (gps_enabled) {
                        gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    if (network_enabled) {
                        net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    //if there are both values use the more accurate one
                    if (gps_loc != null && net_loc != null) {
                        // A smaller accuracy value means a tighter fix. For example, GPS at 25 m
                        // and network at 40 m keeps GPS. On a tie, GPS also wins.
                        if (gps_loc.getAccuracy() > net_loc.getAccuracy())
                            finalLoc = net_loc;
                        else
                            finalLoc = gps_loc;


                    } else {

                        if (gps_loc != null) {
                            finalLoc = gps_loc;
                        } else if (net_loc != null) {
                            finalLoc = net_loc;
                        }
                    }
                    // The double goes through String.valueOf and then Float.parseFloat, so it is
                    // stored at float precision. If no fix has ever been found, finalLoc is null
                    // here. The exception is then swallowed and the coordinates stay at 0.
                    String str = String.valueOf(finalLoc.getLatitude());
                    flLatitude = Float.parseFloat(str);
                    str = String.valueOf(finalLoc.getLongitude());
                    flLongitude = Float.parseFloat(str);
                } catch (Exception e) {

                }
            } else {
                gps.showSettingsAlert();
            }
        } else {
            showAlertDialog(Capture_location.this, "Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel" +
                    " and reopen app", false);
            ActivityCompat.requestPermissions(Capture_location.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        // A fix at exactly 0,0 is also treated as not found.
        if (flLatitude == 0 && flLongitude == 0 ) {
            Connection_dialog connctnobj =  new Connection_dialog();
            connctnobj.showAlertDialog(Capture_location.this,"Oops!!" ,"Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel" +
                    " and reopen app", false);

        } else {
            // Clears the previous marker and circle, so each poll leaves only one of each on the
            // map.
            mMap.clear();

            try {
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(flLatitude, flLongitude)).title("Your current location");
                // adding marker
                mMap.addMarker(markerOptions);
                drawCircle();
                // Fixes worse than 100 m poll again after 5000 ms and keep submit hidden. The loop
                // ends when a fix of 100 m or better arrives or the screen closes.
                if(finalLoc.getAccuracy()>100){
                    // Removes any earlier pending poll before posting a new one. This way a manual
                    // refresh, or the permission callback, does not start a second parallel loop.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            get_loaction();
                        }
                    }, 5000);
                    // Html.fromHtml underlines the accuracy figure in meters.
                    tv_accuracy.setText(Html.fromHtml("Your location is accurate upto <u>"+finalLoc.getAccuracy()+"</u> meters,please wait white we get your correct location."));
                    tv_submit.setVisibility(View.GONE);
                }
                else{
                    tv_accuracy.setText(Html.fromHtml("Your location is accurate upto <u>"+finalLoc.getAccuracy()+"</u> meters. If the current location is not correct please refresh the location otherwise click on mark attendance"));
                    tv_submit.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }

            // Zoom level 15 centred on the chosen coordinates. It runs even if the marker step
            // above threw.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(flLatitude, flLongitude), 15));

        }
    }
    /**
     * Draws the accuracy circle around the marker. It relies on finalLoc being the fix whose
     * coordinates were just stored.
     */
    private void drawCircle() {
        LatLng latLng = new LatLng(flLatitude, flLongitude);
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);
        // The radius equals the reported accuracy, so the circle covers the area the fix may lie
        // in.
        circleOptions.radius(finalLoc.getAccuracy()); // In meters


        // Border color of the circle
        circleOptions.strokeColor(Color.BLACK);
        // Fill color of the circle
        circleOptions.fillColor(0x30ff0000);
        // Border width of the circle
        circleOptions.strokeWidth(2);
        // Adding the circle to the GoogleMap
        mMap.addCircle(circleOptions);
    }
    /**
     * Shows a custom alert built from the dialog_alert layout. status chooses the success or fail
     * icon, and the OK text closes the dialog. Any exception while building or showing it is
     * swallowed.
     */
    public  void showAlertDialog(final Context context, String title, String message, Boolean status) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView iv_alert = (ImageView) dialog.findViewById(R.id.iv_alert);
            TextView tv_heading = (TextView) dialog.findViewById(R.id.tv_heading);
            TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
            tv_heading.setText(title);
            tv_message.setText(message);
            TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);

            if (status) {
                iv_alert.setImageResource(R.drawable.icon_successful);
            } else {
                iv_alert.setImageResource(R.drawable.fail);
            }
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            dialog.show();
            // With cancelable false, back presses and outside taps no longer close the dialog, so
            // only OK dismisses it.
            dialog.setCancelable(false);
        }
        catch (Exception e){

        }

    }
}
