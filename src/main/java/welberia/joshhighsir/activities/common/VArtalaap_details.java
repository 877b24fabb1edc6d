/*
 * Shows the details of one record passed in through Intent extras: text fields, two images loaded
 * with Glide, and a map marker at the given coordinates. onCreate inflates the layout into the
 * base activity's frameLayout, binds the views and requests the map asynchronously. All data
 * filling happens in onMapReady, so the fields stay empty until the map is ready. Tapping either
 * image opens Profile_image with that image's link and the name extra as its heading.
 */
package welberia.joshhighsir.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.utils.CShowProgress;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class VArtalaap_details extends BaseActivity implements OnMapReadyCallback {
    TextView et_nname, et_mobile, et_uploadspeed, et_downloadspeed, et_uploadspeedjio;
    ImageView iv_screenshot, iv_retailerimage;
    TextView et_date;
    CShowProgress progress;
    String str_lat, str_long;
    private GoogleMap mMap;
    TextView et_promotercount, et_retailercount, et_location, et_dsecount;
    LinearLayout ll_airtel, ll_jio, ll_uploadspeedjio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content goes into the frame supplied by BaseActivity, and the base header is collapsed
        // to zero size instead of being hidden.
        getLayoutInflater().inflate(R.layout.activity_vartalaap_details, frameLayout);
        progress = new CShowProgress();
        tv_head.getLayoutParams().height = 0;
        tv_head.getLayoutParams().width = 0;

        et_nname = (TextView) findViewById(R.id.et_nname);
        et_mobile = (TextView) findViewById(R.id.et_mobile);
        et_uploadspeed = (TextView) findViewById(R.id.et_uploadspeed);
        et_downloadspeed = (TextView) findViewById(R.id.et_downloadspeed);
        et_date = (TextView) findViewById(R.id.et_date);
        iv_screenshot = (ImageView) findViewById(R.id.iv_screenshot);
        et_location = (TextView) findViewById(R.id.et_location);
        ll_airtel = (LinearLayout) findViewById(R.id.ll_airtel);
        ll_jio = (LinearLayout) findViewById(R.id.ll_jio);
        et_dsecount = (TextView) findViewById(R.id.et_dsecount);
        iv_retailerimage = (ImageView) findViewById(R.id.iv_retailerimage);
        et_promotercount = (TextView) findViewById(R.id.et_promotercount);
        et_uploadspeedjio = (TextView) findViewById(R.id.et_uploadspeedjio);
        ll_uploadspeedjio = (LinearLayout) findViewById(R.id.ll_uploadspeedjio);
        et_retailercount = (TextView) findViewById(R.id.et_retailercount);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back later, and it is the only place where views are filled.
        mapFragment.getMapAsync(this);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Several views show extras their ids do not suggest: et_dsecount gets time,
        // et_promotercount gets shopname and et_retailercount gets city.
        et_nname.setText(getIntent().getStringExtra("name"));
        et_mobile.setText(getIntent().getStringExtra("mobile"));
        et_dsecount.setText(getIntent().getStringExtra("time"));
        et_promotercount.setText(getIntent().getStringExtra("shopname"));
        et_retailercount.setText(getIntent().getStringExtra("city"));
        et_uploadspeed.setText(getIntent().getStringExtra("upload"));
        et_downloadspeed.setText(getIntent().getStringExtra("download"));
        et_location.setText(getIntent().getStringExtra("location"));
        et_date.setText(getIntent().getStringExtra("date"));

        // The lat and long extras must be present and parse as decimal numbers, since
        // Float.parseFloat throws on anything else. They are parsed as float, which keeps about
        // seven significant digits, and then widened to double by LatLng.
        str_lat = getIntent().getStringExtra("lat");
        str_long = getIntent().getStringExtra("long");

        mMap = googleMap;
        Marker shop = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(Float.parseFloat(str_lat), Float.parseFloat(str_long)))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ci)));
        shop.showInfoWindow();
        // Moves the camera to the same point as the marker, at zoom level 12.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(Float.parseFloat(str_lat), Float.parseFloat(str_long)), 12.0f));

        // thumbnail(0.4f) first shows a copy at 40% of full size while the full image loads, with
        // the stub drawable shown before that. DiskCacheStrategy.ALL caches both the source and
        // the transformed image on disk.
        Glide.with(VArtalaap_details.this)
                .load(getIntent().getStringExtra("image"))
                .thumbnail(0.4f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.stub)

                .into(iv_screenshot);
        Glide.with(VArtalaap_details.this)
                .load(getIntent().getStringExtra("retailerimage"))
                .thumbnail(0.4f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.stub)

                .into(iv_retailerimage);


        // Both image taps open Profile_image; only the imglink extra differs between them.
        iv_screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Profile_image.class);
                intent.putExtra("imglink", getIntent().getStringExtra("image"));
                intent.putExtra("heading", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });

        iv_retailerimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Profile_image.class);
                intent.putExtra("imglink", getIntent().getStringExtra("retailerimage"));
                intent.putExtra("heading", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });

        // Show the Jio upload speed only when a value was passed, else collapse its row
        if (!getIntent().getStringExtra("ju").equalsIgnoreCase("")
                && !getIntent().getStringExtra("ju").equalsIgnoreCase("null")) {
            et_uploadspeedjio.setText(getIntent().getStringExtra("ju"));
        } else {
            // Reached for an empty value or the literal text null, in any letter case; the ju
            // extra itself must be non-null for the check above. The row is collapsed by zeroing
            // its size rather than by changing its visibility.
            ll_uploadspeedjio.getLayoutParams().height = 0;
            ll_uploadspeedjio.getLayoutParams().width = 0;
        }
    }


}
