/*
 * Lets a user set a distributor's office hours, weekly off day, allowed lateness and maximum
 * distance, pin the office on a map, and post all of it to a web service. onCreate fills the
 * weekday spinner and wires both time fields to one shared picker dialog. When the map is ready,
 * flLatitude and flLongitude are seeded from the last known device location and then reset to the
 * map's centre after every pan. Submit checks the fields and the time order, picks an endpoint by
 * the stored user type, and sends the form on a worker thread. On success, the result dialog's OK
 * hands the chosen timing back to the caller and finishes the activity.
 */
package welberia.joshhighsir.activities.tm;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.connection.GPSTracker;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.CShowProgress;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Add_distributor_timing extends BaseActivity implements OnMapReadyCallback {

    Calendar calendar;
    /**
     * Zero-padded hour and minute text built by the picker dialog's set button, e.g. "09" and
     * "05".
     */
    String hourOfDays,minutes;
    /**
     * Written on the request thread and read inside the runOnUiThread block that follows; they are
     * reset to defaults at the start of each request.
     */
    String string_success,string_message;
    CShowProgress progress;
    TextView tv_opentime,tv_closetime,tv_submit;
    Spinner sp_weeklyoff;
    EditText tv_maxdistallow,tv_lateallow;

    private GoogleMap mMap;
    private static final int PERMISSION_REQUEST_CODE = 1;
    String[] permissions_location = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,

    };
    boolean gps_enabled = false;
    boolean network_enabled = false;
    /**
     * The pair 0,0 means "no location yet"; both submit and get_loaction test for it instead of
     * using a separate flag.
     */
    public float flLongitude=0,flLatitude=0;
    /**
     * Tells the shared picker dialog which field to fill: "open" writes the open time, and any
     * other value writes the close time.
     */
    String time_type="";
    /**
     * The spinner entries; the selected text is sent as OfficeWeeklyOff and returned to the
     * caller.
     */
    String[] array_week = new String[]{"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday", "Saturday"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // frameLayout and tv_head are inherited from BaseActivity; the header shows the "name"
        // extra followed by a red suffix rendered through Html.fromHtml.
        getLayoutInflater().inflate(R.layout.activity_add_distributor_timing, frameLayout);
        tv_head.setText(Html.fromHtml(getIntent().getStringExtra("name")+"<font color='red'>  (Add Timing and Location)</font>"));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        calendar = Calendar.getInstance();
        progress= new CShowProgress();
        // The map arrives later through onMapReady, which is where location lookup starts, so the
        // coordinates stay 0,0 until that callback runs.
        mapFragment.getMapAsync(this);

        tv_opentime = (TextView)findViewById(R.id.tv_opentime);
        tv_closetime = (TextView)findViewById(R.id.tv_closetime);
        tv_submit = (TextView)findViewById(R.id.tv_submit);
        sp_weeklyoff = (Spinner) findViewById(R.id.sp_weeklyoff);
        tv_lateallow = (EditText) findViewById(R.id.tv_lateallow);
        tv_maxdistallow = (EditText) findViewById(R.id.tv_maxdistallow);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, array_week);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_weeklyoff.setAdapter(dataAdapter);


        tv_opentime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_type="open";
                Time_dialog();
            }
        });
        tv_closetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                time_type="close";
                Time_dialog();
            }
        });


        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // length() is the text length of each view, so all four fields must be non-empty
                // before anything else is checked.
                if(tv_opentime.length()>0 && tv_closetime.length()>0 && tv_maxdistallow.length() >0 && tv_lateallow.length() > 0)
                {
                    if(!(flLatitude==0 && flLongitude==0)) {
                        try {

                            String open_time = tv_opentime.getText().toString();
                            // "HH : mm" is exactly the text the picker dialog writes, so a
                            // hand-typed value in another shape fails here with a ParseException.
                            SimpleDateFormat displayFormat = new SimpleDateFormat("HH : mm");
                            Date ope = displayFormat.parse(open_time);
                            Calendar opendate = Calendar.getInstance();
                            opendate.setTime(ope);

                            String close_time = tv_closetime.getText().toString();
                            SimpleDateFormat displayFormat2 = new SimpleDateFormat("HH : mm");
                            Date close = displayFormat2.parse(close_time);
                            Calendar closedate = Calendar.getInstance();
                            closedate.setTime(close);

                            // Both times parse onto the same base day, so this compares times of
                            // day only: open "09 : 30" and close "18 : 00" pass, while equal times
                            // or an overnight span such as "22 : 00" to "06 : 00" are rejected.
                            if (closedate.getTime().after(opendate.getTime())) {



                                // A stored utype of "E" selects the RM endpoint and any other
                                // value selects the TM endpoint; both receive the same form
                                // fields.
                                if(get_spdata(Add_distributor_timing.this,"utype").equalsIgnoreCase("E"))
                                {
                                    add_distributor_timing("https://attendance.example/AttendanceWebService.asmx/UpdateWorkingTimeByRM");
                                }
                                else{
                                    add_distributor_timing("https://attendance.example/AttendanceWebService.asmx/UpdateWorkingTimeByTM");
                                }

                            } else {
                                Toast.makeText(Add_distributor_timing.this, "Open time always before close time", Toast.LENGTH_SHORT).show();
                            }


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }





                    }
                    else {
                        Connection_dialog dialog = new Connection_dialog();
                        dialog.showAlertDialog(Add_distributor_timing.this,"Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app",false);
                    }

                }
                else{
                    // Errors are set only on the fields that are empty; the two number fields get
                    // an empty error text, which shows just the error icon.
                    if(tv_opentime.length()==0)tv_opentime.setError("Add Open Time");
                    if(tv_closetime.length()==0)tv_closetime.setError("Add Close Time");
                    if(tv_lateallow.length()==0)tv_lateallow.setError("");
                    if(tv_maxdistallow.length()==0)tv_maxdistallow.setError("");
                }

            }
        });

    }

    /**
     * Keeps the map reference for get_loaction, then lets the map centre drive the submitted
     * coordinates.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        get_loaction("timing");
        // After any camera move settles, including the animation started by get_loaction, the
        // coordinates become the map's centre, so the user picks the office by panning. The double
        // values are narrowed to float through a string.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng midLatLng = mMap.getCameraPosition().target;
                flLatitude = Float.parseFloat(""+midLatLng.latitude);
                flLongitude = Float.parseFloat(""+midLatLng.longitude);
            }
        });

    }

    /**
     * Fills flLatitude and flLongitude from the freshest last-known fix and centres the map on it;
     * the type argument is not read.
     */
    public void get_loaction(String type){
        int permissionCheck = getPackageManager().checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                getPackageName());

        Boolean isConnected = false;
        // Only fine location is checked here, even though the permission request below may ask for
        // both.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            GPSTracker gps = new GPSTracker(this);
            // When GPSTracker reports tracking as off, its settings alert is shown and no
            // coordinates are read.
            if (gps.getIsGPSTrackingEnabled()) {
                try{

                    LocationManager mlocManager;
                    mlocManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                    gps_enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                    Location net_loc=null, gps_loc=null, finalLoc=null;
                    if(gps_enabled) {
                        gps_loc = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }

                    if (network_enabled) {
                        net_loc = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }

                    // getAccuracy is a radius in metres, so lower is better; with GPS at 20 and
                    // network at 50 the GPS fix is kept, and a tie also keeps GPS.
                    if(gps_loc != null && net_loc != null){

                        //smaller the number more accurate result will
                        if(gps_loc.getAccuracy() > net_loc.getAccuracy())
                            finalLoc = net_loc;
                        else
                            finalLoc = gps_loc;

                    }else{
                        if(gps_loc != null){
                            finalLoc = gps_loc;
                        }else if(net_loc != null){
                            finalLoc = net_loc;
                        }
                    }
                    if (finalLoc != null) {
                        // Goes through String.valueOf so the double becomes a float, losing
                        // precision beyond float range.
                        flLatitude = Float.parseFloat(String.valueOf(finalLoc.getLatitude()));
                        flLongitude = Float.parseFloat(String.valueOf(finalLoc.getLongitude()));
                    }
                }catch (Exception e){
                    Toast.makeText(this.getApplicationContext(),"fdf"+e.getMessage(),Toast.LENGTH_SHORT).show();}
            } else {
                gps.showSettingsAlert();}

        } else {
            // On Android 6 and later the missing permissions are requested; a grant comes back
            // through onRequestPermissionsResult, which calls this method again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions(permissions_location);}
            else {
                Connection_dialog dialog = new Connection_dialog();
                dialog.showAlertDialog(Add_distributor_timing.this,"Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app",isConnected);}

        }
        // Reached from every branch, including right after a permission request, so the alert
        // appears whenever no fix has been stored yet.
        if(flLatitude==0 && flLongitude==0){
            Connection_dialog dialog = new Connection_dialog();
            dialog.showAlertDialog(Add_distributor_timing.this,"Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app",isConnected);
        }
        else{
            // Zoom level 15; once this animation settles, the camera-idle listener overwrites the
            // coordinates with the map centre.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(flLatitude, flLongitude), 15));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first grant result is inspected; on a grant the lookup reruns.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can save image .");
                    get_loaction("timing");
                } else {
                    Log.e("value", "Permission Denied, You cannot save image.");
                }
                break;
        }
    }

    /**
     * Requests only the permissions not yet held; returns false when a request was sent, and true
     * when all are already held or an exception occurs.
     */
    private boolean checkPermissions(String[] permission) {
        try
        {
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permission)
            {
                int result = ContextCompat.checkSelfPermission(this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);
                return false;
            }
            else {

                return true;
            }
        }

        catch (Exception e)
        {
            return true;
        }
    }


    /**
     * Shows the progress view on the calling UI thread, sends the form on a new thread, and posts
     * every UI change back with runOnUiThread.
     */
    public void add_distributor_timing(final String apiurl){

        progress.showProgress(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(apiurl);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_distributor_timing.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_distributor_timing.this,"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("DistributorMobileNo", getIntent().getStringExtra("mobile")));
                    // Spaces are stripped so "09 : 30" is sent as "09:30"; the close time gets the
                    // same treatment.
                    nameValuePairs.add(new BasicNameValuePair("OfficeOpenTime",tv_opentime.getText().toString().replaceAll(" ","") ));
                    nameValuePairs.add(new BasicNameValuePair("OfficeCloseTime", tv_closetime.getText().toString().replaceAll(" ","")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Add_distributor_timing.this,"circlename")));
                    // The floats are sent as decimal strings, e.g. "12.9716".
                    nameValuePairs.add(new BasicNameValuePair("Latitude", ""+flLatitude));
                    nameValuePairs.add(new BasicNameValuePair("Longitude", ""+flLongitude));
                    nameValuePairs.add(new BasicNameValuePair("OfficeWeeklyOff", sp_weeklyoff.getSelectedItem().toString()));
                    nameValuePairs.add(new BasicNameValuePair("LateTime", tv_lateallow.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("MaxDistance", tv_maxdistallow.getText().toString()));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    final String response = post_and_close(httpClient, httpPost);
                    System.out.println("Response : " + response);
                    string_success = "";
                    // These defaults apply when the reply cannot be parsed, so the user still sees
                    // a message.
                    string_message = "Unexpected response from server. Please try again.";
                    try
                    {

                        // Wrapping the reply in brackets lets a single JSON object parse as a
                        // one-element array; if more objects arrive, the last one's values win.
                        JSONArray jsonArray = new JSONArray("["+response+"]");
                        for(int i=0; i<jsonArray.length(); i++)
                        {
                            JSONObject jsonObject1 =(JSONObject)jsonArray.get(i);
                            string_success=jsonObject1.getString("XCNF1");
                            string_message=jsonObject1.getString("XCNF2");

                        }
                    }
                    catch (Exception e)
                    {
                        // Success is blanked on any parse failure, while the message keeps either
                        // the default or whatever XCNF2 value was read before the failure.
                        string_success = "";
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progress.hideProgress();
                            // Only the exact code "0X1" (case-insensitive) counts as success; any
                            // other value shows the server's message as an error.
                            if(string_success.equalsIgnoreCase("0X1")){

                                tv_opentime.setText(tv_opentime.getText().toString());
                                tv_closetime.setText(tv_closetime.getText().toString());
                                // Calls this class's showAlertDialog, whose OK button returns the
                                // result and closes the activity.
                                showAlertDialog(Add_distributor_timing.this,"Success!!", string_message,true);

                            }
                            else{
                                Connection_dialog dialog = new Connection_dialog();
                                dialog.showAlertDialog(Add_distributor_timing.this,"Oops!!", string_message,false);
                            }

                        }
                    });

                }catch (Exception e){
                    // Any exception while building or sending the request reaches here and is
                    // reported as lost connectivity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Connection_dialog dialog = new Connection_dialog();
                            dialog.showAlertDialog(Add_distributor_timing.this,"Error", "We can not detect any internet connectivity. Please check your internet connection and try again.",false);

                        }
                    });
                }

            }
        }).start();


    }


    //dialog for picking the open or close time
    private void Time_dialog(){
        System.out.println("Inside Dialog Box");
        // The dialog is shown before its views are looked up; findViewById on the dialog searches
        // its content view.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_time_picker);
        dialog.show();
        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
        Button button= (Button) dialog.findViewById(R.id.date_time_set);
        Button btn_cancel= (Button) dialog.findViewById(R.id.btn_cancel);

        // 24-hour mode matches the "HH" pattern used by submit; the hour starts at the current
        // hour and the minute at the picker's own default.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Integer hour = timePicker.getCurrentHour();
                Integer minute= timePicker.getCurrentMinute();

                // Pads single digits so hour 9 and minute 5 become "09 : 05", the shape submit
                // parses.
                if((""+hour).length()<2){hourOfDays="0"+hour;}
                else {hourOfDays=""+hour;}

                if((""+minute).length()<2){minutes="0"+minute;}
                else {minutes=""+minute;}

                if(time_type.equalsIgnoreCase("open")){
                    tv_opentime.setText(hourOfDays+" : "+minutes);
                }else {
                    tv_closetime.setText(hourOfDays+" : "+minutes);
                }

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling leaves the current field text unchanged.
                dialog.cancel();
            }
        });

    }



    //result dialog; OK returns the chosen timing to the caller
    public void showAlertDialog(Context context, String heading, String message, Boolean status) {
        try{
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView iv_cross = (ImageView) dialog.findViewById(R.id.iv_alert);
            TextView title = (TextView) dialog.findViewById(R.id.tv_heading);
            TextView text = (TextView) dialog.findViewById(R.id.tv_message);
            title.setText(heading);
            text.setText(message);
            TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
            // status only chooses the icon; the OK behaviour is the same either way.
            if (status == true) {
                iv_cross.setImageResource(R.drawable.icon_successful);
            } else {
                iv_cross.setImageResource(R.drawable.icon_error);
            }
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent =new Intent();
                    // The extra joins the display texts with slashes, e.g. "09 : 30/18 :
                    // 00/Monday", keeping the spaces the form stripped.
                    intent.putExtra("time",tv_opentime.getText().toString()+"/"+tv_closetime.getText().toString()+"/"+sp_weeklyoff.getSelectedItem().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            dialog.show();
            // Not cancelable, so OK is the only way out, and it always finishes the activity.
            dialog.setCancelable(false);
        }catch (Exception e){}

    }

}
