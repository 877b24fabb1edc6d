/*
 * Binds the views and copies the plain text extras into labels in onCreate, then asks the map
 * fragment for its map and wires the share action. onMapReady drops a marker at the record's
 * coordinates, loads the screenshots and retailer photo with Glide, and collapses each optional
 * operator section whose extra is empty or "null". It also makes each image open Profile_image.
 * The share action reloads the retailer photo as a bitmap, turns it into a Base64 string with
 * get_bit641, and hands it to Send_screenshot with the names, city, mobile and the larger speed,
 * then closes this screen.
 */
package welberia.joshhighsir.activities.fos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Profile_image;
import welberia.joshhighsir.utils.CShowProgress;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;

/**
 * Screen for one speed test record. Every value comes from the launching intent's extras; the
 * text fields are filled at once, the images only after the map callback arrives.
 */
public class Speedtest_details extends BaseActivity implements OnMapReadyCallback {
    /**
     * Labels filled from intent extras; the four per-operator speed labels are written only in
     * onMapReady, and only when their extras hold a value.
     */
    TextView et_nname, et_mobile, et_uploadspeed, et_downloadspeed, et_date, et_shopname, et_location, et_city,
            et_uploadspeedjio, et_downloadspeedjio, et_uploadspeedairtel, et_downloadspeedairtel;
    /**
     * Image views filled by Glide in onMapReady, where each also gets a click handler that passes
     * its own link to Profile_image.
     */
    ImageView iv_screenshot, iv_retailerimage, iv_screenshotJio, iv_screenshotAirtel;
    TextView tv_sharecertificate;
    CShowProgress progress;
    /**
     * Coordinates read as strings in onMapReady and parsed with Float.parseFloat, so both extras
     * must hold decimal numbers.
     */
    String str_lat, str_long;
    private GoogleMap mMap;
    /**
     * Containers for the optional operator sections; onMapReady hides a section by setting its
     * layout width and height to 0 when its extra is empty or "null".
     */
    LinearLayout ll_airtel, ll_jio, ll_uploadspeedjio, ll_downloadspeedjio, ll_uploadspeedairtel, ll_downloadspeedairtel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates this screen's layout into frameLayout, the container inherited from
        // BaseActivity, so the inherited surroundings stay around it.
        getLayoutInflater().inflate(R.layout.activity_speedtest_details, frameLayout);

        progress = new CShowProgress();
        // Zeroing both layout dimensions collapses the inherited heading view, so this screen
        // shows no heading.
        tv_head.getLayoutParams().height = 0;
        tv_head.getLayoutParams().width = 0;
        et_nname = (TextView) findViewById(R.id.et_nname);
        et_mobile = (TextView) findViewById(R.id.et_mobile);
        et_uploadspeed = (TextView) findViewById(R.id.et_uploadspeed);
        et_downloadspeed = (TextView) findViewById(R.id.et_downloadspeed);
        et_date = (TextView) findViewById(R.id.et_date);
        iv_screenshot = (ImageView) findViewById(R.id.iv_screenshot);
        et_shopname = (TextView) findViewById(R.id.et_shopname);
        et_location = (TextView) findViewById(R.id.et_location);
        et_city = (TextView) findViewById(R.id.et_city);
        ll_airtel = (LinearLayout) findViewById(R.id.ll_airtel);
        ll_jio = (LinearLayout) findViewById(R.id.ll_jio);
        iv_screenshotAirtel = (ImageView) findViewById(R.id.iv_screenshotAirtel);
        iv_screenshotJio = (ImageView) findViewById(R.id.iv_screenshotJio);
        iv_retailerimage = (ImageView) findViewById(R.id.iv_retailerimage);
        tv_sharecertificate = (TextView) findViewById(R.id.tv_sharecertificate);
        et_uploadspeedjio = (TextView) findViewById(R.id.et_uploadspeedjio);
        et_downloadspeedjio = (TextView) findViewById(R.id.et_downloadspeedjio);
        et_uploadspeedairtel = (TextView) findViewById(R.id.et_uploadspeedairtel);
        et_downloadspeedairtel = (TextView) findViewById(R.id.et_downloadspeedairtel);
        ll_uploadspeedjio = (LinearLayout) findViewById(R.id.ll_uploadspeedjio);
        ll_downloadspeedjio = (LinearLayout) findViewById(R.id.ll_downloadspeedjio);
        ll_uploadspeedairtel = (LinearLayout) findViewById(R.id.ll_uploadspeedairtel);
        ll_downloadspeedairtel = (LinearLayout) findViewById(R.id.ll_downloadspeedairtel);

