/*
 * Lets a user enter the name and ten-digit mobile of an FOS for a distributor whose details arrive
 * as intent extras, then posts them with the device location to a web service. Submitting runs
 * get_loaction, which reads a last known fix into flLatitude and flLongitude. Only when those are
 * not both zero does it start add_dst, or add_distributor_timing for the timing dialog. add_dst
 * inserts when the fosmobile extra is empty or "null" and updates otherwise. Both requests run on
 * a plain thread and hand their parsed XCNF1/XCNF2 values back through fields to the UI thread.
 * Office times come back from Add_distributor_timing through onActivityResult, which also derives
 * the working-hours span.
 */
package welberia.joshhighsir.activities.tm;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.connection.GPSTracker;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.CShowProgress;

import com.github.rtoshiro.secure.SecureSharedPreferences;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * Extends BaseActivity, whose frameLayout and tv_head onCreate uses, so this screen's layout is
 * inflated into that container rather than set with setContentView.
 */
public class Add_fos extends BaseActivity {
    /**
     * Text views of the main form; the two _dialog views are filled only once
     * show_dialog_edit_timing has built the timing dialog, and add_distributor_timing reads them
     * from there.
     */
    TextView tv_namedis, tv_submit, tv_opentime, tv_mobile, tv_closetime, tv_address, tv_workinghour, tv_opentime_dialog, tv_closetime_dialog, tv_near;
    ImageView iv_edit;
    private static final int CAMERA_REQUEST = 1888;
    private final int PICK_IMAGE_GALLERY = 2;
    EditText et_name, et_mobile;
    CShowProgress progress;
    /**
     * Result code and message of the last response: the unsuffixed pair belongs to
     * add_distributor_timing and the 1 pair to add_dst, so the two requests do not overwrite each
     * other's outcome.
     */
    String string_message, string_success, string_message1, string_success1;
    /**
     * Used by the edit icon and by the OK button of showAlertDialog, so both results go through
     * the same time parsing in onActivityResult.
     */
    private static final int TIME_REQUEST = 1999;
    Dialog dialog_timing;
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Holds the last time picked in the dialog so the next TimePickerDialog opens at it.
     */
    Calendar calendar;
    /**
     * Content URI created in selectImage for the camera to write its photo to.
     */
    Uri imageUri;

    /**
     * hourOfDays and minutes hold the zero-padded picker values; time_type is "open" or "close"
     * and tells onStartTimeListener which dialog view to fill; imageis is reset to "0" after a
     * successful add_dst.
     */
    String hourOfDays, minutes, time_type = "", imageis = "0";
    LinearLayout ll_addfos;
    MapView mMapView;

