/*
 * Shows a Google map of check-in, check-out and distributor points that arrive as list-shaped
 * string extras on the launching Intent. onCreate wires three filter tabs and requests the map.
 * onMapReady then either draws one check-out set directly or starts get_latlong, which parses the
 * extras into parallel latitude, longitude and name arrays off the main thread and then draws
 * every category. The arrays, mMap and markers_loaded are shared across these steps. Tabs do
 * nothing until markers_loaded is set, and each tab clears the map and redraws it through
 * add_marker with its own filter.
 */
package welberia.joshhighsir.activities.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Each marker drawn also animates the camera to it at zoom 16, so the view ends on the last point
 * added.
 */
public class MapsActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Null until onMapReady runs, which is why the tab handlers wait for markers_loaded before
     * touching it.
     */
    private GoogleMap mMap;
    // Set on the main thread once the marker arrays are filled and drawn.
    private boolean markers_loaded = false;
    LinearLayout rl_searchby;
    TextView tv_b1,tv_b2,tv_b3;
    /**
     * Parallel arrays: entry i of a lat array, its lng array and (for check-in/check-out) its name
     * array describe one point. An array left null means that category has no data, and add_marker
     * skips it.
     */
    String[] array_cilat = null,array_cilng = null,array_colat=null,array_colng=null,array_dstlat=null,array_dstlng=null
            ,array_ciname=null,array_coname=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates this screen into frameLayout, which comes from BaseActivity, rather than
        // calling setContentView.
        getLayoutInflater().inflate(R.layout.activity_maps, frameLayout);
        // Hide the title bar
        tv_head.getLayoutParams().height = 0;
        tv_head.getLayoutParams().width = 0;
        rl_searchby = (LinearLayout)findViewById(R.id.rl_searchby);
        tv_b1 = (TextView)findViewById(R.id.tv_b1);
        tv_b2 = (TextView)findViewById(R.id.tv_b2);
        tv_b3 = (TextView)findViewById(R.id.tv_b3);
        // "All" tab: highlights itself, greys the other two, then redraws check-out, distributor
        // and check-in markers.
        tv_b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guard shared by all three tabs: before get_latlong finishes, mMap may be null
                // and the arrays empty.
                if (!markers_loaded) return;
                tv_b1.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b2.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.black));
                tv_b2.setTextColor(getResources().getColor(R.color.gray));
                tv_b3.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b3.setTextColor(getResources().getColor(R.color.gray));
                // add_marker only adds markers, so the map is cleared first or the previous
                // filter's markers would remain.
                mMap.clear();
                add_marker("all");
            }
        });
        // Second tab: same highlight pattern, but the "in" filter draws only distributor and
        // check-in markers.
        tv_b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!markers_loaded) return;
                tv_b2.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b1.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.gray));
                tv_b2.setTextColor(getResources().getColor(R.color.black));
                tv_b3.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b3.setTextColor(getResources().getColor(R.color.gray));
                mMap.clear();
                add_marker("in");
            }
        });
        // Third tab: "out" matches no named branch in add_marker, so it takes the final else and
        // draws distributor and check-out markers.
        tv_b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!markers_loaded) return;
                tv_b3.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b1.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.gray));
                tv_b3.setTextColor(getResources().getColor(R.color.black));
                tv_b2.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b2.setTextColor(getResources().getColor(R.color.gray));
                mMap.clear();
                add_marker("out");
            }
        });
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later on the main thread once the map exists. The map fragment must
        // be present in activity_maps, or this call throws.
        mapFragment.getMapAsync(this);

    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if(!getIntent().equals(null)){
            // Intent.getStringExtra returns null for a missing key, so a launch without a "type"
            // extra would throw here.
            if(getIntent().getStringExtra("type").equalsIgnoreCase("Single") ){
                // Single mode hides the filter bar. markers_loaded is never set on this path, so
                // the tabs would ignore clicks anyway.
                rl_searchby.getLayoutParams().height = 0;
                rl_searchby.getLayoutParams().width = 0;
                // Only check-out coordinates are parsed here, with the first and last characters
                // stripped before splitting; names are not. add_marker("Single") takes its title
                // from the "coname" extra instead.
                array_colat=getIntent().getStringExtra("send_colat").substring(1,getIntent().getStringExtra("send_colat").length()-1).split(",");
                array_colng = getIntent().getStringExtra("send_colng").substring(1,getIntent().getStringExtra("send_colng").length()-1).split(",");
                mMap.clear();
                add_marker("Single");
            }else {
                new get_latlong().execute();
            }
        }

    }

    /**
     * Adds the markers for the given filter to the map.
     */
    public void add_marker(String title){
        // Any exception, such as a coordinate that is not a number, a null name array, or a lat
        // array shorter than its lng array, stops drawing mid-way. Markers already added stay, and
        // a toast is shown.
        try {
            if(title.equalsIgnoreCase("all")){

                ///  Check-Out markers
                if(array_colat!=null){
                    // The loop runs to array_colng's length, so array_colat and array_coname must
                    // have at least that many entries.
                    for (int i=0;i<array_colng.length;i++){
                        // Float.parseFloat trims surrounding whitespace, so entries such as "
                        // 12.5" after splitting still parse. Only one info window shows at a time,
                        // so the last marker's window is the one left open.
                        mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(array_colat[i]),
                                Float.parseFloat(array_colng[i]))).title(array_coname[i]).
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_co))).showInfoWindow();
                        mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(Float.parseFloat(array_colat[i]),Float.parseFloat(array_colng[i])), 16.0f));

                    }

                }
                ///  Distributor markers
                if(array_dstlng!=null){
                    // Distributor markers always get a fixed title, because no distributor names
                    // are parsed.
                    for (int i=0;i<array_dstlng.length;i++){
                        mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(array_dstlat[i]),
                                Float.parseFloat(array_dstlng[i])))
                                .title("Distributor").icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dist))).showInfoWindow();
                        mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(Float.parseFloat(array_dstlat[i]),Float.parseFloat(array_dstlng[i])), 16.0f));
                    }
                }
                ///  Check-In markers
                if(array_cilng!=null){
                    for (int i=0;i<array_cilng.length;i++){
                        mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(array_cilat[i]),
                                Float.parseFloat(array_cilng[i]))).title(array_ciname[i]).
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ci))).showInfoWindow();
                        mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(Float.parseFloat(array_cilat[i]),Float.parseFloat(array_cilng[i])), 16.0f));
                    }
                }

            }  else if(title.equalsIgnoreCase("in")){
                ///  Distributor markers

                if(array_dstlng!=null){
                    for (int i=0;i<array_dstlng.length;i++){
                        mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(array_dstlat[i]),
                                Float.parseFloat(array_dstlng[i]))).title("Distributor")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dist))).showInfoWindow();
                        mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(Float.parseFloat(array_dstlat[i]),Float
                                .parseFloat(array_dstlng[i])), 16.0f));
                    }
                }
                ///  Check-In markers

                if(array_cilng!=null){
                    for (int i=0;i<array_cilng.length;i++){
                        mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(array_cilat[i]),
                                Float.parseFloat(array_cilng[i]))).title(array_ciname[i])
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ci))).showInfoWindow();
                        mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(Float.parseFloat(array_cilat[i]),Float.parseFloat(array_cilng[i])), 16.0f));
                    }
                }
            } else if(title.equalsIgnoreCase("Single")){
                ///  Check-Out markers
                if(array_colat!=null){
                    for (int i=0;i<array_colat.length;i++){
                        // The title rule is read from the Intent for each point. If "coname"
                        // equals "Sub Distributor" ignoring case, that text is the title;
                        // otherwise a fixed check-out label is used.
                        if(getIntent().getStringExtra("coname").equalsIgnoreCase("Sub Distributor")){
                            mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(array_colat[i]),
                                    Float.parseFloat(array_colng[i]))).title(getIntent().getStringExtra("coname")).
                                    icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_co))).showInfoWindow();
                        }else {
                            mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(array_colat[i]),
                                    Float.parseFloat(array_colng[i])))
                                    .title("Chech-Out").icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_co))).showInfoWindow();
                        }
                        mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(Float.parseFloat(array_colat[i]),Float.parseFloat(array_colng[i])), 16.0f));

                    }
                }
            }   else {
                ///  Distributor markers
                if(array_dstlng!=null){
                    for (int i=0;i<array_dstlng.length;i++){
                        mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(array_dstlat[i]),
                                Float.parseFloat(array_dstlng[i]))).title("Distributor")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dist))).showInfoWindow();
                        mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(Float.parseFloat(array_dstlat[i]),Float.parseFloat(array_dstlng[i])), 16.0f));
                    }
                }
                ///  Check-Out markers
                if(array_colng!=null){
                    for (int i=0;i<array_colng.length;i++){
                        mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(array_colat[i]),
                                Float.parseFloat(array_colng[i]))).title(array_coname[i]).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_co))).showInfoWindow();
                        mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(Float.parseFloat(array_colat[i]),Float.parseFloat(array_colng[i])), 16.0f));
                    }
                }
            }

        }catch (Exception ex){
            // This single message covers every failure in the try block, including parse and index
            // errors, not only missing data.
            Toast.makeText(MapsActivity.this,"No location found",Toast.LENGTH_SHORT).show();
        }
    }

    //  asynchronous Task  Class
    class get_latlong extends AsyncTask<Void, Integer, String> {
        /**
         * getClass() here is the task's own class, so TAG is "get_latlong".
         */
        String TAG = getClass().getSimpleName();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG + " PreExceute", "On pre Exceute......");
        }

        @Override
        protected String doInBackground(Void... params) {
            // Each extra is a list with its first and last character dropped before splitting
            if (getIntent().getStringExtra("send_cilat").contains(",")) {
                // Example: "[1.5,2.5]" becomes "1.5,2.5" and then {"1.5","2.5"}. The lng extra is
                // parsed the same way and must hold the same number of entries.
                array_cilat =getIntent().getStringExtra("send_cilat").substring(1,getIntent().getStringExtra("send_cilat").length()-1).split(",");
                array_cilng = getIntent().getStringExtra("send_cilng").substring(1,getIntent().getStringExtra("send_cilng").length()-1).split(",");
                // Names are split only when they contain a comma. Otherwise array_ciname keeps its
                // previous value, null on first run, while the coordinate arrays are filled.
                if (getIntent().getStringExtra("ciname").contains(",")) {
                    array_ciname =getIntent().getStringExtra("ciname").substring(1,getIntent().getStringExtra("ciname").length()-1).split(",");
                }
            }else if (getIntent().getStringExtra("send_cilat").length()>3) {
                array_cilat = new String[1];
                array_cilng = new String[1];
                array_ciname = new String[1];
                array_cilat[0]=getIntent().getStringExtra("send_cilat").substring(1,getIntent().getStringExtra("send_cilat").length()-1);
                array_cilng[0] = getIntent().getStringExtra("send_cilng").substring(1,getIntent().getStringExtra("send_cilng").length()-1);
                array_ciname[0] =getIntent().getStringExtra("ciname").substring(1,getIntent().getStringExtra("ciname").length()-1);
            }


            // Same two-way rule as the check-in block, applied to check-out latitude, longitude
            // and names.
            if (getIntent().getStringExtra("send_colat").contains(",")) {
                array_colat =getIntent().getStringExtra("send_colat").substring(1,getIntent().getStringExtra("send_colat").length()-1).split(",");
                array_colng = getIntent().getStringExtra("send_colng").substring(1,getIntent().getStringExtra("send_colng").length()-1).split(",");
                if (getIntent().getStringExtra("coname").contains(",")) {
                    array_coname =getIntent().getStringExtra("coname").substring(1,getIntent().getStringExtra("coname").length()-1).split(",");
                }
            }else if (getIntent().getStringExtra("send_colat").length()>3) {
                array_colat = new String[1];
                array_colng = new String[1];
                array_coname = new String[1];
                array_colat[0]=getIntent().getStringExtra("send_colat").substring(1,getIntent().getStringExtra("send_colat").length()-1);
                array_colng[0] = getIntent().getStringExtra("send_colng").substring(1,getIntent().getStringExtra("send_colng").length()-1);
                array_coname[0] =getIntent().getStringExtra("coname").substring(1,getIntent().getStringExtra("coname").length()-1);
            }

            // Same rule for distributors. There is no names extra, so only the two coordinate
            // arrays are built.
            if (getIntent().getStringExtra("send_distlat").contains(",")) {
                array_dstlat =getIntent().getStringExtra("send_distlat").substring(1,getIntent().getStringExtra("send_distlat").length()-1).split(",");
                array_dstlng = getIntent().getStringExtra("send_distlng").substring(1,getIntent().getStringExtra("send_distlng").length()-1).split(",");
            }else if (getIntent().getStringExtra("send_distlat").length()>3) {
                array_dstlat = new String[1];
                array_dstlng = new String[1];
                array_dstlat[0]=getIntent().getStringExtra("send_distlat").substring(1,getIntent().getStringExtra("send_distlat").length()-1);
                array_dstlng[0] = getIntent().getStringExtra("send_distlng").substring(1,getIntent().getStringExtra("send_distlng").length()-1);
            }
            // The returned text is only passed to onPostExecute, which does not use it beyond
            // calling super.
            return "You are at PostExecute";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Logs the first value each time progress is published for this task.
            Log.d(TAG + " onProgressUpdate", "You are in progress update ... " + values[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Clearing first removes anything drawn earlier, so the map starts with only the full
            // set.
            mMap.clear();
            add_marker("all");
            // Set after drawing, on the main thread, so the tabs cannot clear and redraw while
            // this first draw is still running.
            markers_loaded = true;
        }
    }

}
