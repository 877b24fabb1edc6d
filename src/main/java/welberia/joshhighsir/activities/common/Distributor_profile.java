/*
 * Shows a distributor's details, passed in as intent extras, and marks its location on a map.
 * onCreate fills the text views and stores the Latitude and Longitude strings, then requests the
 * map asynchronously. onMapReady parses those stored strings to place a marker and zoom to it. The
 * coordinates must be stored before getMapAsync is called, because the callback reads them.
 */
package welberia.joshhighsir.activities.common;

import android.os.Bundle;
import android.widget.TextView;

import welberia.joshhighsir.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class Distributor_profile extends BaseActivity implements OnMapReadyCallback {
    TextView tv_mno,OfficeOpenTime,OfficeCloseTime,workinghour,FosCount;
    String str_lat,str_lng;
    GoogleMap mMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_distributor_profile, frameLayout);
        tv_head.setText(getIntent().getStringExtra("name"));
        tv_mno = (TextView) findViewById(R.id.tv_mno);
        OfficeOpenTime = (TextView) findViewById(R.id.OfficeOpenTime);
        OfficeCloseTime = (TextView) findViewById(R.id.OfficeCloseTime);
        workinghour = (TextView) findViewById(R.id.workinghour);
        FosCount = (TextView) findViewById(R.id.FosCount);

        tv_mno.setText(getIntent().getStringExtra("mobile"));
        OfficeOpenTime.setText(getIntent().getStringExtra("OfficeOpenTime"));
        OfficeCloseTime.setText(getIntent().getStringExtra("OfficeCloseTime"));
        workinghour.setText(getIntent().getStringExtra("workinghour"));
        FosCount.setText(getIntent().getStringExtra("FosCount"));
        str_lat = getIntent().getStringExtra("Latitude");
        str_lng = getIntent().getStringExtra("Longitude");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady; this activity is the callback.
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Float.parseFloat throws on a null or non-numeric extra. Each coordinate is parsed as a
        // float, then widened to double for LatLng.
        Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(str_lat),Float.parseFloat(str_lng))).title("Distributor").icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dist)));
        // The info window opens immediately, so the "Distributor" title shows without a tap.
        marker.showInfoWindow();
        // The coordinates are parsed again here. The camera animates to zoom level 16, centred on
        // the marker.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(Float.parseFloat(str_lat),Float.parseFloat(str_lng)), 16));
    }
}