    private GoogleMap mMap;
    /**
     * Provider states recorded by the latest get_loaction call.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it sets up frameLayout and tv_head used on the
        // next two lines.
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_add_fos, frameLayout);
        tv_head.setText("Fill FOS Details");
        progress = new CShowProgress();
        tv_namedis = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_opentime = (TextView) findViewById(R.id.tv_opentime);
        tv_closetime = (TextView) findViewById(R.id.tv_closetime);
        tv_workinghour = (TextView) findViewById(R.id.tv_workinghour);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        tv_near = (TextView) findViewById(R.id.tv_near);
        ll_addfos = (LinearLayout) findViewById(R.id.ll_addfos);
        // An existing FOS arrives with fosname and fosmobile extras; a new one has fosmobile empty
        // or "null", and the same extra later decides between the insert and update endpoints.
        et_mobile.setText(getIntent().getStringExtra("fosmobile"));
        et_name.setText(getIntent().getStringExtra("fosname"));
        // A non-empty mobile locks the field, since the number identifies the FOS being updated;
        // the text "null" also counts as non-empty here.
        if (!getIntent().getStringExtra("fosmobile").equalsIgnoreCase(""))
            et_mobile.setFocusable(false);
        calendar = Calendar.getInstance();
        tv_namedis.setText(getIntent().getStringExtra("name"));
        tv_mobile.setText(getIntent().getStringExtra("mobile"));
        tv_opentime.setText(getIntent().getStringExtra("OfficeOpenTime"));
        tv_closetime.setText(getIntent().getStringExtra("OfficeCloseTime"));
        tv_workinghour.setText(getIntent().getStringExtra("workinghour"));
        tv_address.setText(getIntent().getStringExtra("address"));
        // FosCount of "0", "null" or empty shows tv_near; any other value shrinks it to zero size,
        // so it takes no space while keeping its visibility.
        if (getIntent().getStringExtra("FosCount").equalsIgnoreCase("0") || getIntent().getStringExtra("FosCount").equalsIgnoreCase("null") || getIntent().getStringExtra("FosCount").equalsIgnoreCase("")) {
            tv_near.setVisibility(View.VISIBLE);
        } else {
            tv_near.getLayoutParams().height = 0;
            tv_near.getLayoutParams().width = 0;
        }

        // The edit icon opens Add_distributor_timing for this distributor; the chosen times come
        // back under TIME_REQUEST.
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Add_distributor_timing.class);
                intent.putExtra("name", getIntent().getStringExtra("name"));
                intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
                startActivityForResult(intent, TIME_REQUEST);

            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submission needs a non-empty name and exactly ten characters of mobile, for
                // example 9876543210; when both checks fail both errors show at once.
                if (et_name.length() > 0 && et_mobile.length() == 10) {
                    // "dst" is not "timing", so after a good location fix get_loaction sends this
                    // to add_dst.
                    get_loaction("dst");
                } else {
                    if (et_mobile.length() != 10) {
                        et_mobile.setError("Invalid mobile number");
                    }
                    if (et_name.length() == 0) {
                    et_name.setError("Add FOS name");
                }}
            }
        });

    }

    /**
     * Offers camera, gallery or cancel only when CAMERA permission is already granted; it does not
     * ask for it, and any failure, including while building the dialog, shows the same toast.
     */
    private void selectImage() {
        try {

            PackageManager pm = getPackageManager();
            int hasPerm = pm.checkPermission(Manifest.permission.CAMERA, getPackageName());
            if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                final CharSequence[] options = {"Take Photo", "Choose From Gallery", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select Option");
                builder.setItems(options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (options[item].equals("Take Photo")) {
                            dialog.dismiss();
                            // An empty MediaStore row is inserted first so its URI can be handed
                            // to the camera as EXTRA_OUTPUT; the full-size photo is written there
                            // and imageUri keeps that address.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "New Picture");
                            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                            imageUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent cInt = new Intent("android.media.action.IMAGE_CAPTURE");
                            cInt.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(cInt, CAMERA_REQUEST);
                        } else if (options[item].equals("Choose From Gallery")) {
                            dialog.dismiss();
                            Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(in, PICK_IMAGE_GALLERY);
                        } else if (options[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();

            } else
                Toast.makeText(this, "Camera Permission error", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toast.makeText(this, "Camera Permission error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only TIME_REQUEST results are handled; resultCode is not checked, so what matters is
        // whether the intent carries a usable time extra.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TIME_REQUEST) {
            try {
                // The extra is expected as open and close joined by a slash, e.g. "09 : 30/17 :
                // 15". A null intent or a string without a slash throws here and the method
                // returns before touching working hours.
                String str = data.getStringExtra("time");
                String arr[] = str.split("/");
                tv_opentime.setText(arr[0]);
                tv_closetime.setText(arr[1]);
                // Once times exist the FOS form section is shown and the edit icon hidden, so the
                // times are not changed again from this screen.
                ll_addfos.setVisibility(View.VISIBLE);
                iv_edit.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // A parse failure in this block is caught silently and leaves tv_workinghour
            // unchanged.
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "HH:mm");
                String currentTime = simpleDateFormat.format(Calendar.getInstance().getTime());
                String time1 = tv_opentime.getText().toString();
                // Spaces are removed so "09 : 30" parses with the HH:mm pattern as 09:30.
                time1 = time1.replaceAll(" ", "");

                String time2 = tv_closetime.getText().toString();
                time2 = time2.replaceAll(" ", "");
                Date date1 = simpleDateFormat.parse(time1);
                Date date2 = simpleDateFormat.parse(time2);

                // Both times parse onto the same epoch day, so this is the span within one day;
                // Math.abs gives the same span if close comes before open.
                long difference = Math.abs(date2.getTime() - date1.getTime());
                // Example: 09:30 to 17:15 gives 27900000 ms, so 7 hours and 465 % 60 = 45 minutes,
                // shown as "7:45 Hrs."; minutes are not padded, so 09:00 to 17:05 shows "8:5
                // Hrs.".
                int differenceHours = (int) (difference / (60 * 60 * 1000));
                int differenceMinutes = (int) (difference / (60 * 1000)) % 60;
                int differenceSeconds = (int) (difference / 1000) % 60;
                tv_workinghour.setText(differenceHours + ":" + differenceMinutes + " Hrs.");
            } catch (Exception e) {

            }

        }
    }

    /**
     * Resolves a content URI to a file path by reading the DATA column of the first row; it
     * assumes the query yields a cursor with at least one row, and managedQuery ties that cursor's
     * lifetime to this activity.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        // Scales by the smaller ratio so the longer side ends at maxImageSize and the aspect is
        // kept: 4000x3000 with max 1000 gives ratio 0.25 and 1000x750. A smaller image is
        // enlarged, e.g. 500x400 becomes 1000x800.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height,
                filter);
        return newBitmap;
    }

    /**
     * Overrides BaseActivity's version and stores the value under key in SecureSharedPreferences
     * with apply.
     */
    @Override
    public void add_spdata(Context context, String key, String data) {
        SecureSharedPreferences secureSharedPreferences = new SecureSharedPreferences(context);
        secureSharedPreferences.edit().putString(key, data).apply();
    }

    /**
     * Static so the request threads can call it with Add_fos.this; a missing key yields the empty
     * string, which is then sent as is in the form.
     */
    public static String get_spdata(Context context, String key) {
        SecureSharedPreferences secureSharedPreferences = new SecureSharedPreferences(context);
        String data = secureSharedPreferences.getString(key, "");
        return data;

    }
    /**
     * Only PERMISSION_REQUEST_CODE (1) is handled, and only by logging; the location request made
     * in checkPermissions uses code 100 and reaches no case here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can save image .");
                } else {
                    Log.e("value", "Permission Denied, You cannot save image.");
                }
                break;
        }
    }

    /**
     * Both location permissions are requested together, though get_loaction only tests
     * ACCESS_FINE_LOCATION.
     */
    String[] permissions_location = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Collects the permissions not yet granted and asks for them all in one request with code 100,
     * returning false while any are missing; true means all were granted, and an exception also
     * yields true.
     */
    private boolean checkPermissions(String[] permissions) {
        try {
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permissions) {
                int result = ContextCompat.checkSelfPermission(this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);

                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
                return false;
            }
            return true;
        } catch (Exception e) {
        }
        return true;

    }

    /**
     * Shared between get_loaction and both request threads; 0,0 stands for no fix, and
     * get_loaction sends nothing while both are zero.
     */
    public float flLongitude = 0, flLatitude = 0;

    /**
     * Posts the FOS form to str_api on a background thread, since network access is not allowed on
     * the main thread; the progress dialog opened here is hidden on every path through
     * runOnUiThread.
     */
    public void add_dst(final String str_api) {
        progress.showProgress(this);

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Create a new HttpClient and Post Header
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(str_api);


                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(12);

                    // Session values come from secure preferences, the distributor from the mobile
                    // extra and the FOS data from the form; the name goes out both as RetailerName
                    // and as Name.
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_fos.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_fos.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Add_fos.this, "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("DistributorMobileNo", getIntent().getStringExtra("mobile")));
                    nameValuePairs.add(new BasicNameValuePair("DSTMobileNo", et_mobile.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("RetailerName", et_name.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("Name", et_name.getText().toString()));
                    // Coordinates are concatenated into text, so a float 28.6139 is sent as
                    // "28.6139".
                    nameValuePairs.add(new BasicNameValuePair("Latitude", "" + flLatitude));
                    nameValuePairs.add(new BasicNameValuePair("Longitude", "" + flLongitude));
                    // Spaces are stripped so "09 : 30" is sent as "09:30".
                    nameValuePairs.add(new BasicNameValuePair("OfficeOpenTime", tv_opentime.getText().toString().replace(" ", "")));
                    nameValuePairs.add(new BasicNameValuePair("OfficeCloseTime", tv_closetime.getText().toString().replace(" ", "")));
                    nameValuePairs.add(new BasicNameValuePair("FosCount", getIntent().getStringExtra("FosCount")));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body for a success status and throws for a
                    // status of 300 or higher, which sends such responses to the connectivity
                    // dialog below.
                    String response = httpclient.execute(httppost, responseHandler);

                    System.out.println("Response : " + response);

                    try {

                        // The body is wrapped in brackets so a single JSON object parses as a
                        // one-element array; a body that is already an array makes the cast to
                        // JSONObject fail into the catch.
                        JSONArray jarry = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jarry.length(); i++) {
                            JSONObject childJSONObject = (JSONObject) jarry.get(i);
                            string_success1 = childJSONObject.getString("XCNF1");
                            string_message1 = childJSONObject.getString("XCNF2");


                        }

                    } catch (Exception e) {
                        // Any parse failure, including a missing XCNF1 or XCNF2 key, leaves
                        // success empty so the UI takes the Oops branch.
                        string_success1 = "";
                    }

                    // UI work must run on the main thread; the result fields read there are
                    // written on this worker thread just before the hand-off.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            // "0X1" in XCNF1 is the only value treated as success; the form is
                            // then cleared for another entry and the server message shown.
                            if (string_success1.equalsIgnoreCase("0X1")) {
                                et_mobile.setText("");
                                et_name.setText("");

                                imageis = "0";
                                new Connection_dialog().showAlertDialog(Add_fos.this, "Success!!", string_message1, true);
                            } else {
                                new Connection_dialog(). showAlertDialog(Add_fos.this, "Oops!!", string_message1, false);
                            }
                        }
                    });

                } catch (final Exception e) {

                    // Any failure in building, sending or reading the request, including an error
                    // status, ends here with the same connectivity message.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog(). showAlertDialog(Add_fos.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Sends the times picked in the timing dialog for this distributor; it reads
     * tv_opentime_dialog and tv_closetime_dialog, so show_dialog_edit_timing must have run first.
     */
    public void add_distributor_timing() {
        progress.showProgress(this);

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Create a new HttpClient and Post Header
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://service.example/JoshAttendanceWebService.asmx/UpdateWorkingTimeByTM");

                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_fos.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_fos.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("DistributorMobileNo", getIntent().getStringExtra("mobile")));
                    // Spaces in the picker text "09 : 30" are removed before sending.
                    nameValuePairs.add(new BasicNameValuePair("OfficeOpenTime", tv_opentime_dialog.getText().toString().replaceAll(" ", "")));
                    nameValuePairs.add(new BasicNameValuePair("OfficeCloseTime", tv_closetime_dialog.getText().toString().replaceAll(" ", "")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Add_fos.this, "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("Latitude", "" + flLatitude));
                    nameValuePairs.add(new BasicNameValuePair("Longitude", "" + flLongitude));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response = httpclient.execute(httppost, responseHandler);
                    System.out.println("Response : " + response);

                    try {

                        JSONArray jarry = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jarry.length(); i++) {
                            JSONObject childJSONObject = (JSONObject) jarry.get(i);
                            string_success = childJSONObject.getString("XCNF1");
                            string_message = childJSONObject.getString("XCNF2");


                        }

                    } catch (Exception e) {
                        string_success = "";
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            // On success the dialog's times are copied to the main form and the
                            // dialog closed through the dialog_timing field set in
                            // show_dialog_edit_timing.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                tv_opentime.setText(tv_opentime_dialog.getText().toString());
                                tv_closetime.setText(tv_closetime_dialog.getText().toString());
                                dialog_timing.cancel();
                                iv_edit.setVisibility(View.INVISIBLE);
                                new Connection_dialog().showAlertDialog(Add_fos.this, "Success!!", string_message, true);
                            } else {
                                new Connection_dialog().showAlertDialog(Add_fos.this, "Oops!!", string_message, false);
                            }
                        }
                    });

                } catch (final Exception e) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Add_fos.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }

            }
        }).start();
    }


    /**
     * Builds the timing dialog with a map and two time fields; the MapView's onCreate and onResume
     * are called by hand because a Dialog does not forward lifecycle calls to it.
     */
    public void show_dialog_edit_timing() {
        try {
            dialog_timing = new Dialog(this);
            dialog_timing.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_timing.setContentView(R.layout.dialog_edit_timing);
            dialog_timing.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mMapView = (MapView) dialog_timing.findViewById(R.id.map);
            MapsInitializer.initialize(this);
            mMapView.onCreate(dialog_timing.onSaveInstanceState());
            mMapView.onResume();
            // Opening the dialog already runs a location lookup with type "timing_map"; that is
            // not "timing", so a fix at this point leads get_loaction into its add_dst branch.
            get_loaction("timing_map");
            tv_opentime_dialog = (TextView) dialog_timing.findViewById(R.id.tv_opentime);
            tv_closetime_dialog = (TextView) dialog_timing.findViewById(R.id.tv_closetime);
            TextView tv_submit_dialog = (TextView) dialog_timing.findViewById(R.id.tv_submit);

            tv_opentime_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    time_type = "open";
                    // The picker opens at calendar's HOUR, the 12-hour field from 0 to 11, and
                    // MINUTE, in 24-hour view; time_type set just before routes the result.
                    new TimePickerDialog(Add_fos.this, onStartTimeListener, calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), true).show();
                }
            });
            tv_closetime_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    time_type = "close";
                    new TimePickerDialog(Add_fos.this, onStartTimeListener, calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), true).show();
                }
            });
            tv_submit_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Submit requires both fields to be filled; a request is then sent only if
                    // get_loaction gets a non-zero fix.
                    if (tv_opentime_dialog.length() > 0 && tv_closetime_dialog.length() > 0) {
                        get_loaction("timing");
                    } else {
                        if (tv_opentime_dialog.length() == 0) {
                            tv_opentime_dialog.setError("Add Open Time");
                        }
                        if (tv_closetime_dialog.length() == 0) {
                            tv_closetime_dialog.setError("Add Close Time");
                        }

                    }
                }
            });

            // Any exception before this point is caught silently, so no dialog appears and nothing
            // is reported.
            dialog_timing.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shared by both time fields; it pads each part to two digits, so 9 and 5 become "09 : 05",
     * and stores the pick back into calendar for the next opening.
     */
    TimePickerDialog.OnTimeSetListener onStartTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hours, int min) {

            if (("" + hours).length() < 2) {
                hourOfDays = "0" + hours;
            } else {
                hourOfDays = "" + hours;
            }
            if (("" + min).length() < 2) {
                minutes = "0" + min;
            } else {
                minutes = "" + min;
            }

            // Any value other than "open" fills the close field.
            if (time_type.equalsIgnoreCase("open")) {
                tv_opentime_dialog.setText(hourOfDays + " : " + minutes);
            }else{
                tv_closetime_dialog.setText(hourOfDays + " : " + minutes);
            }

            calendar.set(Calendar.HOUR, hours);
            calendar.set(Calendar.MINUTE, min);

        }
    };

    /**
     * Fills flLatitude and flLongitude from the last known GPS or network fix, then dispatches on
     * str_type: "timing" calls add_distributor_timing, anything else calls add_dst. No new fix is
     * requested, so with no cached location on either provider the lookup fails and nothing is
     * sent.
     */
    public void get_loaction(String str_type) {
        boolean permissionss = false;
        // Only fine location is tested; without it the method asks for both permissions on API
        // level M and later, or shows the not-found alert before that, and then still reaches the
        // zero check below with whatever coordinates an earlier call left.
        if (getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            permissionss = true;


        }
        if (permissionss) {
            //Check whether GPS tracking is enabled//
            GPSTracker objGPSTracker = new GPSTracker(Add_fos.this);
            // When GPSTracker reports tracking off, its settings alert is shown and the
            // coordinates are not refreshed.
            if (objGPSTracker.getIsGPSTrackingEnabled()) {
                Location net_loc = null, gps_loc = null, finalLoc = null;

                try {
                    final LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (gps_enabled)
                        gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (network_enabled)
                        net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    // getAccuracy is a radius in metres, so the fix with the smaller value wins:
                    // GPS at 12 and network at 40 picks GPS.
                    if (gps_loc != null && net_loc != null) {
                        // a smaller accuracy value means a more accurate fix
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
                    // If neither provider had a fix, finalLoc is null and this throws into the
                    // catch, which zeros both coordinates; the round trip through a String narrows
                    // each double to float precision, about seven significant digits.
                    flLatitude = Float.parseFloat(String.valueOf(finalLoc.getLatitude()));
                    flLongitude = Float.parseFloat(String.valueOf(finalLoc.getLongitude()));

                } catch (Exception ex) {
                    flLatitude = 0;
                    flLongitude = 0;
                    Toast.makeText(getApplicationContext(), "fdf" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {

                objGPSTracker.showSettingsAlert();
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                checkPermissions(permissions_location);
            } else {
                new Connection_dialog().showAlertDialog(Add_fos.this, "Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app", false);
            }
        }
        // Exactly 0,0 is treated as no location, whether after a failed lookup or on first use
        // while the fields still hold their initial zeros.
        if (flLatitude == 0 && flLongitude == 0)
            new Connection_dialog().showAlertDialog(Add_fos.this, "Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app", false);
        else {
            if (str_type.equalsIgnoreCase("timing")) {
                add_distributor_timing();
            } else {
                // An empty or "null" fosmobile extra means a new FOS, so the insert endpoint is
                // used; any other value uses the update endpoint.
                if (getIntent().getStringExtra("fosmobile").equalsIgnoreCase("") || getIntent().getStringExtra("fosmobile").equalsIgnoreCase("null"))
                    add_dst("https://service.example/JoshAttendanceWebService.asmx/InsertDSTByTM");
                else
                    add_dst("https://service.example/JoshAttendanceWebService.asmx/UpdateDSTByTM");

            }
        }
    }

    /**
     * Shows a custom alert with a success or error icon chosen by status; its OK button, for
     * either status, reopens Add_distributor_timing under TIME_REQUEST before closing the dialog,
     * and any error while building it is caught silently.
     */
    public void showAlertDialog(final Context context, String title, String message,
                                Boolean status) {
        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView ivAlert = (ImageView) dialog.findViewById(R.id.iv_alert);
            TextView tv_title = (TextView) dialog.findViewById(R.id.tv_heading);
            TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
            tv_title.setText(title);
            tv_message.setText(message);
            TextView tvOK = (TextView) dialog.findViewById(R.id.tv_ok);
            if (status)
                ivAlert.setImageResource(R.drawable.icon_successful);
            else
                ivAlert.setImageResource(R.drawable.icon_error);

            tvOK.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Add_distributor_timing.class);
                    intent.putExtra("name", getIntent().getStringExtra("name"));
                    intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
                    startActivityForResult(intent, TIME_REQUEST);
                    dialog.cancel();
                }
            });

            dialog.show();
        } catch (Exception ex) {

        }
    }


}