        // The text fields are filled here, so sharing works before the map is ready.
        et_nname.setText(getIntent().getStringExtra("name"));
        et_mobile.setText(getIntent().getStringExtra("mobile"));
        et_uploadspeed.setText(getIntent().getStringExtra("upload"));
        et_downloadspeed.setText(getIntent().getStringExtra("download"));
        et_shopname.setText(getIntent().getStringExtra("shopname"));
        et_location.setText(getIntent().getStringExtra("location"));
        et_city.setText(getIntent().getStringExtra("city"));
        et_date.setText(getIntent().getStringExtra("date"));

        // The cast assumes R.id.map in this layout is a SupportMapFragment; getMapAsync below is
        // called on it directly.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The images and their click handlers are set up in onMapReady, so they stay empty
        // and inactive until the map is ready.
        supportMapFragment.getMapAsync(this);

        tv_sharecertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retailer photo is loaded again as a Bitmap rather than read from
                // iv_retailerimage, because get_bit641 needs a bitmap; the share screen opens only
                // once this load succeeds, so a failed load leaves the tap without effect.
                Glide.with(Speedtest_details.this)
                        .load(getIntent().getStringExtra("retailerimage"))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                Intent intent = new Intent(getApplicationContext(), Send_screenshot.class);
                                // The shop name travels under "name" and the person's name under
                                // "name1", so the receiving screen must read them with those keys.
                                intent.putExtra("name", et_shopname.getText().toString());
                                intent.putExtra("name1", et_nname.getText().toString());
                                intent.putExtra("city", et_city.getText().toString());
                                // Base64 JPEG text from get_bit641; it is null if compression
                                // threw.
                                intent.putExtra("image", get_bit641(resource));
                                intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
                                // Both speed labels must parse as doubles or parseDouble throws.
                                // The larger one is sent: download "12.5" against upload "8.3"
                                // sends "12.5", while equal values fall to the else branch and
                                // send the upload text.
                                if ((Double.parseDouble(et_downloadspeed.getText().toString())) > (Double.parseDouble(et_uploadspeed.getText().toString()))) {
                                    intent.putExtra("speed", et_downloadspeed.getText().toString());
                                } else {
                                    intent.putExtra("speed", et_uploadspeed.getText().toString());
                                }
                                startActivity(intent);
                                // finish() removes this screen from the back stack, so backing out
                                // of Send_screenshot returns to the screen before this one.
                                finish();
                            }
                        });
            }
        });
    }

    /**
     * Compresses the bitmap to JPEG at quality 10 out of 100, which keeps the string small enough
     * to carry as an intent extra. The bytes are encoded with Base64.DEFAULT, which
     * wraps lines every 76 characters.
     */
    public String get_bit641(Bitmap bitmapOrg) {
        // Stays null when any step below throws, and that null is what the caller then passes on.
        String img_str = null;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 10, bao);
            byte[] ba = bao.toByteArray();
            img_str = Base64.encodeToString(ba, Base64.DEFAULT);
        } catch (Exception e) {
            // On failure the progress indicator is hidden and the method returns null instead of
            // throwing.
            progress.hideProgress();
        }
        return img_str;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Both extras must be present and numeric, because Float.parseFloat throws on null or
        // non-numeric text. Float holds a latitude near 28 only to within about 0.000002, so extra
        // decimal places are rounded away.
        str_lat = getIntent().getStringExtra("lat");
        str_long = getIntent().getStringExtra("long");

        mMap = googleMap;
        // showInfoWindow is called on the Marker that addMarker returns, so its window opens
        // without a tap.
        mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(str_lat), Float.parseFloat(str_long)))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ci))).showInfoWindow();

        // Centres the camera at zoom 12 on the same point, parsing the two strings a second time.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom((new LatLng(Float.parseFloat(str_lat), Float.parseFloat(str_long))), 12.0f));

        // thumbnail(0.4f) first shows the image at 40% of its target size while the full one
        // loads, and DiskCacheStrategy.ALL keeps both the source and the resized result on disk.
        Glide
                .with(this)
                .load(getIntent().getStringExtra("image"))
                .thumbnail(0.4f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.stub)
                .into(iv_screenshot);

        Glide
                .with(this)
                .load(getIntent().getStringExtra("retailerimage"))
                .thumbnail(0.4f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.stub)
                .into(iv_retailerimage);

        // The "jioimage" screenshot loads only when the extra is neither empty nor the text "null"
        // in any letter case; otherwise its whole section is collapsed. The extra must exist,
        // since equalsIgnoreCase is called on it directly.
        if (!(getIntent().getStringExtra("jioimage").equalsIgnoreCase("")) && !(getIntent().getStringExtra("jioimage").equalsIgnoreCase("null"))) {
            Glide
                    .with(this)
                    .load(getIntent().getStringExtra("jioimage"))
                    .thumbnail(0.4f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.stub)
                    .into(iv_screenshotJio);
        } else {
            ll_jio.getLayoutParams().height = 0;
            ll_jio.getLayoutParams().width = 0;
        }

        // Same rule for the "airtelimage" extra and the ll_airtel section.
        if (!(getIntent().getStringExtra("airtelimage").equalsIgnoreCase("")) && !(getIntent().getStringExtra("airtelimage").equalsIgnoreCase("null"))) {
            Glide
                    .with(this)
                    .load(getIntent().getStringExtra("airtelimage"))
                    .thumbnail(0.4f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.stub)
                    .into(iv_screenshotAirtel);
        } else {
            ll_airtel.getLayoutParams().height = 0;
            ll_airtel.getLayoutParams().width = 0;
        }

        // Each of the four image handlers opens Profile_image with its own link under "imglink"
        // and the record's person name as "heading"; they differ only in which extra they pass.
        iv_screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Profile_image.class);
                intent.putExtra("imglink", getIntent().getStringExtra("image"));
                intent.putExtra("heading", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });

        iv_retailerimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Profile_image.class);
                intent.putExtra("imglink", getIntent().getStringExtra("retailerimage"));
                intent.putExtra("heading", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });

        iv_screenshotJio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Profile_image.class);
                intent.putExtra("imglink", getIntent().getStringExtra("jioimage"));
                intent.putExtra("heading", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });

        iv_screenshotAirtel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Profile_image.class);
                intent.putExtra("imglink", getIntent().getStringExtra("airtelimage"));
                intent.putExtra("heading", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });

        // The speeds "ju", "jd", "au" and "ad" follow the image rule: a value that is empty or
        // "null" collapses its row instead of being shown, so "ju" = "null" hides
        // ll_uploadspeedjio and leaves et_uploadspeedjio unset.
        if (!(getIntent().getStringExtra("ju").equalsIgnoreCase("")) && !(getIntent().getStringExtra("ju").equalsIgnoreCase("null")))
            et_uploadspeedjio.setText(getIntent().getStringExtra("ju"));
        else {
            ll_uploadspeedjio.getLayoutParams().height = 0;
            ll_uploadspeedjio.getLayoutParams().width = 0;
        }

        if (!(getIntent().getStringExtra("jd").equalsIgnoreCase("")) && !(getIntent().getStringExtra("jd").equalsIgnoreCase("null")))
            et_downloadspeedjio.setText(getIntent().getStringExtra("jd"));
        else {
            ll_downloadspeedjio.getLayoutParams().height = 0;
            ll_downloadspeedjio.getLayoutParams().width = 0;
        }

        if (!(getIntent().getStringExtra("au").equalsIgnoreCase("")) && !(getIntent().getStringExtra("au").equalsIgnoreCase("null")))
            et_uploadspeedairtel.setText(getIntent().getStringExtra("au"));
        else {
            ll_uploadspeedairtel.getLayoutParams().height = 0;
            ll_uploadspeedairtel.getLayoutParams().width = 0;
        }

        if (!(getIntent().getStringExtra("ad").equalsIgnoreCase("")) && !(getIntent().getStringExtra("ad").equalsIgnoreCase("null")))
            et_downloadspeedairtel.setText(getIntent().getStringExtra("ad"));
        else {
            ll_downloadspeedairtel.getLayoutParams().height = 0;
            ll_downloadspeedairtel.getLayoutParams().width = 0;
        }
    }
}
