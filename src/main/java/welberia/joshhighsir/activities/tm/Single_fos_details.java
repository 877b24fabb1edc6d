/*
 * Shows one employee's attendance as a map of distributor, check-in and check-out markers for a
 * single day, and as a list for a chosen month or date range. The tabs tv_b1, tv_b2 and tv_b3
 * switch between the map panel rl_1 and the list panel ll_2. Both loaders post a form to the
 * attendance web service on a background thread and parse the JSON reply into sixteen parallel
 * String arrays held in fields. A UI-thread runnable then either plots row 0 on the map or binds
 * the arrays to Adapter_attendance. All listeners and the first load are set up only in
 * onMapReady, because every path that draws uses mMap.
 */
package welberia.joshhighsir.activities.tm;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.adapter.Adapter_attendance;
import welberia.joshhighsir.utils.CShowProgress;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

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

/**
 * Each load overwrites the shared arrays, and the list row click, the map plot and the adapter all
 * index into whichever response arrived last.
 */
public class Single_fos_details extends BaseActivity implements OnMapReadyCallback {

    TextView tv_b1,tv_b2,tv_b3,tv_ci,tv_co,tv_month,tv_error,tv_from,tv_to;
    RelativeLayout rl_1;
    LinearLayout ll_2,ll_d3;
    ListView lv_attendance;
    /**
     * Calendar taken when the screen opens; it only seeds the date picker's starting date, so a
     * screen left open past midnight still starts the picker on the opening day.
     */
    Calendar ccc;
    /**
     * Indexed by month number minus one, for example 3 gives index 2, "March". tv_month holds such
     * a name followed by "/year", and that name is what the month request sends.
     */
    String[] array_months = { "January", "February",
            "March", "April", "May", "June", "July", "August", "September",
            "October", "November", "December"};

    /**
     * Parallel arrays in which index j holds field values of the j-th entry of the response's
     * dstlists array. They are reallocated to the entry count on each successful parse, and row
     * positions in lv_attendance match these indexes.
     */
    String[] array_date,array_workinghour,array_ci_time,array_co_time,array_ci_distance,array_status,array_co_distance,
            array_dist_lat,array_dist_lng,array_ci_lat,array_ci_lng,array_co_lat,array_co_lng,array_tl_status,array_reason,array_markby;

    /**
     * "1" while the list level is active and "2" after a list row has opened the map, so
     * onBackPressed can return to the list instead of closing the screen.
     */
    String pagecount = "1";
    private GoogleMap mMap;
    /**
     * fromdatye is today in yyyy-MM-dd form. send_fromdate and send_todate come from the picker
     * without zero padding. string_success and string_message are written by the worker thread and
     * read afterwards in the runnable it posts to the UI thread.
     */
    String fromdatye,send_fromdate,send_todate,string_success,string_message;
    /**
     * Last values submitted from the date picker, with the month already converted to 1-based.
     */
    Integer monthhhhhh,yearrrrr,dateeeeee;

    CShowProgress progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into frameLayout supplied by BaseActivity, so the base screen's
        // chrome, including tv_head, stays around it.
        getLayoutInflater().inflate(R.layout.activity_single_fos_details, frameLayout);

        ccc = Calendar.getInstance();
        progress = new CShowProgress();
        tv_b1 = findViewById(R.id.tv_b1);
        tv_b2 = findViewById(R.id.tv_b2);
        tv_b3 = findViewById(R.id.tv_b3);
        tv_ci = findViewById(R.id.tv_ci);
        tv_co = findViewById(R.id.tv_co);
        rl_1 = findViewById(R.id.rl_1);
        ll_2 = findViewById(R.id.ll_2);
        tv_month = findViewById(R.id.tv_month);
        lv_attendance = findViewById(R.id.lv_attendance);
        tv_error = findViewById(R.id.tv_error);
        ll_d3 = findViewById(R.id.ll_d3);
        tv_from = findViewById(R.id.tv_from);
        tv_to = findViewById(R.id.tv_to);

