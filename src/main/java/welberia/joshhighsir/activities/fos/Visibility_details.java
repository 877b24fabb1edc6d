/*
 * Shows the details of one visit record passed in through Intent extras: a name, mobile number,
 * shop name and date, a map marker at the given coordinates, and two photos. The layout is
 * inflated into the base activity's frame, and the map is requested asynchronously in onCreate.
 * Every view is filled only later, in onMapReady, so text and images stay empty until the map is
 * available. Tapping either photo opens Profile_image with that photo's link and a heading.
 */
package welberia.joshhighsir.activities.fos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Profile_image;
import welberia.joshhighsir.utils.CShowProgress;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Visibility_details extends BaseActivity implements OnMapReadyCallback {

    TextView et_nname, et_mobile, et_uploadspeed, et_date;
    String str_lat, str_long;
    ImageView iv_pos, iv_signage;
    CShowProgress progress;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_visibility_details, frameLayout);
        progress = new CShowProgress();
        // Shrinking the inherited header to zero size hides it without removing it from the base
        // layout.
        tv_head.getLayoutParams().height = 0;
        tv_head.getLayoutParams().width = 0;
        et_nname = (TextView) findViewById(R.id.et_nname);
        et_mobile = (TextView) findViewById(R.id.et_mobile);
        et_uploadspeed = (TextView) findViewById(R.id.et_uploadspeed);
        et_date = (TextView) findViewById(R.id.et_date);
        iv_pos = (ImageView) findViewById(R.id.iv_pos);
        iv_signage = (ImageView) findViewById(R.id.iv_signage);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Registers this activity as the callback; onMapReady runs once the map has loaded, and
        // everything else on screen is populated there.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        et_nname.setText(getIntent().getStringExtra("name"));
        et_mobile.setText(getIntent().getStringExtra("mobile"));
        et_uploadspeed.setText(getIntent().getStringExtra("shopname"));
        et_date.setText(getIntent().getStringExtra("date"));
        // Coordinates arrive as strings and are parsed with Float.parseFloat below, so they must
        // be decimal text such as 12.97 and 77.59.
        str_lat = getIntent().getStringExtra("lat");
        str_long = getIntent().getStringExtra("long");
        mMap = googleMap;
        mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(str_lat), Float.parseFloat(str_long))).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ci))).
                showInfoWindow();

        // Zoom level 12 centres the camera on the same point as the marker, parsed again from the
        // stored strings.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Float.parseFloat(str_lat), Float.parseFloat(str_long)), 12));
        // The stub drawable shows while the signage photo downloads, and the disk cache strategy
        // keeps the image on disk for later opens.
        Glide.
                with(Visibility_details.this).
                load(getIntent().getStringExtra("signageimage")).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                placeholder(R.drawable.stub).
                into(iv_signage);
        Glide.
                with(Visibility_details.this).
                load(getIntent().getStringExtra("posimage")).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                placeholder(R.drawable.stub).
                into(iv_pos);
        // Passes the same signage link the thumbnail loaded from, so the full-screen view shows
        // the same image.
        iv_signage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Visibility_details.this.getApplicationContext(), Profile_image.class);
                intent.putExtra("imglink", getIntent().getStringExtra("signageimage"));
                intent.putExtra("heading", "Sign age");
                startActivity(intent);
            }
        });
        iv_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Visibility_details.this.getApplicationContext(), Profile_image.class);
                intent.putExtra("imglink", getIntent().getStringExtra("posimage"));
                intent.putExtra("heading", "POS");
                startActivity(intent);
            }
        });
    }
}
