/*
 * Fetches a distributor attendance summary for one team member, named by the Intent's mobile
 * extra, and shows it in a grid. onCreate picks one of two summary endpoints from the stored user
 * type and calls get_fos. That method posts the session details and today's date on a background
 * thread and parses the JSON reply into five parallel arrays. It then switches to the UI thread to
 * bind the arrays to Adapter_foswiseattendance or to show an error. The parsed fields
 * string_success, string_message and the arrays are shared between that thread and the UI
 * callbacks. Tapping a grid cell opens Fos_wise_attendance for the distributor at that position.
 */
package welberia.joshhighsir.activities.rm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.tm.Fos_wise_attendance;
import welberia.joshhighsir.adapter.Adapter_foswiseattendance;
import welberia.joshhighsir.utils.CShowProgress;

import java.text.DateFormat;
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

public class Fos_wise_attendance1 extends BaseActivity {

    GridView gv_bakery;
    TextView tv_error;
    EditText et_search;
    LinearLayout rl_searchby, ll_searchpannel;
    Adapter_foswiseattendance abl;
    ProgressBar pb_bakery;
    String string_success, string_message, string_date;
    /**
     * Parallel arrays indexed by grid position: entry j of each describes the same distributor.
     * get_fos replaces all five with new arrays of equal length when a load succeeds.
     */
    String array_name[] = {"Radhe", "Aadhe", "fgtdyfdh vbgd", "dftydr"},
            array_mobile[] = {"Radhe", "Aadhe", "", ""},
            array_image[] = {"Radhe", "Aadhe", "", ""},
            array_present[] = {"Radhe", "Aadhe", "fghfr fg", "fgthfy vcghnrfyf h"},
            array_nextmno[] = {"Radhe", "Aadhe", "fghfr fg", "fgthfy vcghnrfyf h"};
    String click_type = "before_search";
    ArrayList<String> array_list_count = new ArrayList<>();
    String str_listtype = "1";
    CShowProgress progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_distributor_list, frameLayout);
        tv_head.setText(getIntent().getStringExtra("name"));
        gv_bakery = (GridView) findViewById(R.id.gv_bakery);
        tv_error = (TextView) findViewById(R.id.tv_error);
        pb_bakery = (ProgressBar) findViewById(R.id.pb_bakery);
        et_search = (EditText) findViewById(R.id.et_search);
        ll_searchpannel = (LinearLayout) findViewById(R.id.ll_searchpannel);
        rl_searchby = (LinearLayout) findViewById(R.id.rl_searchby);
        progress = new CShowProgress();
        str_listtype = "2";
        // Zero width and height collapse the search-by bar so it takes no space on this screen.
        rl_searchby.getLayoutParams().height = 0;
        rl_searchby.getLayoutParams().width = 0;
        final Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Formatted as a four-digit year, month and day joined by hyphens; this is sent as
        // MonthDate so the summary covers the current date.
        string_date = df.format(date);
        // User types E and F select different summary endpoints; any other type starts no request,
        // so the grid and error text stay as the layout left them.
        if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("E")) {
            get_fos("https://attendance-service.example/AttendanceWebService.asmx/RMTMDistrbutorAttendanceSummary");
        } else if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("F")) {
            get_fos("https://attendance-service.example/AttendanceWebService.asmx/ZMRMTMDistrbutorAttendanceSummary");
        }
        gv_bakery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent toy = new Intent(Fos_wise_attendance1.this.getApplicationContext(), Fos_wise_attendance.class);
                // Position indexes the same arrays the adapter was built from, so the name and
                // mobile match the tapped cell.
                toy.putExtra("name", array_name[position]);
                toy.putExtra("mobile", array_mobile[position]);
                startActivity(toy);
            }
        });
    }

    /**
     * Loads the summary from str_api on a new thread. It hides the grid and search panel and
     * clears the error before starting; the UI callback restores them only on success and
     * otherwise leaves error text in their place.
     */
    public void get_fos(final String str_api) {
        gv_bakery.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        pb_bakery.setVisibility(ProgressBar.VISIBLE);
        ll_searchpannel.setVisibility(View.INVISIBLE);
        final Runnable viewOrders = new Runnable() {

            @Override
            public void run() {

                // A fresh client is made for each call; the finally block shuts its connection
                // manager down whether the request succeeds or fails.
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost httpPost;
                    httpPost = new HttpPost(str_api);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Fos_wise_attendance1.this.getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Fos_wise_attendance1.this.getApplicationContext(), "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Fos_wise_attendance1.this.getApplicationContext(), "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("MonthDate", string_date));
                    // The team member whose distributors are listed comes from the mobile extra
                    // this screen was opened with, not from stored preferences.
                    nameValuePairs.add(new BasicNameValuePair("TMNo", getIntent().getStringExtra("mobile")));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a string and throws for a status of
                    // 300 or above, which lands in the outer catch as a network error.
                    String response = httpClient.execute(httpPost, responseHandler);
                    // The service answers with a single object; wrap it so it parses as an array
                    response = "[" + response + "]";

                    try {
                        JSONArray jObject = new JSONArray(response);
                        // After wrapping, a normal reply holds one object here, so this loop body
                        // normally runs once.
                        for (int i = 0; i < jObject.length(); i++) {
                            JSONObject e = (JSONObject) jObject.get(i);

                            string_success = e.getString("XCNF1");
                            string_message = e.getString("XCNF2");
                            // Only a status of 0X1 carries a dstlists array; for any other status
                            // the arrays keep their previous contents and only string_message is
                            // used.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String daily_list = e.getString("dstlists");
                                try {
                                    JSONArray jarray2 = new JSONArray(daily_list);
                                    // All five arrays are sized from the same list so they stay
                                    // parallel; an empty dstlists gives zero-length arrays and an
                                    // empty grid.
                                    array_mobile = new String[jarray2.length()];
                                    array_name = new String[jarray2.length()];
                                    array_image = new String[jarray2.length()];
                                    array_present = new String[jarray2.length()];
                                    array_nextmno = new String[jarray2.length()];
                                    for (int j = 0; j < jarray2.length(); j++) {

                                        JSONObject c = (JSONObject) jarray2.get(j);


                                        array_name[j] = c.getString("DistributorName");
                                        array_mobile[j] = c.getString("DistributorNo");
                                        array_image[j] = c.getString("imagepath");
                                        array_present[j] = c.getString("Percentage");
                                        array_nextmno[j] = c.getString("ActiveEmploye");
                                    }

                                } catch (Exception ed) {
                                    throw ed;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Rethrown parse errors, such as a missing key, reach the outer catch and
                        // are reported to the user as Network Error.
                        throw e;
                    }

                    // Views may only be touched on the main thread, so the result is applied
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_bakery.setVisibility(ProgressBar.INVISIBLE);
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                gv_bakery.setVisibility(View.VISIBLE);
                                ll_searchpannel.setVisibility(View.VISIBLE);
                                // A new adapter is built on each success because the fields now
                                // point to freshly allocated arrays.
                                abl = new Adapter_foswiseattendance(Fos_wise_attendance1.this, array_image, array_name, array_mobile, array_present, array_nextmno);
                                gv_bakery.setAdapter(abl);
                            } else {
                                tv_error.setText(string_message);
                            }
                        }

                    });
                } catch (Exception e) {
                    // Any failure in the request or parsing hides the spinner but leaves the grid
                    // and search panel hidden.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_bakery.setVisibility(ProgressBar.INVISIBLE);
                            tv_error.setText("Network Error");
                        }

                    });
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        };
        Thread thread = new Thread(viewOrders);
        thread.start();
    }
}