        // For a user type of "B" the header is shrunk to zero size. For other types it shows the
        // "name" extra with the marker string removed, followed by the "mobile" extra in
        // parentheses.
        if (get_spdata(Single_fos_details.this, "utype").equalsIgnoreCase("B")) {
            tv_head.getLayoutParams().height = 0;
            tv_head.getLayoutParams().width = 0;
        } else {
            tv_head.setText(getIntent().getStringExtra("name").replace("***'''***", "") + " (" + getIntent().getStringExtra("mobile") + ")");
        }


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back once the map exists, and the rest of the setup waits for that
        // callback.
        mapFragment.getMapAsync(this);

    }


    /**
     * Stores the map, chooses the opening view and wires every click listener. Listeners are
     * attached only here, so taps before the map is ready do nothing.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // dddd is captured once here and reused by the month tab to build the current month label.
        Date dddd = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        fromdatye = formatter.format(dddd);



        // When the "name" extra carries the marker string, the screen opens on the month tab with
        // tv_month set from the "month" extra. That text must split on "/" into a month name and a
        // year, because get_attendane_by_month sends both parts.
        if (getIntent().getStringExtra("name").contains("***'''***")){

            lv_attendance.setVisibility(View.INVISIBLE);
            tv_b2.setBackground(getResources().getDrawable(R.drawable.tab_selected));
            tv_b1.setBackgroundColor(getResources().getColor(R.color.transparent));
            tv_b1.setTextColor(getResources().getColor(R.color.gray));
            tv_b2.setTextColor(getResources().getColor(R.color.black));
            tv_b3.setBackgroundColor(getResources().getColor(R.color.transparent));
            tv_b3.setTextColor(getResources().getColor(R.color.gray));
            rl_1.setVisibility(View.INVISIBLE);
            ll_2.setVisibility(View.VISIBLE);
            ll_d3.setVisibility(View.INVISIBLE);
            tv_month.setVisibility(View.VISIBLE);
            tv_month.setText(getIntent().getStringExtra("month"));
            get_attendane_by_month();

        }else {
            // From and to are both today, and the "today" type makes the result draw row 0 on the
            // map rather than fill the list.
            get_currentdate_location("https://attendance.example/AttendanceWebService.asmx/GetAttendanceByDateRange", fromdatye, fromdatye, "today");

            rl_1.setVisibility(View.VISIBLE);
            ll_2.setVisibility(View.INVISIBLE);
        }


        // Day tab: highlights itself, refetches today's record on every tap, and shows the map
        // panel.
        tv_b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_b1.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b2.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.black));
                tv_b2.setTextColor(getResources().getColor(R.color.gray));
                tv_b3.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b3.setTextColor(getResources().getColor(R.color.gray));

                get_currentdate_location("https://attendance.example/AttendanceWebService.asmx/GetAttendanceByDateRange", fromdatye, fromdatye, "today");

                rl_1.setVisibility(View.VISIBLE);
                ll_2.setVisibility(View.INVISIBLE);

            }
        });


        // Month tab: always resets to the current month and reloads the list.
        tv_b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lv_attendance.setVisibility(View.INVISIBLE);

                tv_b2.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b1.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.gray));
                tv_b2.setTextColor(getResources().getColor(R.color.black));
                tv_b3.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b3.setTextColor(getResources().getColor(R.color.gray));

                rl_1.setVisibility(View.INVISIBLE);
                ll_2.setVisibility(View.VISIBLE);
                ll_d3.setVisibility(View.INVISIBLE);
                tv_month.setVisibility(View.VISIBLE);
                // For a current date in March 2024 this formats "03/2024", which splits into "03"
                // and "2024". parseInt("03") minus one gives index 2, so the label becomes
                // "March/2024".
                SimpleDateFormat formatter = new SimpleDateFormat("MM/yyyy");
                String dateeee = formatter.format(dddd);
                String[] sp_dates = dateeee.split("/");

                tv_month.setText(array_months[Integer.parseInt(sp_dates[0]) - 1] + "/" + sp_dates[1]);
                get_attendane_by_month();
            }
        });

        // Range tab: only reveals the from/to pickers in ll_d3 and hides tv_month. Nothing is
        // fetched until both dates have been picked in Month_dialog.
        tv_b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lv_attendance.setVisibility(View.INVISIBLE);
                tv_b3.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b1.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.gray));
                tv_b3.setTextColor(getResources().getColor(R.color.black));
                tv_b2.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b2.setTextColor(getResources().getColor(R.color.gray));
                rl_1.setVisibility(View.INVISIBLE);
                ll_2.setVisibility(View.VISIBLE);
                ll_d3.setVisibility(View.VISIBLE);
                tv_month.setVisibility(View.INVISIBLE);
            }
        });


        // The same dialog is used for all three pickers; the type string decides which date it
        // sets and what it loads.
        tv_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Month_dialog("month");
            }
        });
        tv_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Month_dialog("to");
            }
        });
        tv_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Month_dialog("from");
            }
        });


        // Row click shows that day on the map. Rows whose status is Leave, Absent or empty
        // (ignoring case) have no location to show and are ignored.
        lv_attendance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(array_status[position].equalsIgnoreCase("Leave")||array_status[position].equalsIgnoreCase("Absent")||array_status[position].equalsIgnoreCase("")){

                }else {

                    mMap.clear();

                    rl_1.setVisibility(View.VISIBLE);
                    ll_2.setVisibility(View.INVISIBLE);
                    // Marks that the map was opened from the list, so Back returns to the list.
                    pagecount = "2";

                    // A coordinate is plotted only when its text is longer than three characters
                    // and is not the literal "null". For example, "null" or "0" is skipped, while
                    // "28.61" is drawn.
                    if (array_dist_lat[position].length() > 3 && !array_dist_lat[position].equalsIgnoreCase("null")) {
                        add_marker("Distributor", array_dist_lat[position], array_dist_lng[position]);
                    }

                    if (array_ci_lat[position].length() > 3 && !array_ci_lat[position].equalsIgnoreCase("null")) {
                        add_marker("Check-In" + " (" + array_ci_time[position] + ")", array_ci_lat[position], array_ci_lng[position]);
                    }



                    if (array_co_lat[position].length() > 3 && !array_co_lat[position].equalsIgnoreCase("null")) {
                        add_marker("Check-Out" + " (" + array_co_time[position] + ")", array_co_lat[position], array_co_lng[position]);
                    }

                    // When there is no check-in time, the label shows the row's status instead.
                    // With time "09:30" and distance "120", it reads "09:30  (120 Mtr. away)".
                    if (array_ci_time[position].equalsIgnoreCase("null") || array_ci_time[position].equalsIgnoreCase("")) {
                        tv_ci.setText(array_status[position]);
                    } else {
                        tv_ci.setText(array_ci_time[position] + "  (" + array_ci_distance[position] + " Mtr. away)");
                    }

                    // Check-out uses the same rule as check-in, with its own time and distance
                    // fields.
                    if (array_co_time[position].equalsIgnoreCase("null") || array_co_time[position].equalsIgnoreCase("")) {
                        tv_co.setText(array_status[position]);
                    } else {
                        tv_co.setText(array_co_time[position] + "  (" + array_co_distance[position] + " Mtr. away)");
                    }


                }
            }
        });

    }


    /**
     * Loads attendance between str_from and str_to. A str_type of "today" plots row 0 on the map,
     * and any other value fills the list. The network call and parsing run on a new thread, and
     * all view updates are posted back with runOnUiThread.
     */
    public void get_currentdate_location(final String str_api, final String str_from, final String str_to, final String str_type){
        lv_attendance.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        // The progress indicator shown here is hidden in both the success and failure runnables
        // below.
        progress.showProgress(Single_fos_details.this);
        new Thread(new Runnable() {
            public void run() {

                try {


                    HttpClient httpClient = new DefaultHttpClient();

                    HttpPost httpPost = new HttpPost(str_api);

                    List<NameValuePair> list = new ArrayList<NameValuePair>(6);

                    // The caller's own mobile number, session key and circle name come from stored
                    // preferences, while EmployeeId is the viewed employee's "mobile" intent
                    // extra.
                    list.add(new BasicNameValuePair("MobileNo", get_spdata(Single_fos_details.this, "mobile")));
                    list.add(new BasicNameValuePair("s_key", get_spdata(Single_fos_details.this, "session_id")));
                    list.add(new BasicNameValuePair("EmployeeId", getIntent().getStringExtra("mobile")));
                    list.add(new BasicNameValuePair("CircleName", get_spdata(Single_fos_details.this, "circlename")));
                    list.add(new BasicNameValuePair("AttendanceFrom", str_from));
                    list.add(new BasicNameValuePair("AttendanceTo", str_to));

                    httpPost.setEntity(new UrlEncodedFormEntity(list));

                    String str_result = post_and_close(httpClient, httpPost);
                    JSONArray jArray, result_List;
                    JSONObject jObject;

                    try {
                        // Wrapping the reply in brackets lets a single top-level JSON object be
                        // read as a one-element array.
                        jArray =new JSONArray("["+str_result+"]");

                        for (int i=0;i<jArray.length();i++) {

                            jObject = (JSONObject) jArray.get(i);

                            string_success = jObject.getString("XCNF1");
                            string_message = jObject.getString("XCNF2");

                            // Only when XCNF1 equals "0X1" (ignoring case) is dstlists parsed;
                            // otherwise XCNF2 is kept as the message to show.
                            if (string_success.equalsIgnoreCase("0X1")) {

                                String dstlists  = jObject.getString("dstlists");

                                try {
                                    result_List =new JSONArray(dstlists);
                                    // The arrays are sized to the new entry count, so a shorter
                                    // reply never leaves rows from an earlier load at the end.
                                    array_dist_lat = new String[result_List.length()];
                                    array_dist_lng = new String[result_List.length()];
                                    array_ci_lat = new String[result_List.length()];
                                    array_ci_lng = new String[result_List.length()];
                                    array_co_lat = new String[result_List.length()];
                                    array_co_lng = new String[result_List.length()];
                                    array_ci_time = new String[result_List.length()];
                                    array_co_time = new String[result_List.length()];
                                    array_date = new String[result_List.length()];
                                    array_co_distance = new String[result_List.length()];
                                    array_ci_distance = new String[result_List.length()];
                                    array_status = new String[result_List.length()];
                                    array_tl_status = new String[result_List.length()];
                                    array_reason = new String[result_List.length()];
                                    array_markby = new String[result_List.length()];
                                    array_workinghour = new String[result_List.length()];

                                    for (int j=0;j<result_List.length();j++) {
                                        jObject= (JSONObject) result_List.get(j);

                                        array_dist_lat[j] = jObject.getString("DistributorLatitude");
                                        array_dist_lng[j] = jObject.getString("DistributorLongitude");
                                        array_ci_lat[j] = jObject.getString("Latitude");
                                        array_ci_lng[j] = jObject.getString("Longitude");
                                        array_co_lat[j] = jObject.getString("LatitudeOut");
                                        array_co_lng[j] = jObject.getString("LongitudeOut");
                                        array_ci_time[j] = jObject.getString("Attendance_Time");
                                        array_co_time[j] = jObject.getString("AttendanceOut_Time");
                                        array_date[j] = jObject.getString("Attendance_Date");
                                        array_co_distance[j] = jObject.getString("DistanceCheckOut");
                                        array_ci_distance[j] = jObject.getString("Distance");
                                        array_status[j] = jObject.getString("Status");
                                        array_tl_status[j] = jObject.getString("Attendance_Date");
                                        array_reason[j] = jObject.getString("DistanceCheckOut");
                                        array_markby[j] = jObject.getString("Distance");
                                        array_workinghour[j] = jObject.getString("UserWorkingHour");

                                    }

                                }catch (Exception e){
                                    throw e;
                                }

                            }
                        }
                    }catch (Exception e){
                        // Any parse error, including the one rethrown from the inner block, clears
                        // the success flag, so the UI shows this fixed message instead of data.
                        string_success = "";
                        string_message = "Unable to read the attendance details. Please try again.";
                    }



                    // Views may only be touched on the UI thread, so the result is applied there
                    // after parsing has finished.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progress.hideProgress();

                            if ("0X1".equalsIgnoreCase(string_success)) {

                                // Markers from any earlier load are removed before anything new is
                                // drawn or listed.
                                mMap.clear();

                                if(str_type.equalsIgnoreCase("today")){

                                    mMap.clear();
                                    // The today path reads only row 0, the single record expected
                                    // for a one-day range.
                                    if (array_dist_lat[0].length() > 3 && !array_dist_lat[0].equalsIgnoreCase("null")) {
                                        add_marker("Distributor", array_dist_lat[0], array_dist_lng[0]);
                                    }

                                    if (array_ci_lat[0].length() > 3 && !array_ci_lat[0].equalsIgnoreCase("null")) {
                                        add_marker("Check-In" + " (" + array_ci_time[0] + ")", array_ci_lat[0], array_ci_lng[0]);
                                    }



                                    if (array_co_lat[0].length() > 3 && !array_co_lat[0].equalsIgnoreCase("null")) {
                                        add_marker("Check-Out" + " (" + array_co_time[0] + ")", array_co_lat[0], array_co_lng[0]);
                                    }

                                    if (array_ci_time[0].equalsIgnoreCase("null") || array_ci_time[0].equalsIgnoreCase("")) {
                                        tv_ci.setText(array_status[0]);
                                    } else {
                                        tv_ci.setText(array_ci_time[0] + "  (" + array_ci_distance[0] + " Mtr. away)");
                                    }

                                    if (array_co_time[0].equalsIgnoreCase("null") || array_co_time[0].equalsIgnoreCase("")) {
                                        tv_co.setText(array_status[0]);
                                    } else {
                                        tv_co.setText(array_co_time[0] + "  (" + array_co_distance[0] + " Mtr. away)");
                                    }

                                    // An empty status overrides the check-in label and places a
                                    // marker titled "Attendance not marked" at the distributor
                                    // location, which add_marker draws with the distributor icon.
                                    if (array_status[0].equalsIgnoreCase("")){
                                        tv_ci.setText("Attendance not marked");
                                        if (array_dist_lat[0].length() > 3 && !array_dist_lat[0].equalsIgnoreCase("null")) {
                                            add_marker("Attendance not marked", array_dist_lat[0], array_dist_lng[0]);
                                        }
                                    }




                                } else {

                                    // Range results go to the list, which is made visible again
                                    // after being hidden at the start of the load.
                                    lv_attendance.setVisibility(View.VISIBLE);
                                    Adapter_attendance adapter_attendance = new Adapter_attendance(Single_fos_details.this, array_date, array_ci_time, array_co_time, array_workinghour, array_ci_distance, array_co_distance, array_status, "");
                                    lv_attendance.setAdapter(adapter_attendance);

                                }



                            } else {
                                // On a non-success reply, the server's XCNF2 message, or the parse
                                // error text, is shown in tv_error.
                                tv_error.setText(string_message);
                            }

                        }
                    });

                } catch (Exception e) {
                    // Any exception outside the JSON block, such as a failed post or form
                    // encoding, ends here and shows the connectivity message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progress.hideProgress();
                            tv_error.setText("We can not detect any internet connectivity. Please check your internet connection and try again.");
                        }
                    });
                }
            }
        }).start();

    }
    /**
     * Picks the icon by substring of the title: "Distributor" or "Attendance not marked" use
     * icon_dist, "Check-In" uses icon_ci, and any other title uses icon_co. Each marker opens its
     * info window and the camera moves to it at zoom 12, so after several calls the last marker
     * added is centred.
     */
    public void add_marker(String str_heding, String str_lat, String str_lng) {

        try {

            LatLng latLng;
            if (str_heding.contains("Distributor")) {
                latLng = new LatLng(Float.parseFloat(str_lat), Float.parseFloat(str_lng));
                mMap.addMarker(new MarkerOptions().position(latLng).title(str_heding).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dist))).showInfoWindow();
            } else {

                if(str_heding.contains("Attendance not marked")) {

                    latLng = new LatLng(Float.parseFloat(str_lat), Float.parseFloat(str_lng));
                    mMap.addMarker(new MarkerOptions().position(latLng).title(str_heding).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dist))).showInfoWindow();
                }else {
                    if (str_heding.contains("Check-In")) {
                        latLng = new LatLng(Float.parseFloat(str_lat), Float.parseFloat(str_lng));
                        mMap.addMarker(new MarkerOptions().position(latLng).title(str_heding).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ci))).showInfoWindow();
                    } else {
                        latLng = new LatLng(Float.parseFloat(str_lat), Float.parseFloat(str_lng));
                        mMap.addMarker(new MarkerOptions().position(latLng).title(str_heding).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_co))).showInfoWindow();
                    }
                }
            }
            // Reached only after a marker was added. When parsing a coordinate throws, the empty
            // catch skips both the marker and the camera move.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        }catch (Exception e){}
    }


    /**
     * Opens a date picker dialog for str_type "month", "from" or "to". On submit it either reloads
     * the month list or stores one end of the range, loading once both ends are set.
     */
    private void Month_dialog(final String str_type) {

        System.out.println("Inside Dialog Box");
        final Dialog dialog = new Dialog(Single_fos_details.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.show();

        final DatePicker datepicker = (DatePicker) dialog.findViewById(R.id.date_picker);
        Button btnSubmit = (Button) dialog.findViewById(R.id.date_time_set);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

        // The picker starts at the date captured when the screen opened.
        datepicker.init(ccc.get(Calendar.YEAR), ccc.get(Calendar.MONTH),ccc.get(Calendar.DAY_OF_MONTH), null);
        // In month mode the day spinner is hidden by its system id "day", so only month and year
        // are offered.
        if(str_type.equalsIgnoreCase("month")) {

            LinearLayout linear=(LinearLayout)datepicker.getChildAt(0);
            LinearLayout linear1=(LinearLayout)linear.getChildAt(0);

            // Hide the day spinner so that only month and year can be picked
            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
            View daySpinner = datepicker.findViewById(daySpinnerId);
            daySpinner.setVisibility(View.GONE);
        }
        // Month mode cannot go earlier than 1 March 2019; if that parse failed, the minimum would
        // fall back to 0 milliseconds. The from and to pickers get no minimum.
        if(str_type.equalsIgnoreCase("month")) {

            SimpleDateFormat f = new SimpleDateFormat("MMM dd yyyy");
            Date d = null;
            try {
                d = f.parse("Mar 01 2019");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long milliseconds = 0;
            if (d != null) {
                milliseconds = d.getTime();
            }
            datepicker.setMinDate(milliseconds);
        }
        // No mode allows a date after the current moment.
        datepicker.setMaxDate(System.currentTimeMillis());
        btnSubmit.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){

                dialog.dismiss();
                // DatePicker months are 0-based, so March returns 2 and is stored as 3.
                monthhhhhh = datepicker.getMonth() + 1;
                yearrrrr = datepicker.getYear();
                dateeeeee = datepicker.getDayOfMonth();
                String    monthyear_string,year_string;
                // Pads one-digit months, so 3 becomes "03". The padded text is parsed back to 3
                // just to index array_months.
                if (monthhhhhh.toString().length() == 1) {
                    monthyear_string = "0" + monthhhhhh.toString();
                } else {
                    monthyear_string = monthhhhhh.toString();
                }


                year_string = yearrrrr.toString();

                if(str_type.equalsIgnoreCase("month")) {
                    // Sets a label such as "March/2024", in the form get_attendane_by_month
                    // splits, and reloads straight away.
                    tv_month.setText(array_months[Integer.parseInt(monthyear_string) - 1] + "/" + year_string);

                    get_attendane_by_month();

                }else if (str_type.equalsIgnoreCase("from")){

                    // The date sent is not zero-padded, so 5 March 2024 becomes "2024-3-5" and is
                    // displayed as "5/March/2024".
                    send_fromdate = yearrrrr + "-" + monthhhhhh + "-" + dateeeeee;

                    tv_from.setText(dateeeeee.toString() + "/"+array_months[Integer.parseInt(monthyear_string) - 1] + "/" + year_string);

                    // A picked date's label always contains "/", so the range is requested only
                    // once the other end has been picked too. The empty type sends the result to
                    // the list.
                    if(tv_to.getText().toString().contains("/")){

                        get_currentdate_location("https://attendance.example/AttendanceWebService.asmx/GetAttendanceByDateRange", send_fromdate, send_todate, "");
                    }

                } else {

                    // Mirrors the from branch for the end date, loading only when a start date is
                    // already shown.
                    send_todate = yearrrrr + "-" + monthhhhhh + "-" + dateeeeee;

                    tv_to.setText(dateeeeee.toString() + "/"+array_months[Integer.parseInt(monthyear_string) - 1] + "/" + year_string);
                    if(tv_from.getText().toString().contains("/")) {

                        get_currentdate_location("https://attendance.example/AttendanceWebService.asmx/GetAttendanceByDateRange", send_fromdate, send_todate, "");
                    }
                }

            }

        });
        btnCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                dialog.cancel();
            }
        });



    }
    /**
     * Loads one month's list for the viewed employee. It has the same threading, parsing and error
     * handling as get_currentdate_location, but always fills the list.
     */
    public void get_attendane_by_month(){

        lv_attendance.setVisibility(View.INVISIBLE);
        tv_error.setText("");

        // Read on the UI thread before the worker starts. "March/2024" splits into Month "March"
        // and Year "2024", and a label without "/" would make the Year lookup throw inside the
        // worker's outer catch.
        final  String[] split_month = tv_month.getText().toString().split("/");

        progress.showProgress(Single_fos_details.this);
        new Thread(new Runnable() {
            public void run() {

                try {


                    HttpClient httpClient = new DefaultHttpClient();

                    HttpPost httpPost = new HttpPost("https://attendance.example/AttendanceWebService.asmx/MonthWiseAttendance");

                    List<NameValuePair> list = new ArrayList<NameValuePair>(6);

                    list.add(new BasicNameValuePair("MobileNo", get_spdata(Single_fos_details.this, "mobile")));
                    list.add(new BasicNameValuePair("s_key", get_spdata(Single_fos_details.this, "session_id")));
                    // Here the viewed employee's "mobile" extra is sent as DSTMobileNo instead of
                    // EmployeeId.
                    list.add(new BasicNameValuePair("DSTMobileNo", getIntent().getStringExtra("mobile")));
                    list.add(new BasicNameValuePair("CircleName", get_spdata(Single_fos_details.this, "circlename")));
                    list.add(new BasicNameValuePair("Month", split_month[0]));
                    list.add(new BasicNameValuePair("Year", split_month[1]));

                    httpPost.setEntity(new UrlEncodedFormEntity(list));

                    String str_result = post_and_close(httpClient, httpPost);
                    JSONArray jArray, result_List;
                    JSONObject jObject;

                    try {
                        jArray =new JSONArray("["+str_result+"]");

                        for (int i=0;i<jArray.length();i++) {

                            jObject = (JSONObject) jArray.get(i);

                            string_success = jObject.getString("XCNF1");
                            string_message = jObject.getString("XCNF2");

                            if (string_success.equalsIgnoreCase("0X1")) {

                                String dstlists  = jObject.getString("dstlists");

                                try {
                                    result_List =new JSONArray(dstlists);
                                    array_dist_lat = new String[result_List.length()];
                                    array_dist_lng = new String[result_List.length()];
                                    array_ci_lat = new String[result_List.length()];
                                    array_ci_lng = new String[result_List.length()];
                                    array_co_lat = new String[result_List.length()];
                                    array_co_lng = new String[result_List.length()];
                                    array_ci_time = new String[result_List.length()];
                                    array_co_time = new String[result_List.length()];
                                    array_date = new String[result_List.length()];
                                    array_co_distance = new String[result_List.length()];
                                    array_ci_distance = new String[result_List.length()];
                                    array_status = new String[result_List.length()];
                                    array_tl_status = new String[result_List.length()];
                                    array_reason = new String[result_List.length()];
                                    array_markby = new String[result_List.length()];
                                    array_workinghour = new String[result_List.length()];

                                    for (int j=0;j<result_List.length();j++) {
                                        jObject= (JSONObject) result_List.get(j);

                                        array_dist_lat[j] = jObject.getString("DistributorLatitude");
                                        array_dist_lng[j] = jObject.getString("DistributorLongitude");
                                        array_ci_lat[j] = jObject.getString("Latitude");
                                        array_ci_lng[j] = jObject.getString("Longitude");
                                        array_co_lat[j] = jObject.getString("LatitudeOut");
                                        array_co_lng[j] = jObject.getString("LongitudeOut");
                                        array_ci_time[j] = jObject.getString("Attendance_Time");
                                        array_co_time[j] = jObject.getString("AttendanceOut_Time");
                                        array_date[j] = jObject.getString("Attendance_Date");
                                        array_co_distance[j] = jObject.getString("DistanceCheckOut");
                                        array_ci_distance[j] = jObject.getString("Distance");
                                        array_status[j] = jObject.getString("Status");
                                        array_tl_status[j] = jObject.getString("Attendance_Date");
                                        array_reason[j] = jObject.getString("DistanceCheckOut");
                                        array_markby[j] = jObject.getString("Distance");
                                        array_workinghour[j] = jObject.getString("UserWorkingHour");

                                    }

                                }catch (Exception e){
                                    throw e;
                                }

                            }
                        }
                    }catch (Exception e){
                        string_success = "";
                        string_message = "Unable to read the attendance details. Please try again.";
                    }



                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progress.hideProgress();

                            // A successful month reply always goes to the list, and the map is
                            // left as it was.
                            if ("0X1".equalsIgnoreCase(string_success)) {

                                lv_attendance.setVisibility(View.VISIBLE);
                                Adapter_attendance adapter_attendance = new Adapter_attendance(Single_fos_details.this, array_date, array_ci_time, array_co_time, array_workinghour, array_ci_distance, array_co_distance, array_status, "");
                                lv_attendance.setAdapter(adapter_attendance);

                            } else {
                                tv_error.setText(string_message);
                            }

                        }
                    });

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progress.hideProgress();
                            tv_error.setText("We can not detect any internet connectivity. Please check your internet connection and try again.");
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * After a list row opened the map, Back shows the list again and resets pagecount; otherwise
     * it leaves the screen as usual.
     */
    @Override
    public void onBackPressed() {
        if(pagecount.equalsIgnoreCase("2")){

            rl_1.setVisibility(View.INVISIBLE);
            ll_2.setVisibility(View.VISIBLE);
            pagecount = "1";
        }else {
            super.onBackPressed();
        }
    }
}
