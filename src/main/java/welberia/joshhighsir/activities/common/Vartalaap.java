/*
 * Runs a single form screen that gathers the details of one market engagement meeting and posts
 * them to a web service. onCreate wires the fields and checkboxes, loads the user's reporting
 * hierarchy in the background, and hides the hierarchy rows to match the stored user type. A
 * submit tap first validates the form, then checks the location permission and GPS, then reads a
 * last-known location. Only when a non-zero coordinate is found is the form posted. The two photos
 * come back through onActivityResult into bitmap1 and bitmap2 and are sent as Base64 JPEG text.
 * The hierarchy names read at start are reused in the posted payload.
 */
package welberia.joshhighsir.activities.common;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.connection.GPSTracker;
import welberia.joshhighsir.constants.Open_home_page;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.CShowProgress;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
 * Lays its layout into the frameLayout held by BaseActivity and relies on that base for tv_head,
 * get_spdata and hide_keyboard.
 */
public class Vartalaap extends BaseActivity {

    TextView tv_date, tv_submit, tv_zone, tv_asm, tv_tsm;
    LinearLayout ll_asm, ll_tsm;
    EditText et_location, et_subjectagenda, et_tsxcount, et_distributorcount, et_dsecount, et_promotercount, et_retailercount, et_topicscovered, et_expanse;
    Button btn_image1, btn_image2;
    /**
     * Indexed 0 to 11 with DatePicker's zero-based month, so the date text carries the full
     * English month name that submit_data later parses with the MMMM pattern.
     */
    String[] array_months = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Request code that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Content URI made before the camera starts; the camera writes the full-size photo there, and
     * onActivityResult reads it back from the same URI.
     */
    Uri imageUri;
    /**
     * Slot the next picked image goes into: 1 fills bitmap1, and any other value fills bitmap2.
     */
    int imagenumber = 0;
    private final int PICK_IMAGE_GALLERY = 2;
    CShowProgress progress;
    /**
     * Both must be non-null for submit to pass validation; each holds a half-size copy of the
     * chosen photo.
     */
    Bitmap bitmap1 = null, bitmap2 = null;
    /**
     * Filled by get_hirerchy from the last entry of the server's dstlists and put into the TM and
     * RM fields of the submit payload for user types C and D.
     */
    String str_tm_name = "", str_rm_name = "", str_tm_mobile = "", str_rm_mobile = "";
    /**
     * Written on the network thread from the XCNF1 and XCNF2 keys and read afterwards on the UI
     * thread; the "1" pair belongs to the hierarchy call and the other pair to the submit call.
     */
    String string_message, string_success, string_message1, string_success1;
    CheckBox cb_tsx, cb_distributor, cb_dse, cb_promoter, cb_retailer;
    /**
     * sent_date keeps its last value, which starts empty, if parsing the date text fails.
     */
    String TsxCount, DistributorCount, DseCount, PromotorCount, RetailerCount, sent_date = "";
    /**
     * Passed to checkPermissions_location when the fine location permission is missing on Android
     * 6.0 and later.
     */
    String[] permissions_location = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    String[] permissions_gallery = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Camera capture writes to shared media storage, so storage permissions are asked for along
     * with CAMERA.
     */
    String[] permissions_camera = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Both are left at zero when no fix is found, and get_loaction treats a 0,0 pair as "no
     * location".
     */
    public float flLongitude = 0, flLatitude = 0;
    boolean gps_enabled = false, network_enabled = false;
    /**
     * Count of checked participant boxes: each listener adds one on check and takes one off on
     * uncheck, so with three boxes checked it is 3. Submit needs it above zero.
     */
    int participantss = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_vartalaap, frameLayout);

        // Html.fromHtml renders the small coloured subtitle after the title in the shared header.
        tv_head.setText(Html.fromHtml("Vartalaap: <small><font color=#00afc2>Market engagement activities</small>"));

        progress = new CShowProgress();
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_zone = (TextView) findViewById(R.id.tv_zone);
        // The zone shown is the stored circle name, and the same key is sent as Zone when posting.
        tv_zone.setText(get_spdata(getApplicationContext(), "circlename"));

        tv_asm = (TextView) findViewById(R.id.tv_asm);
        tv_tsm = (TextView) findViewById(R.id.tv_tsm);
        ll_asm = (LinearLayout) findViewById(R.id.ll_asm);
        ll_tsm = (LinearLayout) findViewById(R.id.ll_tsm);

        et_expanse = (EditText) findViewById(R.id.et_expanse);
        et_location = (EditText) findViewById(R.id.et_location);
        et_subjectagenda = (EditText) findViewById(R.id.et_subjectagenda);
        et_topicscovered = (EditText) findViewById(R.id.et_topicscovered);
        et_tsxcount = (EditText) findViewById(R.id.et_tsxcount);
        et_distributorcount = (EditText) findViewById(R.id.et_distributorcount);
        et_dsecount = (EditText) findViewById(R.id.et_dsecount);
        et_promotercount = (EditText) findViewById(R.id.et_promotercount);
        et_retailercount = (EditText) findViewById(R.id.et_retailercount);
        btn_image1 = (Button) findViewById(R.id.btn_image1);
        btn_image2 = (Button) findViewById(R.id.btn_image2);
        cb_tsx = (CheckBox) findViewById(R.id.cb_tsx);
        cb_distributor = (CheckBox) findViewById(R.id.cb_distributor);
        cb_dse = (CheckBox) findViewById(R.id.cb_dse);
        cb_promoter = (CheckBox) findViewById(R.id.cb_promoter);
        cb_retailer = (CheckBox) findViewById(R.id.cb_retailer);

        // The date field opens a picker instead of taking typed text, so its text always has the
        // d/MonthName/yyyy form that submit_data parses.
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Month_dialog();
            }
        });

        // All five checkbox listeners follow one pattern: clear the count, change participantss by
        // one, and make the count field editable only while its box is checked.
        cb_tsx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Clearing on both check and uncheck means a count typed before unchecking is
                // never kept.
                et_tsxcount.setText("");
                if (b) {
                    participantss++;
                    et_tsxcount.setClickable(true);
                    et_tsxcount.setCursorVisible(true);
                    et_tsxcount.setFocusable(true);
                    et_tsxcount.setFocusableInTouchMode(true);
                } else {
                    participantss--;
                    et_tsxcount.setClickable(false);
                    et_tsxcount.setCursorVisible(false);
                    et_tsxcount.setFocusable(false);
                    et_tsxcount.setFocusableInTouchMode(false);
                }
            }
        });

        cb_distributor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                et_distributorcount.setText("");
                if (b) {
                    participantss++;
                    et_distributorcount.setClickable(true);
                    et_distributorcount.setCursorVisible(true);
                    et_distributorcount.setFocusable(true);
                    et_distributorcount.setFocusableInTouchMode(true);
                } else {
                    participantss--;
                    et_distributorcount.setClickable(false);
                    et_distributorcount.setCursorVisible(false);
                    et_distributorcount.setFocusable(false);
                    et_distributorcount.setFocusableInTouchMode(false);
                }
            }
        });

        cb_dse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                et_dsecount.setText("");
                if (b) {
                    participantss++;
                    et_dsecount.setClickable(true);
                    et_dsecount.setCursorVisible(true);
                    et_dsecount.setFocusable(true);
                    et_dsecount.setFocusableInTouchMode(true);
                } else {
                    participantss--;
                    et_dsecount.setClickable(false);
                    et_dsecount.setCursorVisible(false);
                    et_dsecount.setFocusable(false);
                    et_dsecount.setFocusableInTouchMode(false);
                }
            }
        });

        cb_promoter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                et_promotercount.setText("");
                if (b) {
                    participantss++;
                    et_promotercount.setClickable(true);
                    et_promotercount.setCursorVisible(true);
                    et_promotercount.setFocusable(true);
                    et_promotercount.setFocusableInTouchMode(true);
                } else {
                    participantss--;
                    et_promotercount.setClickable(false);
                    et_promotercount.setCursorVisible(false);
                    et_promotercount.setFocusable(false);
                    et_promotercount.setFocusableInTouchMode(false);
                }
            }
        });

        cb_retailer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                et_retailercount.setText("");
                if (b) {
                    participantss++;
                    et_retailercount.setClickable(true);
                    et_retailercount.setCursorVisible(true);
                    et_retailercount.setFocusable(true);
                    et_retailercount.setFocusableInTouchMode(true);
                } else {
                    participantss--;
                    et_retailercount.setClickable(false);
                    et_retailercount.setCursorVisible(false);
                    et_retailercount.setFocusable(false);
                    et_retailercount.setFocusableInTouchMode(false);
                }
            }
        });


        // Validation runs first; only a fully valid form goes on to the location checks, and the
        // post itself starts from get_loaction.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide_keyboard();
                // Counts for unchecked categories are blanked so that the payload sends empty
                // strings for them.
                if (!cb_tsx.isChecked()) {
                    et_tsxcount.setText("");
                }
                if (!cb_distributor.isChecked()) {
                    et_distributorcount.setText("");
                }

                if (!cb_dse.isChecked()) {
                    et_dsecount.setText("");
                }
                if (!cb_promoter.isChecked()) {
                    et_promotercount.setText("");
                }
                if (!cb_retailer.isChecked()) {
                    et_retailercount.setText("");
                }

                // A checked category needs a non-empty count, and an unchecked one passes
                // regardless. Both photos and at least one participant are also needed.
                if (tv_date.length() > 0 && et_location.length() > 0 && et_subjectagenda.length() > 0 && et_expanse.length() > 0 && et_topicscovered.length() > 0 && ((cb_tsx.isChecked() && et_tsxcount.length() > 0) || !cb_tsx.isChecked()) && ((cb_distributor.isChecked() && et_distributorcount.length() > 0) || !cb_distributor.isChecked()) && ((cb_dse.isChecked() && et_dsecount.length() > 0) || !cb_dse.isChecked()) && ((cb_promoter.isChecked() && et_promotercount.length() > 0) || !cb_promoter.isChecked()) && ((cb_retailer.isChecked() && et_retailercount.length() > 0) || !cb_retailer.isChecked()) && bitmap1 != null && bitmap2 != null && participantss > 0) {

                    // PackageManager.checkPermission is used here, which reports the same grant
                    // state for this package as ContextCompat.checkSelfPermission.
                    int permissionCheck = getPackageManager().
                            checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                                    getPackageName());
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        // This local shadows the gps_enabled field; the field is set separately
                        // inside get_loaction.
                        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        // With GPS off the user is only sent to the location settings screen, and
                        // nothing is posted on this tap; submit has to be tapped again.
                        if (!gps_enabled) {
                            try {
                                new AlertDialog.Builder(Vartalaap.this)
                                        .setTitle("Location not found")
                                        .setMessage("Oops! Your handset location/GPS is currently off/ disable. Kindly enable your GPS to submit the request. Turn on Location/GPS or Cancel")
                                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                                Intent gpsOptionsIntent = new Intent(
                                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                startActivity(gpsOptionsIntent);
                                            }
                                        })
                                        .setNegativeButton("NO", null)
                                        .show();
                            } catch (Exception degg) {
                            }
                        } else {
                            // With permission granted and GPS on, get_loaction reads the location
                            // and, if one is found, posts the form.
                            get_loaction();
                        }
                    } else {
                        // On Android 6.0 and later the runtime dialog is shown, and this tap ends
                        // there without posting. Earlier versions grant at install time, so a
                        // missing grant there only gets an error dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkPermissions_location(permissions_location);
                        } else {
                            Connection_dialog my_dialog = new Connection_dialog();
                            my_dialog.showAlertDialog(Vartalaap.this, "Oops!!",
                                    "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app",
                                    false);
                        }
                    }
                } else {
                    if (tv_date.length() == 0) {
                        tv_date.setError("Select vartalaap date");
                    }
                    if (et_location.length() == 0) {
                        et_location.setError("Fill location");
                    }
                    if (et_subjectagenda.length() == 0) {
                        et_subjectagenda.setError("Add subject/ agenda");
                    }
                    if (et_expanse.length() == 0) {
                        et_expanse.setError("Add expense amount");
                    }
                    if (et_topicscovered.length() == 0) {
                        et_topicscovered.setError("Fill topics coverd");
                    }
                    if (bitmap1 == null || bitmap2 == null) {
                        Toast.makeText(Vartalaap.this, "Please add two images of vartalaap", Toast.LENGTH_SHORT).show();
                    }
                    if (cb_tsx.isChecked() && et_tsxcount.length() == 0) {
                        et_tsxcount.setError("Fill TSX count");
                    }

                    if (cb_distributor.isChecked() && et_distributorcount.length() == 0) {
                        et_distributorcount.setError("Fill distributor count");
                    }

                    if (cb_dse.isChecked() && et_dsecount.length() == 0) {
                        et_dsecount.setError("Fill DSE count");
                    }

                    if (cb_promoter.isChecked() && et_promotercount.length() == 0) {
                        et_promotercount.setError("Fill promoter count");
                    }

                    if (cb_retailer.isChecked() && et_retailercount.length() == 0) {
                        et_retailercount.setError("Fill retailer count");
                    }

                    if (participantss <= 0) {
                        Toast.makeText(Vartalaap.this, "Select at least one participants", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // Each image button records which slot the result should fill before the chooser opens,
        // because onActivityResult gets no slot number of its own.
        btn_image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagenumber = 1;
                selectImage();
            }
        });
        btn_image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagenumber = 2;
                selectImage();
            }
        });

        // Started on every create, so the TM and RM names are usually loaded before the user
        // submits. If the call has not returned, submit_data sends the empty initial strings.
        get_hirerchy();

        // User type C keeps both hierarchy rows, D hides only the TSM row, and any other type
        // hides both. The rows are collapsed by setting their layout size to zero.
        if (!get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C")) {
            if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("D")) {
                ll_tsm.getLayoutParams().height = 0;
                ll_tsm.getLayoutParams().width = 0;
            } else {
                ll_tsm.getLayoutParams().height = 0;
                ll_tsm.getLayoutParams().width = 0;
                ll_asm.getLayoutParams().height = 0;
                ll_asm.getLayoutParams().width = 0;
            }
        }
    }

    /**
     * Generic runtime request used for location, camera and gallery alike. It asks only for the
     * entries not yet granted, with request code 100, and returns false when a request was made.
     * It returns true when everything was already granted or an exception occurred.
     */
    private boolean checkPermissions_location(String[] permission_for_request) {
        try {
            List<String> permissionsNeeded = new ArrayList<String>();
            for (String perm : permission_for_request) {
                if (ContextCompat.checkSelfPermission(Vartalaap.this, perm) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(perm);
                }
            }
            if (!permissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 100);
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * Re-checks the permission because this is also public and may be reached without the check in
     * the submit handler.
     */
    public void get_loaction() {
        int permissionCheck = Vartalaap.this.getPackageManager().
                checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                        Vartalaap.this.getPackageName());
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            GPSTracker gps;
            gps = new GPSTracker(Vartalaap.this);
            // GPSTracker decides whether tracking is available; when it is not, it shows its own
            // settings prompt, and the coordinates keep their current values.
            if (gps.getIsGPSTrackingEnabled() == true) {
                try {
                    Location loc_gps = null, loc_network = null;
                    Location loc = null;
                    // Each provider is read only when it is enabled, so a disabled provider leaves
                    // its location null instead of being queried.
                    LocationManager lm = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (gps_enabled) {
                        loc_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    if (network_enabled) {
                        loc_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    // Location accuracy is a radius in metres, so the smaller value is the better
                    // fix. For example, GPS 20 and network 50 gives 20 > 50 false, and GPS is
                    // kept.
                    if (loc_gps != null && loc_network != null) {
                        if (loc_gps.getAccuracy() > loc_network.getAccuracy()) {
                            loc = loc_network;
                        } else {
                            loc = loc_gps;
                        }
                    } else {
                        if (loc_gps != null) {
                            loc = loc_gps;
                        } else if (loc_network != null) {
                            loc = loc_network;
                        }
                    }
                    // When neither provider has a last-known fix, loc is null and this call
                    // throws. The empty catch then leaves the coordinates unchanged.
                    flLatitude = Float.parseFloat(String.valueOf(loc.getLatitude()));
                    flLongitude = Float.parseFloat(String.valueOf(loc.getLongitude()));
                } catch (Exception e) {
                }
            } else {
                gps.showSettingsAlert();
            }
        } else {
            showAlertDialog(Vartalaap.this, "Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app", false, "Location");
        }
        // Exactly zero on both axes is taken as "no fix" and stops the post. Any other pair leads
        // to submit_data, which is the only place the form is sent.
        if (flLatitude == 0 && flLongitude == 0) {
            Connection_dialog my_dialog = new Connection_dialog();
            my_dialog.showAlertDialog(Vartalaap.this, "Oops!!",
                    "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app",
                    false);
        } else {
            submit_data();
        }
    }

    /**
     * Shows a custom DatePicker dialog that starts on today and cannot go past now, so future
     * meeting dates cannot be picked.
     */
    private void Month_dialog() {
        try {
            final Calendar c = Calendar.getInstance();
            System.out.println("Inside Dialog Box");

            final Dialog month_dialog = new Dialog(Vartalaap.this);
            month_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            month_dialog.setContentView(R.layout.dialog_date_picker);
            month_dialog.show();

            final DatePicker datePicker = (DatePicker) month_dialog.findViewById(R.id.date_picker);
            Button btn_ok = (Button) month_dialog.findViewById(R.id.date_time_set);
            Button btn_cancel = (Button) month_dialog.findViewById(R.id.btn_cancel);

            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH), null);
            datePicker.setMaxDate(System.currentTimeMillis());

            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    month_dialog.dismiss();
                    // DatePicker months are zero-based, so picking March gives 2 here, which
                    // becomes 3.
                    Integer month = (datePicker.getMonth() + 1);
                    Integer year = datePicker.getYear();
                    Integer day = datePicker.getDayOfMonth();
                    String month_string = month.toString();
                    // The zero padding goes away again at parseInt, so for March "03" becomes 3
                    // and indexes array_months[2]. The day is not padded, for example "5/March/"
                    // followed by the year.
                    if (month_string.length() == 1) {
                        month_string = "0" + month.toString();
                    } else {
                        month_string = month.toString();
                    }
                    String year_string = year.toString();
                    tv_date.setText(day + "/" + array_months[Integer.parseInt(month_string) - 1] + "/" + year_string);
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    month_dialog.cancel();
                }
            });

        } catch (Exception ee) {

        }
    }

    /**
     * Offers camera or gallery. Each path checks its permission first; when it is missing on
     * Android 6.0 and later it only asks for it, and the user must choose again after granting.
     */
    private void selectImage() {
        try {
            final CharSequence[] options = {"Take Photo", "Choose From Gallery", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(Vartalaap.this);
            builder.setTitle("Select Option");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Take Photo")) {
                        int permissionCheck = Vartalaap.this.getPackageManager().
                                checkPermission(Manifest.permission.CAMERA,
                                        Vartalaap.this.getPackageName());

                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            dialog.dismiss();
                            // Inserting an empty MediaStore row gives the camera a URI to save the
                            // full-size image to. Without it, the result would carry at most a
                            // thumbnail.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "New Picture");
                            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                            imageUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // This method is shared by all the permission groups despite its
                                // name; here it asks for camera and storage.
                                checkPermissions_location(permissions_camera);
                            }
                        }
                    } else if (options[item].equals("Choose From Gallery")) {
                        int permissionCheck1 = Vartalaap.this.getPackageManager().
                                checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Vartalaap.this.getPackageName());
                        if (permissionCheck1 == PackageManager.PERMISSION_GRANTED) {
                            dialog.dismiss();
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(pickPhoto, PICK_IMAGE_GALLERY);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkPermissions_location(permissions_gallery);
                            }
                        }

                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception ee) {
            Toast.makeText(Vartalaap.this, "Camera Permission error", Toast.LENGTH_SHORT).show();
            ee.printStackTrace();
        }
    }

    /**
     * Results are handled only when RESULT_OK; a cancelled pick leaves the previous bitmap and
     * button text unchanged.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK) {
            if (reqCode == PICK_IMAGE_GALLERY) {
                try {
                    // The gallery URI is turned into a file path through the MediaStore DATA
                    // column, and the image is decoded from that path.
                    Uri selectedImage = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                    String picturePath;
                    try {
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePath[0]);
                        picturePath = c.getString(columnIndex);
                    } finally {
                        // Closing in finally releases the cursor even when moveToFirst or
                        // getString fails; the outer catch then shows the exception message.
                        c.close();
                    }
                    bitmap = (BitmapFactory.decodeFile(picturePath));
                    if (imagenumber == 1) {
                        // Halving each side quarters the pixel count; a 4000x3000 photo becomes
                        // 2000x1500 before it is stored.
                        bitmap1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                        btn_image1.setText("Image added");
                        btn_image1.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        bitmap2 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                        btn_image2.setText("Image added");
                        btn_image2.setTextColor(getResources().getColor(R.color.green));
                    }
                } catch (Exception ex) {
                    Toast.makeText(Vartalaap.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else if (reqCode == CAMERA_REQUEST) {
                try {
                    if (imagenumber == 1) {
                        // Reads back the file the camera wrote to imageUri, so it only works if
                        // imageUri was set by the same chooser tap.
                        bitmap = MediaStore.Images.Media.getBitmap(
                                getContentResolver(), imageUri);
                        bitmap1 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                        btn_image1.setText("Image added");
                        btn_image1.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        bitmap = MediaStore.Images.Media.getBitmap(
                                getContentResolver(), imageUri);
                        bitmap2 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                        btn_image2.setText("Image added");
                        btn_image2.setTextColor(getResources().getColor(R.color.green));
                    }
                } catch (Exception e) {
                    // On failure the slot keeps whatever bitmap it held before, and the button
                    // text is not changed.
                    Toast.makeText(Vartalaap.this, "Unable to load image, please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Converts the date, then builds and posts the form on a worker thread and shows the outcome
     * on the UI thread. The progress shown here is hidden on every path that reaches the UI
     * callbacks.
     */
    public void submit_data() {
        progress.showProgress(Vartalaap.this);

        try {
            // The display text such as "5/March/" plus the year is turned into yyyy-MM-dd, so
            // month 3, day 5 becomes "-03-05" after the year. English locale keeps the month names
            // matching array_months.
            SimpleDateFormat input = new SimpleDateFormat("dd/MMMM/yyyy", Locale.ENGLISH);
            SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date oneWayTripDate = input.parse(tv_date.getText().toString());    // parse input
            sent_date = output.format(oneWayTripDate.getTime());
        } catch (Exception e) {
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://webservice.example/JoshAttendanceWebService.asmx/InsertVaartalaap");
                    // The initial capacity is only a size hint; the list grows as pairs are added.
                    List nameValuePairs = new ArrayList(24);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("VaartalaapDate", sent_date));
                    nameValuePairs.add(new BasicNameValuePair("Location", et_location.getText().toString()));
                    // Coordinates are sent as the text form of the floats from get_loaction.
                    nameValuePairs.add(new BasicNameValuePair("Latitude", "" + flLatitude));
                    nameValuePairs.add(new BasicNameValuePair("Longtitude", "" + flLongitude));
                    nameValuePairs.add(new BasicNameValuePair("Zone", get_spdata(getApplicationContext(), "circlename")));

                    // Who fills the distributor, TM and RM fields depends on user type. C sends
                    // itself as distributor, with TM and RM from the hierarchy. D sends itself as
                    // TM, with RM from the hierarchy. Any other type sends itself as RM and leaves
                    // the rest empty.
                    if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C")) {
                        nameValuePairs.add(new BasicNameValuePair("DistributorName", get_spdata(getApplicationContext(), "retailername")));
                        nameValuePairs.add(new BasicNameValuePair("DistributorNo", get_spdata(getApplicationContext(), "mobile")));
                        nameValuePairs.add(new BasicNameValuePair("TMName", str_tm_name));
                        nameValuePairs.add(new BasicNameValuePair("TMNo", str_tm_mobile));
                        nameValuePairs.add(new BasicNameValuePair("RMName", str_rm_name));
                        nameValuePairs.add(new BasicNameValuePair("RMNo", str_rm_mobile));
                    } else if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("D")) {
                        nameValuePairs.add(new BasicNameValuePair("DistributorName", ""));
                        nameValuePairs.add(new BasicNameValuePair("DistributorNo", ""));
                        nameValuePairs.add(new BasicNameValuePair("TMName", get_spdata(getApplicationContext(), "retailername")));
                        nameValuePairs.add(new BasicNameValuePair("TMNo", get_spdata(getApplicationContext(), "mobile")));
                        nameValuePairs.add(new BasicNameValuePair("RMName", str_rm_name));
                        nameValuePairs.add(new BasicNameValuePair("RMNo", str_rm_mobile));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair("DistributorName", ""));
                        nameValuePairs.add(new BasicNameValuePair("DistributorNo", ""));
                        nameValuePairs.add(new BasicNameValuePair("TMName", ""));
                        nameValuePairs.add(new BasicNameValuePair("TMNo", ""));
                        nameValuePairs.add(new BasicNameValuePair("RMName", get_spdata(getApplicationContext(), "retailername")));
                        nameValuePairs.add(new BasicNameValuePair("RMNo", get_spdata(getApplicationContext(), "mobile")));
                    }

                    nameValuePairs.add(new BasicNameValuePair("Subject", et_subjectagenda.getText().toString()));
                    // Unchecked categories were blanked in the submit handler, so they go out as
                    // empty strings.
                    nameValuePairs.add(new BasicNameValuePair("TsxCount", et_tsxcount.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("DistributorCount", et_distributorcount.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("DseCount", et_dsecount.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("PromotorCount", et_promotercount.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("RetailerCount", et_retailercount.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("TopicsCovered", et_topicscovered.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("Expenses", et_expanse.getText().toString()));
                    // Each image goes as Base64 text of a quality-50 JPEG, or an empty string if
                    // its bitmap is null or encoding fails.
                    nameValuePairs.add(new BasicNameValuePair("ImagePath1", get_bit642()));
                    nameValuePairs.add(new BasicNameValuePair("ImagePath2", get_bit643()));
                    nameValuePairs.add(new BasicNameValuePair("UserType", get_spdata(getApplicationContext(), "utype")));


                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a string and throws for a status of
                    // 300 or above. That throw, like a network failure, ends in the connectivity
                    // error dialog below.
                    final String response = httpClient.execute(httpPost, responseHandler);
                    System.out.println("Response : " + response);

                    try {
                        // Wrapping the body in brackets lets a single JSON object be read as a
                        // one-element array. If several objects ever arrive, the last one's values
                        // win.
                        JSONArray jsonarray = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobj = (JSONObject) jsonarray.get(i);
                            string_success = jsonobj.getString("XCNF1");
                            string_message = jsonobj.getString("XCNF2");
                        }
                    } catch (Exception e) {
                    }
                    Vartalaap.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            // Only an XCNF1 of 0X1, in any letter case, counts as success. A
                            // missing key or unparsable body leaves the value unchanged, so the
                            // error dialog may show a null or earlier message.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                // The type "Success" is not "Location", so OK in this dialog
                                // closes the activity.
                                showAlertDialog(Vartalaap.this, "Success!!", string_message, true, "Success");
                            } else {
                                Connection_dialog my_dialog = new Connection_dialog();
                                my_dialog.showAlertDialog(Vartalaap.this, "Oops!",
                                        string_message,
                                        false);
                            }
                        }
                    });
                } catch (Exception e) {
                    Vartalaap.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            Connection_dialog my_dialog = new Connection_dialog();
                            my_dialog.showAlertDialog(Vartalaap.this, "Error",
                                    "We can not detect any internet connectivity. Please check your internet connection and try again.",
                                    false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows a non-cancelable custom alert whose icon follows status. Its OK button either opens
     * the home page, for type "Location", or finishes this activity for any other type; the dialog
     * itself is never just dismissed.
     */
    public void showAlertDialog(final Context context, String heading, String message, Boolean status, final String str_type) {
        try {
            final Dialog alert = new Dialog(context);
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.setContentView(R.layout.dialog_alert);
            // The transparent window background lets the rounded shape from the dialog_alert
            // layout show instead of the default dialog frame.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ImageView iv_alert = (ImageView) alert.findViewById(R.id.iv_alert);
            TextView tv_heading = (TextView) alert.findViewById(R.id.tv_heading);
            TextView tv_message = (TextView) alert.findViewById(R.id.tv_message);
            tv_heading.setText(heading);
            tv_message.setText(message);

            TextView tv_ok = (TextView) alert.findViewById(R.id.tv_ok);

            if (status) {
                iv_alert.setImageResource(R.drawable.icon_successful);
            } else {
                iv_alert.setImageResource(R.drawable.icon_error);
            }

            tv_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (str_type.equalsIgnoreCase("Location")) {
                        Open_home_page homepage1 = new Open_home_page();
                        homepage1.open_home_page(Vartalaap.this);
                    } else {
                        finish();

                    }
                }
            });

            alert.show();
            // Called after show; it still blocks back-press and outside-touch dismissal, so OK is
            // the only way out.
            alert.setCancelable(false);
        } catch (Exception ex) {

        }
    }

    /**
     * Fetches this user's TM and RM contacts with the same mobile and session key used by
     * submit_data. It fills the shared hierarchy fields and shows the names once the call
     * succeeds.
     */
    public void get_hirerchy() {
        progress.showProgress(Vartalaap.this);
        new Thread(new Runnable() {
            public void run() {
                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://webservice.example/JoshAttendanceWebService.asmx/GetHierarchy");
                    List nameValuePairs = new ArrayList(2);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    final String response = httpClient.execute(httpPost, responseHandler);
                    System.out.println("Response : " + response);

                    try {
                        // Same single-object wrapping as in submit_data; success is again XCNF1
                        // equal to 0X1.
                        JSONArray jsonarray = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobj = (JSONObject) jsonarray.get(i);
                            string_success1 = jsonobj.getString("XCNF1");
                            string_message1 = jsonobj.getString("XCNF2");
                            if (string_success1.equalsIgnoreCase("0X1")) {
                                try {
                                    // dstlists is read as a JSON array held in a string. Each
                                    // entry overwrites the four fields, so the last entry is the
                                    // one kept, and an empty list leaves them as empty strings.
                                    JSONArray oplist = new JSONArray(jsonobj.getString("dstlists"));
                                    for (int j = 0; j < oplist.length(); j++) {
                                        JSONObject result = (JSONObject) oplist.get(j);
                                        str_tm_mobile = result.getString("TMNo");
                                        str_rm_mobile = result.getString("RMNo");
                                        str_tm_name = result.getString("TMName");
                                        str_rm_name = result.getString("RMName");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    Vartalaap.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            // Names are shown only on success, and nothing tells the user when the
                            // server reports a failure code.
                            if ("0X1".equalsIgnoreCase(string_success1)) {
                                tv_tsm.setText(str_tm_name);
                                tv_asm.setText(str_rm_name);
                            }
                        }
                    });
                } catch (Exception e) {
                    Vartalaap.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            Connection_dialog my_dialog = new Connection_dialog();
                            my_dialog.showAlertDialog(Vartalaap.this, "Error",
                                    "We can not detect any internet connectivity. Please check your internet connection and try again.",
                                    false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Encodes the first photo for the ImagePath1 field; called on the submit worker thread.
     */
    public String get_bit642() {
        String encodedImage = "";
        if (bitmap1 != null) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 50 on an already halved bitmap keeps the form body small. The bytes go
                // into memory only, never into a file.
                bitmap1.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] image = stream.toByteArray();
                // Base64.DEFAULT breaks the output into lines; the form encoding then carries
                // those line breaks as escaped characters.
                encodedImage = Base64.encodeToString(image, Base64.DEFAULT);
            } catch (Exception ex) {
                // Hides the spinner on failure while the post still goes on with an empty image
                // string.
                progress.hideProgress();
            }
        }
        return encodedImage;
    }

    /**
     * Same steps as get_bit642, but for the second photo, sent as ImagePath2.
     */
    public String get_bit643() {
        String encodedImage = "";
        if (bitmap2 != null) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap2.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                byte[] image = stream.toByteArray();
                encodedImage = Base64.encodeToString(image, Base64.DEFAULT);
            } catch (Exception ex) {
                // As with the first image, the spinner is hidden and an empty string is returned,
                // so the request is still sent.
                progress.hideProgress();
            }
        }
        return encodedImage;
    }
}
