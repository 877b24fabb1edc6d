/*
 * Shows one field officer's attendance entries for the current month, chosen by the "heading"
 * extra, and opens a map for a tapped entry. onCreate picks a web service URL and action type from
 * the heading and calls get_attendane_by_month, which posts the stored mobile number, session key,
 * circle name, action, month and year on a worker thread. The reply is parsed into sixteen
 * parallel lists with one element per kept entry, and trim_lists keeps them at equal length if an
 * entry fails halfway. On the UI thread the lists are copied into same-named arrays that feed the
 * list adapter, and the item click listener reads those arrays by row position to build the map
 * extras.
 */
package welberia.joshhighsir.activities.fos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.MapsActivity;
import welberia.joshhighsir.adapter.Adapter_attendance;
import welberia.joshhighsir.utils.CShowProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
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
 * Uses frameLayout, tv_head, get_spdata and post_and_close inherited from BaseActivity.
 */
public class Fos_details extends BaseActivity {
    /**
     * Indexed by Calendar.MONTH, which counts from 0, so index 0 gives "January"; the chosen name
     * is sent as the Month form field.
     */
    String[] array_months = {"January", "February", "March", "April",
            "May", "June", "July", "August", "September", "October",
            "November", "December"};
    /**
     * Set once in onCreate from the device calendar, so the request always asks for the current
     * month and year.
     */
    int year = 0;
    int month = 0;
    /**
     * Written on the worker thread while parsing and read afterwards on the UI thread; they stay
     * null if no reply object is read.
     */
    String string_success, string_message;
    /**
     * Row-indexed copies of the lists, rebuilt on each successful reply; index i in every array
     * describes row i of lv_attendance, which the click listener relies on.
     */
    String[] array_dist_lat, array_dist_lng, array_ci_lat, array_ci_lng, array_co_lat, array_co_lng, array_ci_time,
            array_co_time, array_date, array_ci_distance, array_co_distance, array_status, array_tl_status, array_reason, array_markby, array_workinghour;
    /**
     * Parallel lists filled in this field order, one element per entry, so entry k sits at index k
     * in each list; each request appends to them without clearing.
     */
    ArrayList<String> list_dist_lat = new ArrayList<String>();
    ArrayList<String> list_dist_lng = new ArrayList<String>();
    ArrayList<String> list_ci_lat = new ArrayList<String>();
    ArrayList<String> list_ci_lng = new ArrayList<String>();
    ArrayList<String> list_co_lat = new ArrayList<String>();
    ArrayList<String> list_co_lng = new ArrayList<String>();
    ArrayList<String> list_ci_time = new ArrayList<String>();
    ArrayList<String> list_co_time = new ArrayList<String>();
    ArrayList<String> list_date = new ArrayList<String>();
    ArrayList<String> list_ci_distance = new ArrayList<String>();
    ArrayList<String> list_co_distance = new ArrayList<String>();
    ArrayList<String> list_status = new ArrayList<String>();
    ArrayList<String> list_tl_status = new ArrayList<String>();
    ArrayList<String> list_reason = new ArrayList<String>();
    ArrayList<String> list_markby = new ArrayList<String>();
    ArrayList<String> list_workinghour = new ArrayList<String>();
    TextView tv_error;
    ListView lv_attendance;
    CShowProgress progress;
    /**
     * Per-click lists holding at most one coordinate or name each; they are passed on as their
     * toString text, for example "[28.61]", or "[]" when nothing was added.
     */
    ArrayList<String> send_cilat = new ArrayList<String>();
    ArrayList<String> send_cilng = new ArrayList<String>();
    ArrayList<String> send_ciname = new ArrayList<String>();
    ArrayList<String> send_colat = new ArrayList<String>();
    ArrayList<String> send_colng = new ArrayList<String>();
    ArrayList<String> send_coname = new ArrayList<String>();
    ArrayList<String> send_dstlat = new ArrayList<String>();
    ArrayList<String> send_dstlng = new ArrayList<String>();
    /**
     * Column header text, changed to "Late By" only for the late check-in view.
     */
    TextView h4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates this screen's layout into the container provided by the base activity.
        getLayoutInflater().inflate(R.layout.activity_fos_details, frameLayout);
        tv_head.setText(getIntent().getStringExtra("heading"));
        progress = new CShowProgress();
        tv_error = (TextView) findViewById(R.id.tv_error);
        h4 = (TextView) findViewById(R.id.h4);
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        lv_attendance = (ListView) findViewById(R.id.lv_attendance);
        // The heading extra selects both the endpoint and the ActionType: late check-in and far
        // from office use the monthly count service, present and absent the month-wise one; any
        // other heading sends no request and leaves the list empty.
        if (getIntent().getStringExtra("heading").equalsIgnoreCase("Late Check-In:")) {
            h4.setText("Late By");
            get_attendane_by_month("https://attendance.example/AttendanceWebService.asmx/FosMonthlyAttendanceCount", "LateCheckIn");
        } else if (getIntent().getStringExtra("heading").equalsIgnoreCase("Far from Office:")) {
            get_attendane_by_month("https://attendance.example/AttendanceWebService.asmx/FosMonthlyAttendanceCount", "FarFromLocation");
        } else if (getIntent().getStringExtra("heading").equalsIgnoreCase("Present:")) {
            get_attendane_by_month("https://attendance.example/AttendanceWebService.asmx/MonthWiseAttendance", "Present");
        } else if (getIntent().getStringExtra("heading").equalsIgnoreCase("Absent:")) {
            get_attendane_by_month("https://attendance.example/AttendanceWebService.asmx/MonthWiseAttendance", "Absent");
        }
        lv_attendance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose status is not Absent, Leave or empty open the map; the arrays
                // are read at the clicked position, which matches the adapter's row index.
                if (!(array_status[position].equalsIgnoreCase("Absent"))&&!(array_status[position].equalsIgnoreCase("Leave"))&&!(array_status[position].equalsIgnoreCase("")))
                {
                    // Cleared on every click so the map receives only this row's points, not those
                    // of earlier clicks.
                    send_colat.clear();
                    send_colng.clear();
                    send_cilat.clear();
                    send_cilng.clear();
                    send_colat.clear();
                    send_colng.clear();
                    send_dstlat.clear();
                    send_dstlng.clear();
                    send_ciname.clear();
                    send_coname.clear();
                    try {
                        // A point is kept only when its latitude text is longer than three
                        // characters and is not "null", which is what a JSON null turns into
                        // through getString; for example "28.61" is kept while "0.0" is dropped.
                        // The longitude at the same index is taken without its own check.
                        if((array_ci_lat[position].length()>3)&&(!array_ci_lat[position].equalsIgnoreCase("null"))) {
                            send_cilat.add(array_ci_lat[position]);
                            send_cilng.add(array_ci_lng[position]);
                            send_ciname.add("Check-In");
                        }
                        if((array_co_lat[position].length()>3)&&(!array_co_lat[position].equalsIgnoreCase("null"))) {
                            send_colat.add(array_co_lat[position]);
                            send_colng.add(array_co_lng[position]);
                            send_coname.add("Check-Out");
                        }
                        if((array_dist_lat[position].length()>3)&&(!array_dist_lat[position].equalsIgnoreCase("null")))
                        {
                            send_dstlat.add(array_dist_lat[position]);
                            send_dstlng.add(array_dist_lng[position]);
                        }
                        // Each extra is built from a list's toString, so the map screen receives
                        // text such as "[28.61]" for a present point and "[]" for a skipped one.
                        Intent intent = new Intent(Fos_details.this, MapsActivity.class);
                        intent.putExtra("send_cilat", "" + send_cilat);
                        intent.putExtra("send_cilng", "" + send_cilng);
                        intent.putExtra("send_colat", "" + send_colat);
                        intent.putExtra("send_colng", "" + send_colng);
                        intent.putExtra("send_distlat", "" + send_dstlat);
                        intent.putExtra("send_distlng", "" + send_dstlng);
                        intent.putExtra("ciname", "" + send_ciname);
                        intent.putExtra("coname", "" + send_coname);
                        intent.putExtra("type", "Multiple");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(Fos_details.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    public void get_attendane_by_month(final String str_api, final String str_actiontype) {
        // The list is hidden and the old error text cleared before the request, so stale rows are
        // not shown while the progress dialog is up.
        lv_attendance.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        progress.showProgress(Fos_details.this);
        // The request runs on a new thread because Android does not allow network calls on the
        // main thread; every view change goes back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(str_api);
                    // The initial capacity of 7 matches the seven form fields added below.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
                    // MobileNo and DSTMobileNo both carry the stored "mobile" value, and s_key
                    // carries the stored session id.
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Fos_details.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Fos_details.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("DSTMobileNo", get_spdata(Fos_details.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Fos_details.this, "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("ActionType", str_actiontype));
                    // Converts the zero-based month to its name, so month 2 is sent as "March";
                    // the year is sent as decimal text.
                    nameValuePairs.add(new BasicNameValuePair("Month", array_months[month]));
                    nameValuePairs.add(new BasicNameValuePair("Year", "" + year));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    String response = post_and_close(httpclient, httppost);
                    // A failure while reading an entry stops the parsing; what was collected so far is still shown
                    try {
                        // Wrapping the body in brackets lets a single JSON object parse as a
                        // one-element array, so the loop below runs once for such a reply.
                        JSONArray jArray = new JSONArray("[" + response + "]");
                        for (int a = 0; a < jArray.length(); a++) {
                            JSONObject jb = (JSONObject) jArray.get(a);
                            // The success flag and message of the reply; only "0X1" leads to
                            // reading dstlists, and the values of the last object read decide what
                            // the UI shows.
                            string_success = jb.getString("XCNF1");
                            string_message = jb.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dstdata = jb.getString("dstlists");
                                // A failure inside the list only stops this list
                                try {
                                    // dstlists arrives as a string that holds a JSON array of
                                    // entries, so it is parsed a second time here.
                                    JSONArray dstarray = new JSONArray(dstdata);
                                    for (int b = 0; b < dstarray.length(); b++) {
                                        JSONObject dstjb = (JSONObject) dstarray.get(b);
                                        // For "Present:" and "Absent:" only entries with that
                                        // Status are kept; every other heading keeps all entries.
                                        // The inner Late Check-In test can only be true in the
                                        // last branch, so only that view stores LateMinunts in
                                        // list_workinghour and all others store UserWorkingHour.
                                        if (getIntent().getStringExtra("heading").equalsIgnoreCase("Present:")) {
                                            if (dstjb.getString("Status").equalsIgnoreCase("Present")) {
                                                list_dist_lat.add(dstjb.getString("DistributorLatitude"));
                                                list_dist_lng.add(dstjb.getString("DistributorLongitude"));
                                                list_ci_lat.add(dstjb.getString("Latitude"));
                                                list_ci_lng.add(dstjb.getString("Longitude"));
                                                list_co_lat.add(dstjb.getString("LatitudeOut"));
                                                list_co_lng.add(dstjb.getString("LongitudeOut"));
                                                list_ci_time.add(dstjb.getString("Attendance_Time"));
                                                list_co_time.add(dstjb.getString("AttendanceOut_Time"));
                                                list_date.add(dstjb.getString("Attendance_Date"));
                                                list_co_distance.add(dstjb.getString("DistanceCheckOut"));
                                                list_ci_distance.add(dstjb.getString("Distance"));
                                                list_status.add(dstjb.getString("Status"));
                                                // list_tl_status, list_reason and list_markby are
                                                // filled from Attendance_Date, DistanceCheckOut and
                                                // Distance, the same keys already read into
                                                // list_date, list_co_distance and list_ci_distance.
                                                list_tl_status.add(dstjb.getString("Attendance_Date"));
                                                list_reason.add(dstjb.getString("DistanceCheckOut"));
                                                list_markby.add(dstjb.getString("Distance"));
                                                if (getIntent().getStringExtra("heading").equalsIgnoreCase("Late Check-In:")) {
                                                    list_workinghour.add(dstjb.getString("LateMinunts"));
                                                } else {
                                                    list_workinghour.add(dstjb.getString("UserWorkingHour"));
                                                }
                                            }
                                        } else if (getIntent().getStringExtra("heading").equalsIgnoreCase("Absent:")) {
                                            if (dstjb.getString("Status").equalsIgnoreCase("Absent")) {
                                                list_dist_lat.add(dstjb.getString("DistributorLatitude"));
                                                list_dist_lng.add(dstjb.getString("DistributorLongitude"));
                                                list_ci_lat.add(dstjb.getString("Latitude"));
                                                list_ci_lng.add(dstjb.getString("Longitude"));
                                                list_co_lat.add(dstjb.getString("LatitudeOut"));
                                                list_co_lng.add(dstjb.getString("LongitudeOut"));
                                                list_ci_time.add(dstjb.getString("Attendance_Time"));
                                                list_co_time.add(dstjb.getString("AttendanceOut_Time"));
                                                list_date.add(dstjb.getString("Attendance_Date"));
                                                list_co_distance.add(dstjb.getString("DistanceCheckOut"));
                                                list_ci_distance.add(dstjb.getString("Distance"));
                                                list_status.add(dstjb.getString("Status"));
                                                list_tl_status.add(dstjb.getString("Attendance_Date"));
                                                list_reason.add(dstjb.getString("DistanceCheckOut"));
                                                list_markby.add(dstjb.getString("Distance"));
                                                if (getIntent().getStringExtra("heading").equalsIgnoreCase("Late Check-In:")) {
                                                    list_workinghour.add(dstjb.getString("LateMinunts"));
                                                } else {
                                                    list_workinghour.add(dstjb.getString("UserWorkingHour"));
                                                }
                                            }
                                        } else {
                                            // Late check-in and far-from-office entries arrive
                                            // here unfiltered.
                                            list_dist_lat.add(dstjb.getString("DistributorLatitude"));
                                            list_dist_lng.add(dstjb.getString("DistributorLongitude"));
                                            list_ci_lat.add(dstjb.getString("Latitude"));
                                            list_ci_lng.add(dstjb.getString("Longitude"));
                                            list_co_lat.add(dstjb.getString("LatitudeOut"));
                                            list_co_lng.add(dstjb.getString("LongitudeOut"));
                                            list_ci_time.add(dstjb.getString("Attendance_Time"));
                                            list_co_time.add(dstjb.getString("AttendanceOut_Time"));
                                            list_date.add(dstjb.getString("Attendance_Date"));
                                            list_co_distance.add(dstjb.getString("DistanceCheckOut"));
                                            list_ci_distance.add(dstjb.getString("Distance"));
                                            list_status.add(dstjb.getString("Status"));
                                            list_tl_status.add(dstjb.getString("Attendance_Date"));
                                            list_reason.add(dstjb.getString("DistanceCheckOut"));
                                            list_markby.add(dstjb.getString("Distance"));
                                            if (getIntent().getStringExtra("heading").equalsIgnoreCase("Late Check-In:")) {
                                                list_workinghour.add(dstjb.getString("LateMinunts"));
                                            } else {
                                                list_workinghour.add(dstjb.getString("UserWorkingHour"));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // getString throws when a key is missing, after earlier lists
                                    // in the same entry already received their element; trim_lists
                                    // cuts every list back to the shortest so the indices stay
                                    // aligned.
                                    trim_lists();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Posted whether or not parsing succeeded, since parse errors are swallowed
                    // above; the progress dialog is hidden first in every case.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // The constant is compared against the field so a null flag, when no
                            // object was read, falls through to the message branch without an
                            // exception.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                // list_date's size is used for every array because the add order
                                // and trim_lists keep all sixteen lists the same length; with 3
                                // entries each array is allocated with length 3 and toArray fills
                                // it in place.
                                if (list_date.size() > 0) {
                                    array_dist_lat = new String[list_date.size()];
                                    array_dist_lng = new String[list_date.size()];
                                    array_ci_lat = new String[list_date.size()];
                                    array_ci_lng = new String[list_date.size()];
                                    array_co_lat = new String[list_date.size()];
                                    array_co_lng = new String[list_date.size()];
                                    array_ci_time = new String[list_date.size()];
                                    array_co_time = new String[list_date.size()];
                                    array_date = new String[list_date.size()];
                                    array_co_distance = new String[list_date.size()];
                                    array_ci_distance = new String[list_date.size()];
                                    array_status = new String[list_date.size()];
                                    array_tl_status = new String[list_date.size()];
                                    array_reason = new String[list_date.size()];
                                    array_markby = new String[list_date.size()];
                                    array_workinghour = new String[list_date.size()];
                                    array_dist_lat = list_dist_lat.toArray(array_dist_lat);
                                    array_dist_lng = list_dist_lng.toArray(array_dist_lng);
                                    array_ci_lat = list_ci_lat.toArray(array_ci_lat);
                                    array_ci_lng = list_ci_lng.toArray(array_ci_lng);
                                    array_co_lat = list_co_lat.toArray(array_co_lat);
                                    array_co_lng = list_co_lng.toArray(array_co_lng);
                                    array_ci_time = list_ci_time.toArray(array_ci_time);
                                    array_co_time = list_co_time.toArray(array_co_time);
                                    array_date = list_date.toArray(array_date);
                                    array_co_distance = list_co_distance.toArray(array_co_distance);
                                    array_ci_distance = list_ci_distance.toArray(array_ci_distance);
                                    array_status = list_status.toArray(array_status);
                                    array_tl_status = list_tl_status.toArray(array_tl_status);
                                    array_reason = list_reason.toArray(array_reason);
                                    array_markby = list_markby.toArray(array_markby);
                                    array_workinghour = list_workinghour.toArray(array_workinghour);
                                    lv_attendance.setVisibility(View.VISIBLE);
                                    // The adapter receives seven of the arrays plus an empty
                                    // string; its row positions are the indices the click listener
                                    // reads.
                                    Adapter_attendance adapter_attendance = new Adapter_attendance(Fos_details.this, array_date, array_ci_time,
                                            array_co_time, array_workinghour, array_ci_distance, array_co_distance, array_status, "");
                                    lv_attendance.setAdapter(adapter_attendance);
                                } else {
                                    // Reached on success with no kept entries, for example an
                                    // "Absent:" view where no entry has Status Absent.
                                    tv_error.setText("No Attendance Details Available");
                                }
                            } else {
                                // Any flag other than "0X1" shows the server's message text.
                                tv_error.setText(string_message);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure before the UI post, from building the form entity to sending the
                    // request, ends here with a connectivity message while the list stays hidden.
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
     * Brings all sixteen parallel lists to the length of the shortest by removing trailing
     * elements. For example, with 4 complete entries, a fifth entry failing at Attendance_Time
     * leaves the first six lists at 5 and the rest at 4; the loop drops the last element of those
     * six, so every list is back at 4. The list set here must match the lists filled while
     * parsing, or a left-out list could stay out of step.
     */
    private void trim_lists() {
        List<ArrayList<String>> lists = Arrays.asList(list_dist_lat, list_dist_lng, list_ci_lat, list_ci_lng, list_co_lat,
                list_co_lng, list_ci_time, list_co_time, list_date, list_ci_distance, list_co_distance, list_status,
                list_tl_status, list_reason, list_markby, list_workinghour);
        // Starting from MAX_VALUE makes the first list's size the first minimum; when every list
        // is empty the minimum is 0 and nothing is removed.
        int size = Integer.MAX_VALUE;
        for (ArrayList<String> l : lists) size = Math.min(size, l.size());
        // Removing from the end drops only the values of the partial entry and leaves complete
        // entries in place.
        for (ArrayList<String> l : lists) while (l.size() > size) l.remove(l.size() - 1);
    }
}
