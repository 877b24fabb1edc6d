/*
 * Collects a speed-test record (customer name and mobile, upload and download speeds, shop,
 * location, town, a required screenshot, a required cropped retailer photo, plus two optional
 * speed pairs and screenshots) and sends it to a web service in two steps. Tapping submit checks
 * the form, then the location permission and GPS, then get_loaction reads a last-known position
 * into flLatitude/flLongitude and calls generate_otp_method, which posts the customer number and
 * opens Dialog_verifyotp on success. submit_method(otp) posts every field with the images as
 * Base64 JPEG text. A success dialog then opens Send_screenshot. Both network methods run on
 * worker threads that write string_success/string_message, which are read back through
 * runOnUiThread.
 */
package welberia.joshhighsir.activities.fos;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.connection.GPSTracker;
import welberia.joshhighsir.constants.Open_home_page;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.dialoges.Dialog_verifyotp;
import welberia.joshhighsir.utils.CShowProgress;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for frameLayout, tv_head and get_spdata; this screen's layout is inflated
 * into that frame instead of replacing the content view.
 */
public class add_speed_test extends BaseActivity {
    EditText et_nname, et_mobile, et_uploadspeed, et_downloadspeed, et_shopname, et_location, et_towncity;
    Button btn_screenshot, btn_retailerimage,btn_screenshotJio,btn_screenshotAirtel;
    TextView tv_submit;
    /**
     * Written by whichever network thread last parsed a response and read on the UI thread right
     * after, so each response overwrites the previous one.
     */
    String string_success, string_message;
    CShowProgress progress;
    EditText et_downloadspeedJio,et_uploadspeedJio,et_uploadspeedAirtel,et_downloadspeedAirtel;
    /**
     * onActivityResult handles this code by loading the image at imageUri into the retailer-photo
     * slot.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Read only in the CAMERA_REQUEST branch of onActivityResult.
     */
    Uri imageUri;
    /**
     * Refreshed by get_loaction each time it runs, from the provider states at that moment.
     */
    boolean gps_enabled = false, network_enabled = false;
    /**
     * Zero in both means no fix; get_loaction goes on to the OTP step only when at least one of
     * them is non-zero, and values stay from earlier taps.
     */
    public float flLongitude = 0, flLatitude = 0;
    /**
     * Requested together on API 23+ when submit finds fine location not granted.
     */
    String[] permissions_location = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Requested when a screenshot button finds storage read permission missing.
     */
    String[] permissions_gallery = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Requested when the retailer-photo button finds the camera permission missing.
     */
    String[] permissions_camera = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * sendbitmap is the first screenshot and sendbitmap1 the retailer photo, both required by
     * submit; sendbitmap2 and sendbitmap3 are the optional second and third screenshots, each
     * scaled to half size when loaded.
     */
    Bitmap sendbitmap = null,sendbitmap1=null, sendbitmap2=null,sendbitmap3=null;
    /**
     * Holds "1", "2" or "3" to tell onActivityResult which screenshot slot a gallery pick fills;
     * any other value, including the initial empty string, lands in the third slot.
     */
    String str_imagetype="";

