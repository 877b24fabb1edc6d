/*
 * Collects a shop visibility record (shop name, contact name, a ten-digit customer mobile and two
 * camera photos) and gates sending it on a location fix and an OTP sent to the customer. Tapping
 * submit validates the form, checks location permission and the GPS provider, and get_loaction
 * reads a last-known fix before generate_otp_method asks the server for an OTP and opens
 * Dialog_verifyotp. submit_method posts the form, both photos as Base64 JPEG, and the coordinates
 * with an OTP passed to it. Network calls run on plain threads, write the shared string_success
 * and string_message fields, and hand results back through runOnUiThread. The camera flow needs
 * imageUri and imagetype to last from the button tap until onActivityResult.
 */
package welberia.joshhighsir.activities.fos;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Add_visibility extends BaseActivity {

    TextView tv_submit;
    EditText et_shopname,et_nname,et_mobile;
    /**
     * Set by get_loaction from the LocationManager each time it runs; they only decide which
     * last-known fixes are queried.
     */
    boolean gps_enabled = false, network_enabled = false;
    /**
     * Zero in both coordinates is the "no fix" sentinel checked in get_loaction. The fields keep
     * the last fix across taps, so a later tap whose lookup fails still passes that check with the
     * earlier values.
     */
    public float flLongitude = (float) 0.0;
    public float flLatitude = (float) 0.0;
    /**
     * Requested together when fine location is missing on API 23 and above; only
     * ACCESS_FINE_LOCATION is checked before a fix is read.
     */
    String[] permissions_location = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * sendbitmap holds the POS photo and sendbitmap1 the signage photo, both already halved in
     * size; submit stays blocked until both are non-null.
     */
    Bitmap sendbitmap = null,sendbitmap1=null;
    Button btn_pos,btn_signage;
    /**
     * "0" routes the next camera result to the POS photo, and any other value to the signage
     * photo; it is set just before the camera starts.
     */
    String imagetype="0";

    private static final int CAMERA_REQUEST = 1888;
    /**
     * The MediaStore row the camera writes its full-size photo into; it is read back in
     * onActivityResult, so it is saved in onSaveInstanceState.
     */
    Uri imageUri;

    /**
     * Despite its name it holds only the camera permission; the two photo buttons pass it to
     * checkPermissions_location.
     */
    String[] permissions_gallery = new String[]{
            Manifest.permission.CAMERA
    };

    CShowProgress progress;

    /**
     * Written on worker threads by both network calls and read in their runOnUiThread blocks; the
     * two calls share them, so each read relies on the matching write just before it.
     */
    String string_success,string_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Puts this screen's layout inside the base activity's frameLayout, so every findViewById
        // below resolves against views inside that container.
        getLayoutInflater().inflate(R.layout.activity_add_visibility, frameLayout);

        tv_head.setText("Add visibility");

        tv_submit=findViewById(R.id.tv_submit);
        et_shopname=findViewById(R.id.et_shopname);
        et_nname=findViewById(R.id.et_nname);
        et_mobile=findViewById(R.id.et_mobile);
        btn_pos=findViewById(R.id.btn_pos);
        btn_signage=findViewById(R.id.btn_signage);

        progress=new CShowProgress();

        // The camera app may cause this activity to be recreated, so the pending photo Uri and its
        // slot are restored here before onActivityResult uses them.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
            imagetype = savedInstanceState.getString("imagetype", "0");
        }

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five conditions must hold together; et_mobile must be exactly ten
                // characters, so a number with a leading +91 (13 characters) fails.
                if (et_shopname.length() > 0 && et_nname.length() > 0 && et_mobile.length() == 10 && sendbitmap != null && sendbitmap1!=null) {

                    // Only fine location is checked; a device with only coarse location granted
                    // goes down the permission request branch.
                    if (Add_visibility.this.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED) {

                        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                        // A disabled GPS provider stops the flow here, even when network location
                        // is on; the user is offered the system location settings and must tap
                        // submit again afterwards.
                        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                            try {
                                new AlertDialog.Builder(Add_visibility.this)
                                        .setTitle("Location not found")
                                        .setMessage("Oops! Your handset location/GPS is currently off/ disable. Kindly enable your GPS to submit the request. Turn on Location/GPS or Cancel")
                                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton("NO", null)
                                        .show();
                            } catch (Exception e) {
                            }

                        } else {
                            get_loaction();
                        }
                    } else {
                        // Below API 23, permissions are granted at install time and cannot be
                        // requested at runtime, so only an error dialog is shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkPermissions_location(permissions_location);
                        } else {
                            new Connection_dialog().showAlertDialog(Add_visibility.this, "Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app", false);
                        }
                    }
                } else {
                    // Every failing field is flagged in one pass, so the user can see all problems
                    // at once; the two photo toasts can both appear.
                    if (et_shopname.length() == 0) {
                        et_shopname.setError("Fill shop name");
                    }
                    if (et_nname.length() == 0) {
                        et_nname.setError("Fill contact person name");
                    }
                    if (et_mobile.length() != 10) {
                        et_mobile.setError("Fill valid mobile number");
                    }
                    if (sendbitmap == null){
                        Toast.makeText(Add_visibility.this, "Add POS image", Toast.LENGTH_SHORT).show();
                    }
                    if (sendbitmap1 == null){
                        Toast.makeText(Add_visibility.this, "Add sign age image", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With camera permission, this prepares the POS slot and starts the camera;
                // without it, a request is made on API 23 and above and nothing happens on older
                // versions.
                if (Add_visibility.this.getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    imagetype="0";
                    ContentValues values=new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE,"New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION,"From your Camera");
                    // Inserting an empty MediaStore row gives a Uri that the camera fills with the
                    // full-resolution photo; because EXTRA_OUTPUT is set, the result is read from
                    // imageUri rather than from the returned Intent.
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermissions_location(permissions_gallery);
                    }
                }
            }
        });

        btn_signage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Add_visibility.this.getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    // Same as the POS button, except that imagetype "1" sends the result to
                    // sendbitmap1 and btn_signage.
                    imagetype="1";
                    ContentValues values=new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE,"New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION,"From your Camera");
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermissions_location(permissions_gallery);
                    }
                }
            }
        });
    }

    /**
     * Handles request code 1 by logging whether the first permission was granted; it starts
     * nothing, so after granting the user has to tap the button again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can save image .");
                } else {
                    Log.e("value", "Permission Denied, You cannot save image.");
                }
                break;
        }
    }

    /**
     * Asks only for the permissions in the array that are not yet granted, using request code 100.
     * It returns false when a request was made and true when everything is already granted or a
     * check throws. Callers ignore the result.
     */
    private boolean checkPermissions_location(String[] permissions) {
        try {
            int result;
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permissions) {
                result = ContextCompat.checkSelfPermission(Add_visibility.this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(Add_visibility.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Reads a last-known fix and, if one gives non-zero coordinates, starts the OTP request. No
     * new location update is requested, so a device with no cached fix ends at the "Location Not
     * Found" dialog.
     */
    public void get_loaction() {

        Boolean success = false;
        if (Add_visibility.this.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            GPSTracker gps = new GPSTracker(this);

            // Check if GPS enabled
            if (gps.getIsGPSTrackingEnabled()) {
                try {
                    Location net_loc = null, gps_loc = null, finalLoc = null;
                    LocationManager locationManager = (LocationManager) Add_visibility.this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


                    // Only providers that are currently enabled are queried; getLastKnownLocation
                    // may return null for either, leaving finalLoc null.
                    if (gps_enabled)
                        gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (network_enabled)
                        net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


                    // Prefer the fix with the smaller accuracy radius
                    if (gps_loc != null && net_loc != null) {
                        // getAccuracy is a radius in metres, so smaller wins. For example, GPS 25
                        // m against network 40 m keeps the GPS fix, and a tie also keeps GPS.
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

                    // Going through String.valueOf turns the double into a float with about seven
                    // significant digits, so near 28 degrees the stored value moves in steps of
                    // about 0.000002. A null finalLoc throws here and is swallowed, leaving the
                    // previous coordinates in place.
                    flLatitude = Float.parseFloat(String.valueOf(finalLoc.getLatitude()));
                    flLongitude = Float.parseFloat(String.valueOf(finalLoc.getLongitude()));

                } catch (Exception e) {
                }
            } else {
                gps.showSettingsAlert();
            }
        } else {
            // This dialog's OK sends the user to the home page; the zero check below can then show
            // a second dialog on top of it.
            showAlertDialog(Add_visibility.this, "Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app", success,"Location");
        }


        // Both coordinates must be exactly zero to count as missing, so a real fix on either the
        // equator or the prime meridian still passes.
        if (flLatitude == 0 && flLongitude == 0) {
            new Connection_dialog().showAlertDialog(Add_visibility.this, "Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app", success);
        } else {

            generate_otp_method();
        }
    }

    /**
     * Shows a custom alert with a success or error icon. Its OK button opens the home page when
     * type is "Location" (any case) and finishes this activity otherwise, so the "Success" call
     * closes the screen. Any exception while building it is swallowed and no dialog appears.
     */
    public void showAlertDialog(Context context, String heading, String message, Boolean isSuccess,String type) {
        try {
            final Dialog previewDialog = new Dialog(context);
            previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            previewDialog.setContentView(R.layout.dialog_alert);
            previewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView iv_alert = (ImageView) previewDialog.findViewById(R.id.iv_alert);
            TextView tv_heading = (TextView) previewDialog.findViewById(R.id.tv_heading);
            TextView tv_message = (TextView) previewDialog.findViewById(R.id.tv_message);
            tv_heading.setText(heading);
            tv_message.setText(message);
            TextView tv_ok = (TextView) previewDialog.findViewById(R.id.tv_ok);
            if (isSuccess) {
                iv_alert.setImageResource(R.drawable.icon_successful);
            } else {
                iv_alert.setImageResource(R.drawable.icon_error);
            }

            tv_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (type.equalsIgnoreCase("Location")) {
                        new Open_home_page().open_home_page(Add_visibility.this);
                    } else {
                        finish();
                    }
                }
            });
            previewDialog.show();
            // Being non-cancelable, the dialog can only be closed with OK, so the navigation above
            // always follows it.
            previewDialog.setCancelable(false);
        } catch (Exception e) {

        }
    }

   /**
    * Shows the progress indicator, then posts the whole record on a background thread. The
    * EditText values are read from that thread when the pairs are built, so they reflect the
    * fields at send time.
    */
   public void submit_method(final String otp){
       progress.showProgress(Add_visibility.this);
       new Thread(new Runnable() {
           public void run() {
               try {
                   HttpClient client = new DefaultHttpClient();
                   HttpPost httppost = new HttpPost("https://service.example/JoshAttendanceWebService.asmx/InsertVisibility");
                   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                   nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_visibility.this.getApplicationContext(), "mobile")));
                   nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_visibility.this.getApplicationContext(), "session_id")));
                   nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                   nameValuePairs.add(new BasicNameValuePair("CustomerMobileNo", et_mobile.getText().toString()));
                   nameValuePairs.add(new BasicNameValuePair("OTP", otp));
                   nameValuePairs.add(new BasicNameValuePair("OwnerName", et_nname.getText().toString()));
                   nameValuePairs.add(new BasicNameValuePair("ShopName", et_shopname.getText().toString()));
                   // Each photo is recompressed to JPEG at quality 50 and Base64 encoded;
                   // get_bit64 returns null if encoding fails.
                   nameValuePairs.add(new BasicNameValuePair("PosImagePath", get_bit64(sendbitmap)));
                   nameValuePairs.add(new BasicNameValuePair("SignImagePath", get_bit64(sendbitmap1)));
                   // The field names must match the server exactly, including the "Longtitude"
                   // spelling.
                   nameValuePairs.add(new BasicNameValuePair("Latitude", flLatitude + ""));
                   nameValuePairs.add(new BasicNameValuePair("Longtitude", flLongitude + ""));
                   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                   // BasicResponseHandler throws for HTTP status codes of 300 and above, which
                   // sends control to the outer catch and its "Error!!" dialog.
                   String jsonString = client.execute(httppost, new BasicResponseHandler());
                   System.out.println("Response : " + jsonString);
                   try {
                       // Wrapping the body in brackets lets a single JSON object parse as a
                       // one-element array. If the body holds several comma-separated objects, the
                       // last one's values win. If it does not parse, string_success becomes empty
                       // and the exception message is shown.
                       JSONArray jsonArray = new JSONArray("[" + jsonString + "]");
                       for (int i = 0; i < jsonArray.length(); i++) {
                           JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                           string_success = jsonObject.getString("XCNF1");
                           string_message= jsonObject.getString("XCNF2");
                       }
                   } catch (Exception e) {
                       string_success = "";
                       string_message = e.getMessage();
                   }
                   runOnUiThread(new Runnable() {
                       public void run() {
                           progress.hideProgress();
                           // Only an XCNF1 value of "0X1", compared ignoring case, counts as
                           // success; that shows the success dialog, whose OK finishes the
                           // activity. Any other value shows XCNF2 as the error.
                           if (string_success.equalsIgnoreCase("0X1")) {
                               showAlertDialog(Add_visibility.this, "Success!!", string_message,true,"Success");
                           }
                           else{
                               new Connection_dialog().showAlertDialog(Add_visibility.this,"Oops!!",string_message,false);
                           }
                       }
                   });
               } catch (final Exception e) {
                   runOnUiThread(new Runnable() {
                       public void run() {
                           // Every path hides the progress indicator on the UI thread before any
                           // dialog, so it is never left showing after a response or a failure.
                           progress.hideProgress();
                           new Connection_dialog().showAlertDialog(Add_visibility.this,"Error!!",e.getMessage(),false);
                       }
                   });
               }
           }
       }).start();
   }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it, a recreated activity would have a null
        // imageUri and getBitmap would fail.
        outState.putParcelable("imageUri", imageUri);
        outState.putString("imagetype", imagetype);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling the camera returns a result other than RESULT_OK, so the slot and the button
        // text stay unchanged.
        if ((resultCode==Activity.RESULT_OK)&& (requestCode==CAMERA_REQUEST)) {
            try {
                // Loads the full-size image from the MediaStore row that the camera wrote to.
                // Failures are shown as a toast and leave the slot empty.
                Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                if (imagetype.equalsIgnoreCase("0")) {
                    // Halving both sides keeps a quarter of the pixels, for example 4000x3000
                    // becomes 2000x1500; the filter flag smooths the downscale.
                    sendbitmap = Bitmap.createScaledBitmap(photo, photo.getWidth() / 2, photo.getHeight() / 2, true);
                    btn_pos.setText("Image added");
                    btn_pos.setTextColor(getResources().getColor(R.color.green));

                }else{
                    sendbitmap1 = Bitmap.createScaledBitmap(photo, photo.getWidth() / 2, photo.getHeight() / 2, true);
                    btn_signage.setText("Image added");
                    btn_signage.setTextColor(getResources().getColor(R.color.green));
                }

            } catch (Exception e) {
                Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server to send an OTP to the customer number in the form, tagged with OtpType
     * "Visibility". On success it opens Dialog_verifyotp with "visibility", and on failure it
     * shows the server message or the exception text.
     */
    public void generate_otp_method(){

        progress.showProgress(Add_visibility.this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost httppost;
                    httppost = new HttpPost("https://service.example/JoshAttendanceWebService.asmx/Send_OTPSpeedTest");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_visibility.this.getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("CustomerMobileNo", et_mobile.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("OtpType", "Visibility"));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    String jsonString = client.execute(httppost, new BasicResponseHandler());
                    try {
                        // Uses the same bracket-wrapping parse as submit_method, so the same
                        // last-object-wins and empty-on-failure rules apply.
                        JSONArray jsonArray = new JSONArray("[" + jsonString + "]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                        }
                    } catch (Exception j) {
                        string_success = "";
                        string_message = j.getMessage();
                    }


                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                new Dialog_verifyotp().show_dialog(Add_visibility.this, "visibility");
                            } else {
                                new Connection_dialog().showAlertDialog(Add_visibility.this, "Oops!!", string_message, false);
                            }
                        }
                    });

                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Add_visibility.this, "Error!!", e.getMessage(), false);
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Compresses the bitmap to JPEG at quality 50 and encodes the bytes with Base64.DEFAULT, which
     * adds line breaks every 76 characters; form encoding later escapes them. On any exception,
     * including a null bitmap, it hides the progress indicator and returns null.
     */
    public String get_bit64(Bitmap btp){

        String string_bit64 = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            btp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imgbytes = baos.toByteArray();
            string_bit64 = Base64.encodeToString(imgbytes, Base64.DEFAULT);

        } catch (Exception e) {
            progress.hideProgress();
        }
        return string_bit64;
    }

}