    /**
     * Binds the form views and wires four click handlers: submit, three gallery pickers and the
     * crop-based retailer photo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the BaseActivity frame, so every findViewById below must come after this
        // line.
        getLayoutInflater().inflate(R.layout.activity_add_speed_test, frameLayout);
        progress=new CShowProgress();

        et_nname=findViewById(R.id.et_nname);
        et_mobile=findViewById(R.id.et_mobile);
        et_uploadspeed=findViewById(R.id.et_uploadspeed);
        et_downloadspeed=findViewById(R.id.et_downloadspeed);
        btn_screenshot=findViewById(R.id.btn_screenshot);
        btn_retailerimage=findViewById(R.id.btn_retailerimage);
        et_shopname=findViewById(R.id.et_shopname);
        et_location=findViewById(R.id.et_location);
        et_towncity=findViewById(R.id.et_towncity);
        tv_head.setText("Add speed test");
        tv_submit=findViewById(R.id.tv_submit);

        et_uploadspeedJio=findViewById(R.id.et_uploadspeedJio);
        et_downloadspeedJio=findViewById(R.id.et_downloadspeedJio);
        et_uploadspeedAirtel=findViewById(R.id.et_uploadspeedAirtel);
        et_downloadspeedAirtel=findViewById(R.id.et_downloadspeedAirtel);
        btn_screenshotJio=findViewById(R.id.btn_screenshotJio);
        btn_screenshotAirtel=findViewById(R.id.btn_screenshotAirtel);

        // Submit does not send data itself; it only starts the location step, which leads to the
        // OTP request.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks only lengths: the mobile must be exactly 10 characters, the other
                // required fields non-empty, and both required images loaded; the optional speed
                // pairs and screenshots are not checked.
                if(et_nname.length()>0&&et_mobile.length()==10&&et_uploadspeed.length()>0&&et_downloadspeed.length()>0&&
                        et_shopname.length()>0&&et_location.length()>0&&et_towncity.length()>0&&sendbitmap!=null&&sendbitmap1!=null){
                    // Location is required before the OTP step, so submit stops here without it.
                    if ((add_speed_test.this.getPackageManager()).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, add_speed_test.this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        // Only the GPS provider is tested here, so a device with only network
                        // location on still gets the settings prompt.
                        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                            get_loaction();
                        }else{
                            // Failures while building or showing the prompt are swallowed, leaving
                            // the user on the form.
                            try{
                                new AlertDialog.Builder(add_speed_test.this)
                                        .setTitle("Location not found")
                                        .setMessage("Oops! Your handset location/GPS is currently off/ disable. Kindly enable your GPS to submit the request. Turn on Location/GPS or Cancel")
                                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Sends the user to system location settings;
                                                // nothing resumes the submit, so they must tap
                                                // submit again afterwards.
                                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton("NO", null)
                                        .show();
                            }catch (Exception e){}
                        }
                    } else {
                        // On API 23+ the runtime permission dialog is shown and the user has to
                        // tap submit again once it is granted.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                            checkPermissions_location(permissions_location);
                        }else{
                            // Below API 23 location permission is granted at install, so reaching
                            // here only shows a notice.
                            new Connection_dialog().showAlertDialog(add_speed_test.this,"Oops!!","Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app",false);
                        }
                    }
                }else{
                    // Every failing field is flagged in one pass rather than stopping at the
                    // first, so several errors and both toasts can appear together.
                    if(et_nname.length()==0){
                        et_nname.setError("Fill name");
                    }
                    if(et_mobile.length()!=10){
                        et_mobile.setError("Invalid mobile number");
                    }
                    if(et_uploadspeed.length()==0){
                        et_uploadspeed.setError("Fill upload speed");
                    }
                    if(et_downloadspeed.length()==0){
                        et_downloadspeed.setError("Fill download speed");
                    }
                    if(et_shopname.length()==0){
                        et_shopname.setError("Fill shop name");
                    }
                    if(et_location.length()==0){
                        et_location.setError("Fill location name");
                    }
                    if(et_towncity.length()==0){
                        et_towncity.setError("Fill town/city name");
                    }
                    // The two image toasts are separate checks, so missing both shows two toasts
                    // in a row.
                    if(sendbitmap==null){
                        Toast.makeText(add_speed_test.this,"Add screenshot",Toast.LENGTH_SHORT).show();
                    }
                    if(sendbitmap1==null){
                        Toast.makeText(add_speed_test.this,"Add retailer image",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btn_screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before launching the picker so the shared request code 2 result can be
                // routed to the first screenshot slot.
                str_imagetype="1";
                if ((add_speed_test.this.getPackageManager()).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, add_speed_test.this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 is the gallery branch of onActivityResult, shared by all
                    // three screenshot buttons.
                    startActivityForResult(gallery, 2);
                } else {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        // Requests storage permission; the pick itself is not retried, so the user
                        // taps the button again after granting.
                        checkPermissions_location(permissions_gallery);
                    }
                }
            }
        });
        btn_screenshotJio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the coming gallery result to sendbitmap2.
                str_imagetype="2";
                if ((add_speed_test.this.getPackageManager()).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, add_speed_test.this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(gallery, 2);
                } else {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        checkPermissions_location(permissions_gallery);
                    }
                }
            }
        });
        btn_screenshotAirtel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the coming gallery result to sendbitmap3.
                str_imagetype="3";
                if ((add_speed_test.this.getPackageManager()).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, add_speed_test.this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(gallery, 2);
                } else {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        checkPermissions_location(permissions_gallery);
                    }
                }
            }
        });


        btn_retailerimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gated on camera permission; the cropper's result returns under
                // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE and fills sendbitmap1.
                if ((add_speed_test.this.getPackageManager()).checkPermission(Manifest.permission.CAMERA, add_speed_test.this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    // A null source URI lets the cropper offer its own picker; guidelines are
                    // drawn over the crop area.
                    CropImage.activity(null)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(add_speed_test.this);
                } else {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        // Requests camera and storage permissions together; the button must be
                        // tapped again once they are granted.
                        checkPermissions_location(permissions_camera);
                    }
                }
            }
        });

    }
    /**
     * Only code PERMISSION_REQUEST_CODE is handled, and only by logging the first result; no
     * blocked action is retried from here, and any other code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case PERMISSION_REQUEST_CODE:
                // A cancelled permission request gives an empty grantResults array, which the
                // length check sends to the denied log.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Log.e("value", "Permission Granted, Now you can save image .");
                else
                    Log.e("value", "Permission Denied, You cannot save image.");
                break;
        }
    }
    /**
     * Turns picker, camera and cropper results into half-size bitmaps, marks the matching button
     * as "Image added" in green, and ignores any result that is not RESULT_OK, so a cancelled pick
     * keeps the earlier image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                try {
                    // The gallery returns a content URI; the DATA column query below turns it into
                    // a file path for BitmapFactory.
                    Uri resultUri = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    // If the query returns null or no row, the calls below throw and the catch
                    // shows the exception message as a toast.
                    Cursor c = getContentResolver().query(resultUri, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String selectedImage = c.getString(columnIndex);
                    c.close();
                    // decodeFile returns null when the path cannot be decoded, and the scaling
                    // below then throws into the same toast catch.
                    Bitmap scaleImg = BitmapFactory.decodeFile(selectedImage);
                    if(str_imagetype.equalsIgnoreCase("1")){
                        // Integer division halves each side, for example 1080x2340 becomes
                        // 540x1170 and an odd 1081 width becomes 540, which cuts the pixel count
                        // to about a quarter before upload.
                        sendbitmap = Bitmap.createScaledBitmap(scaleImg, scaleImg.getWidth() / 2, scaleImg.getHeight() / 2, true);
                        btn_screenshot.setText("Image added");
                        btn_screenshot.setTextColor(getResources().getColor(R.color.green));
                    }else if(str_imagetype.equalsIgnoreCase("2")){
                        // Same halving, stored in the second screenshot slot.
                        sendbitmap2 = Bitmap.createScaledBitmap(scaleImg, scaleImg.getWidth() / 2, scaleImg.getHeight() / 2, true);
                        btn_screenshotJio.setText("Image added");
                        btn_screenshotJio.setTextColor(getResources().getColor(R.color.green));
                    }else{
                        // Same halving, stored in the third screenshot slot for type "3" or any
                        // unexpected type.
                        sendbitmap3 = Bitmap.createScaledBitmap(scaleImg, scaleImg.getWidth() / 2, scaleImg.getHeight() / 2, true);
                        btn_screenshotAirtel.setText("Image added");
                        btn_screenshotAirtel.setTextColor(getResources().getColor(R.color.green));
                    }
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == CAMERA_REQUEST) {
                try {
                    // Any failure in this branch is swallowed without a message, leaving the
                    // retailer button unchanged.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), imageUri);
                    sendbitmap1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                    btn_retailerimage.setText("Image added");
                    btn_retailerimage.setTextColor(getResources().getColor(R.color.green));
                } catch (Exception e) {
                }
            } else  if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropper's result object carries the URI of the cropped image that is loaded
                // below.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                                getContentResolver(), result.getUri());
                        sendbitmap1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                        btn_retailerimage.setText("Image added");
                        btn_retailerimage.setTextColor(getResources().getColor(R.color.green));
                    } catch (Exception e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Collects the listed permissions not yet granted and asks for them in one system dialog with
     * request code 100; returns false when a request was sent and true when all are granted or an
     * exception occurred.
     */
    private boolean checkPermissions_location(String[] permissions) {
        try {
            List<String> listPermissionsNeeded = new ArrayList<String>();
            // Checking each permission means an already granted one is not asked for again.
            for (String p : permissions) {
                int result = ContextCompat.checkSelfPermission(this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                }
            }
            // An empty list means nothing to ask for, so no dialog appears.
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
                return false;
            }
            return true;
        }catch (Exception e){
            // An exception is reported as success, so callers cannot tell a failed check from full
            // permission.
            return  true;
        }
    }
    /**
     * Picks a position from last-known fixes and, if either coordinate is non-zero afterwards,
     * starts the OTP request; otherwise it shows a location error.
     */
    public void get_loaction(){
        int permissionCheck = getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName());
        // Passed as the dialog status, so the error icon is shown.
        Boolean isSuccess = false;
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // GPSTracker decides whether tracking is enabled; when it is not, its own settings
            // alert is shown instead of reading a location.
            GPSTracker gpsTracker = new GPSTracker(this);
            if (gpsTracker.getIsGPSTrackingEnabled()) {
                try {
                    Location net_loc = null, gps_loc = null, finalLoc = null;
                    LocationManager lm = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
                    // Both providers are checked so a network fix can stand in when GPS has none.
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (gps_enabled)
                        gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    // getLastKnownLocation returns a cached fix and may return null when the
                    // provider has no recent one.
                    if (network_enabled)
                        net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (gps_loc != null && net_loc != null) {
                        // keep the fix with the smaller accuracy radius
                        if (gps_loc.getAccuracy() > net_loc.getAccuracy())
                            finalLoc = net_loc;
                        else
                            finalLoc = gps_loc;
                    } else {
                        // With only one fix available that one is used; with neither, finalLoc
                        // stays null.
                        if (gps_loc != null) {
                            finalLoc = gps_loc;
                        } else if (net_loc != null) {
                            finalLoc = net_loc;
                        }
                    }
                    // A null finalLoc throws here and the empty catch skips the update, so the
                    // coordinates keep their prior values. The double is narrowed to float,
                    // keeping about seven significant digits, for example 28.6139391 becomes about
                    // 28.61394.
                    flLatitude = Float.parseFloat(String.valueOf(finalLoc.getLatitude()));
                    flLongitude = Float.parseFloat(String.valueOf(finalLoc.getLongitude()));
                } catch (Exception e) {
                }
            } else
                gpsTracker.showSettingsAlert();
        } else {
            showAlertDialog(this, "Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app", isSuccess,"Location");
        }
        // This check also runs after the permission-denied dialog, so without an earlier fix a
        // second error dialog follows.
        if (flLatitude != 0 || flLongitude != 0) {
            generate_otp_method();
        } else
            new Connection_dialog().showAlertDialog(this, "Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app", isSuccess);
    }
    /**
     * Shows a custom dialog that cannot be dismissed by back or outside touch; its OK action
     * depends on type: "Location" opens the home page, any other type opens Send_screenshot with
     * the form data and finishes this screen.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status, String type) {
        try{
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView iv_alert = (ImageView) dialog.findViewById(R.id.iv_alert);
            TextView tv_heading = (TextView) dialog.findViewById(R.id.tv_heading);
            TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
            tv_heading.setText(title);
            tv_message.setText(message);
            TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
            // The status flag only picks the icon; the OK behaviour is set by type.
            if (status)
                iv_alert.setImageResource(R.drawable.icon_successful);
            else
                iv_alert.setImageResource(R.drawable.icon_error);
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // equalsIgnoreCase on type throws if type is null, and the outer catch does
                    // not cover this later click.
                    if(type.equalsIgnoreCase("Location")){
                        new Open_home_page().open_home_page(add_speed_test.this);
                    }else{
                        // Values are read from the form when OK is tapped, not when the dialog is
                        // built.
                        Intent intent=new Intent(getApplicationContext(),Send_screenshot.class);
                        intent.putExtra("name",et_shopname.getText().toString());
                        intent.putExtra("name1",et_nname.getText().toString());
                        intent.putExtra("city",et_towncity.getText().toString());
                        intent.putExtra("mobile",et_mobile.getText().toString());
                        // Carries the retailer photo as Base64 text, or null when no photo is
                        // loaded.
                        intent.putExtra("image",get_bit641());
                        try{
                        // Passes the larger of the two speeds, for example download "45.2" and
                        // upload "12" gives "45.2"; if either text is not a number the upload
                        // value is used.
                        if(Double.parseDouble(et_downloadspeed.getText().toString())>Double.parseDouble(et_uploadspeed.getText().toString())){
                            intent.putExtra("speed",et_downloadspeed.getText().toString());
                        }else{
                            intent.putExtra("speed",et_uploadspeed.getText().toString());
                        }
                        }catch (NumberFormatException e){
                            intent.putExtra("speed",et_uploadspeed.getText().toString());
                        }
                        // The activity is finished after starting the next screen, so back does
                        // not return to this form.
                        startActivity(intent);
                        finish();
                    }


                }
            });
            dialog.show();
            // Made non-cancelable so the OK button is the only way out.
            dialog.setCancelable(false);
        }catch (Exception e){}

    }
    /**
     * Shows the progress view and posts the full record with the given OTP on a new thread; the
     * result is shown on the UI thread through runOnUiThread.
     */
    public void submit_method(final String otp){
        progress.showProgress(this);
        // The network call runs off the main thread because Android forbids network access on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://webservice.example/JoshAttendanceWebService.asmx/InsertSpeedTest");
                    // Add your data
                    List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>(12);
                    // The agent's mobile, session key and circle come from values stored under the
                    // keys "mobile", "session_id" and "circlename".
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                    // Form fields are read from the worker thread at send time, so edits made
                    // while the dialog is open are what get sent.
                    nameValuePairs.add(new BasicNameValuePair("CustomerMobileNo", et_mobile.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("OTP", otp));
                    nameValuePairs.add(new BasicNameValuePair("CustomerName", et_nname.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("UploadSpeed", et_uploadspeed.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("DownloadSpeed", et_downloadspeed.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("RetailerShopName", et_shopname.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("Location", et_location.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("TownCity", et_towncity.getText().toString()));
                    // The required screenshot as Base64 text; get_bit64 returns null if sendbitmap
                    // is null.
                    nameValuePairs.add(new BasicNameValuePair("ImagePath", get_bit64()));
                    nameValuePairs.add(new BasicNameValuePair("Latitude", ""+flLatitude));
                    nameValuePairs.add(new BasicNameValuePair("Longtitude", ""+flLongitude));
                    // The retailer photo, also null when none is loaded.
                    nameValuePairs.add(new BasicNameValuePair("RetailerImage", get_bit641()));

                    // The optional speed pairs go as entered, empty strings when left blank.
                    nameValuePairs.add(new BasicNameValuePair("UploadSpeed2", et_uploadspeedJio.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("DownloadSpeed2", et_downloadspeedJio.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("UploadSpeed3", et_uploadspeedAirtel.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("DownloadSpeed3", et_downloadspeedAirtel.getText().toString()));

                    // The optional screenshots are sent as empty strings when not picked.
                    nameValuePairs.add(new BasicNameValuePair("ImagePath2", get_bit642()));
                    nameValuePairs.add(new BasicNameValuePair("ImagePath3", get_bit643()));

                    // Sent as an application/x-www-form-urlencoded body, so Base64 line breaks and
                    // plus signs are percent-encoded.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Execute HTTP Post Request
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler throws an HttpResponseException for any status of 300
                    // or above, which the outer catch turns into an error dialog.
                    String response = httpclient.execute(httppost, responseHandler);
                    System.out.println("Response : " + response);
                    try {
                        // Wrapping the body in brackets lets a single JSON object parse as a
                        // one-element array; if several come back the loop keeps the last one's
                        // values.
                        JSONArray jArray = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = (JSONObject) jArray.get(i);
                            string_success = json.getString("XCNF1");
                            string_message = json.getString("XCNF2");
                        }
                    } catch (Exception e) {
                        // Rethrown so a malformed response reaches the outer catch and shows the
                        // error dialog with progress hidden.
                        throw e;
                    }
                    // UI changes must run on the main thread, so the result is posted back through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Only the code "0X1" in XCNF1 counts as success; its dialog uses type
                            // "Success", so OK goes on to Send_screenshot.
                            if(string_success.equalsIgnoreCase("0X1"))
                                showAlertDialog(add_speed_test.this, "Success!!", string_message, true,"Success");
                            else
                                new Connection_dialog().showAlertDialog(add_speed_test.this, "Oops!!", string_message, false);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, network or parsing, hides the progress view and shows the
                    // exception message, which may be null.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(add_speed_test.this, "Error!!", e.getMessage(), false);

                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Asks the service to send an OTP to the customer number on a worker thread; on the success
     * code it opens the OTP verify dialog tagged "speedtest", otherwise it shows the server
     * message.
     */
    public void generate_otp_method(){
        progress.showProgress(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://webservice.example/JoshAttendanceWebService.asmx/Send_OTPSpeedTest");

                    // Three fields are sent: agent mobile, customer mobile and a fixed OTP type
                    // label.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("CustomerMobileNo", et_mobile.getText().toString()));
                    // The type label is fixed to "Speed Test" for this screen's OTP request.
                    nameValuePairs.add(new BasicNameValuePair("OtpType", "Speed Test"));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // A status of 300 or above throws here and is reported by the outer catch.
                    String response = httpclient.execute(httppost, responseHandler);
                    try {
                        // Same bracket wrap and last-object-wins parsing as submit_method, sharing
                        // the same result fields.
                        JSONArray jArray = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = (JSONObject) jArray.get(i);
                            string_success = json.getString("XCNF1");
                            string_message = json.getString("XCNF2");
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // On "0X1" the verify dialog takes over; no message dialog is shown in
                            // that case.
                            if(string_success.equalsIgnoreCase("0X1")){
                                 new Dialog_verifyotp().show_dialog(add_speed_test.this,"speedtest");
                            }
                            else
                                new Connection_dialog().showAlertDialog(add_speed_test.this, "Oops!!", string_message, false);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(add_speed_test.this, "Error!!", e.getMessage(), false);
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Encodes the first screenshot as JPEG at quality 50 and then as Base64; returns null if the
     * bitmap is missing or encoding fails, and hides the progress view in that case.
     */
    public String get_bit64(){
        String encoded=null;
        try{
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 50 of 100 trades image detail for a smaller upload on top of the halved
            // size.
            sendbitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] imagebyte = stream.toByteArray();
            // Base64.DEFAULT inserts a line break every 76 output characters.
            encoded = Base64.encodeToString(imagebyte, Base64.DEFAULT);
        }catch (Exception e){progress.hideProgress();}
        return encoded;
    }
    /**
     * Encodes the second screenshot like get_bit64, but returns an empty string rather than null
     * when no image was picked, since this slot is optional.
     */
    public String get_bit642(){
        String encoded="";
        // Skipping the encode when nothing was picked avoids a NullPointerException and keeps the
        // empty default.
        if(sendbitmap2!=null){
            try{
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                sendbitmap2.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] imagebyte = stream.toByteArray();
                encoded = Base64.encodeToString(imagebyte, Base64.DEFAULT);
            }catch (Exception e){progress.hideProgress();}
        }
        return encoded;
    }
    /**
     * Encodes the third screenshot the same way, returning an empty string when none was picked.
     */
    public String get_bit643(){
        String encoded="";
        if(sendbitmap3!=null){
            try{
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                sendbitmap3.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] imagebyte = stream.toByteArray();
                encoded = Base64.encodeToString(imagebyte, Base64.DEFAULT);
            }catch (Exception e){progress.hideProgress();}
        }
        return encoded;
    }
    /**
     * Encodes the retailer photo as JPEG quality 50 Base64, returning null if the photo is missing
     * or encoding fails; used both in the upload and in the Send_screenshot extras.
     */
    public String get_bit641(){
        String encoded=null;
        try{
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            sendbitmap1.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] imagebyte = stream.toByteArray();
             encoded = Base64.encodeToString(imagebyte, Base64.DEFAULT);
        }catch (Exception e){progress.hideProgress();}
        return encoded;
    }
}
