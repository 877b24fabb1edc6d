/*
 * Shows a grid of distributor attendance summaries fetched from a web service, and opens a
 * per-entry summary screen when an entry is tapped. onCreate chooses one of three endpoints from
 * the stored user type and calls get_fos. get_fos posts the stored mobile, session key and circle,
 * today's date and the intent's mobile extra on a background thread. The reply refills four
 * parallel arrays, which the UI thread hands to Adapter_foswiseattendance. The click listener
 * reads the same arrays by position, so they must stay aligned with what the adapter shows.
 */
package welberia.joshhighsir.activities.tm;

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
import welberia.joshhighsir.activities.fos.Attendance_summary_fos;
import welberia.joshhighsir.adapter.Adapter_foswiseattendance;
import welberia.joshhighsir.utils.CShowProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

public class Fos_wise_attendance extends BaseActivity {

    GridView gv_bakery;
    TextView tv_error;
    ProgressBar pb_bakery;
    /**
     * array_name, array_mobile, array_image and array_present are parallel arrays: index j of each
     * describes the same entry, and get_fos reallocates all four to the length of the reply's
     * list.
     */
    String[] array_name = {"Radhe", "Aadhe", "fgtdyfdh vbgd", "dftydr"};
    String[] array_mobile = {"Radhe", "Aadhe","",""};
    String[] array_image = {"Radhe", "Aadhe","",""};
    /**
     * string_success and string_message are written on the worker thread and read later in the
     * UI-thread runnable that get_fos posts.
     */
    String string_success,string_message,string_date,click_type="before_search";
    ArrayList<String> array_list_count = new ArrayList<>();
    Adapter_foswiseattendance abl;
    EditText et_search;
    LinearLayout rl_searchby,ll_searchpannel;
    CShowProgress progress;
    String str_listtype="1";
    String[]  array_present= {"Radhe", "Aadhe","fghfr fg", "fgthfy vcghnrfyf h"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // frameLayout and tv_head are inherited, so this screen's layout is placed inside the
        // container supplied by BaseActivity.
        getLayoutInflater().inflate(R.layout.activity_distributor_list, frameLayout);
        tv_head.setText(getIntent().getStringExtra("name"));
        gv_bakery = (GridView) findViewById(R.id.gv_bakery);
        tv_error = (TextView) findViewById(R.id.tv_error);
        pb_bakery = (ProgressBar) findViewById(R.id.pb_bakery);
        et_search = (EditText) findViewById(R.id.et_search);
        ll_searchpannel=(LinearLayout)findViewById(R.id.ll_searchpannel);
        rl_searchby = (LinearLayout) findViewById(R.id.rl_searchby);
        progress=new CShowProgress();
        str_listtype="2";

        // Setting both dimensions to zero collapses the search-by row while leaving it in the
        // layout.
        rl_searchby.getLayoutParams().height=0;
        rl_searchby.getLayoutParams().width=0;
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Sent as MonthDate: the current device date as four-digit year, month and day joined by
        // dashes, in the default time zone.
        string_date = df.format(c);
        // The stored user type picks the endpoint, with D, E and F each mapped to their own
        // summary service; for any other value no request is made.
        if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("D"))
        {
            get_fos("https://attendance.example/JoshAttendanceWebService.asmx/TMWiseDistrbutorAttendanceSummary");
        }
        else if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("E"))
        {
            get_fos("https://attendance.example/JoshAttendanceWebService.asmx/RMTMWiseDistrbutorAttendanceSummary");
        }
        else  if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("F"))
        {
            get_fos("https://attendance.example/JoshAttendanceWebService.asmx/ZMRMTMWiseDistrbutorAttendanceSummary");
        }
        gv_bakery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the parallel arrays directly, which matches the grid
                // because the adapter was built from the same arrays.
                Intent intent=new Intent(getApplicationContext(), Attendance_summary_fos.class);
                intent.putExtra("name",array_name[position]);
                intent.putExtra("mobile",array_mobile[position]);
                startActivity(intent);
            }
        });
    }

    /**
     * Hides the grid and search panel and shows the spinner, then runs the request on a new
     * thread, because Android forbids network calls on the main thread. Every view change after
     * the request is posted back through runOnUiThread.
     */
    public void get_fos(final String str_api) {
        gv_bakery.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        pb_bakery.setVisibility(View.VISIBLE);
        ll_searchpannel.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient http_client = new DefaultHttpClient();
                    HttpPost post_data = new HttpPost(str_api);
                    // DistrbutorNo comes from the mobile extra that this screen was started with,
                    // not from stored preferences.
                    List<NameValuePair> list1 = new ArrayList<>(5);
                    list1.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    list1.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));

                    list1.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                    list1.add(new BasicNameValuePair("MonthDate", string_date));
                    list1.add(new BasicNameValuePair("DistrbutorNo",getIntent().getStringExtra("mobile")));

                    post_data.setEntity(new UrlEncodedFormEntity(list1));
                    // BasicResponseHandler returns the body as a string and throws for any status
                    // of 300 or above, which sends control to the outer catch.
                    String responseText = http_client.execute(post_data, new BasicResponseHandler());

                        try {
                            // The body is a single JSON object, so wrapping it in brackets parses
                            // it as a one-element array and the loop runs once.
                            JSONArray ja = new JSONArray("[" + responseText + "]");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jobj = (JSONObject) ja.get(i);
                                string_success = jobj.getString("XCNF1");
                                string_message = jobj.getString("XCNF2");
                                // dstlists is parsed only when XCNF1 equals 0X1, ignoring case;
                                // otherwise only XCNF2 is kept, as the message to show.
                                if (string_success.equalsIgnoreCase("0X1")) {
                                    String str_dstlists = jobj.getString("dstlists");
                                    try {
                                        JSONArray ja_dstlists = new JSONArray(str_dstlists);
                                        // All four arrays are replaced at the new length before
                                        // any is filled. A missing key throws JSONException, and
                                        // that reaches the Network Error path.
                                        array_mobile = new String[ja_dstlists.length()];
                                        array_name = new String[ja_dstlists.length()];
                                        array_image = new String[ja_dstlists.length()];
                                        array_present= new String[ja_dstlists.length()];
                                        for (int j = 0; j < ja_dstlists.length(); j++) {
                                            JSONObject jobj_fos = (JSONObject) ja_dstlists.get(j);
                                            array_name[j] = jobj_fos.getString("RetailerName");
                                            array_mobile[j] = jobj_fos.getString("MobileNo");
                                            array_image[j]=jobj_fos.getString("imagepath");
                                            array_present[j]=jobj_fos.getString("TotalPresent");
                                        }
                                    } catch (Exception ec) {
                                        throw ec;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            throw e;
                        }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pb_bakery.setVisibility(View.INVISIBLE);

                            // Putting the constant first keeps this check from throwing if
                            // string_success was never assigned.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                gv_bakery.setVisibility(View.VISIBLE);
                                ll_searchpannel.setVisibility(View.VISIBLE);
                                // A new adapter is built from the freshly filled arrays on each
                                // successful load.
                                abl = new Adapter_foswiseattendance(Fos_wise_attendance.this, array_image, array_name,array_mobile,array_present,array_mobile);
                                gv_bakery.setAdapter(abl);
                            } else {
                                // On a non-success code the server's XCNF2 text is shown, and the
                                // grid and search panel stay hidden.
                                tv_error.setText(string_message);
                            }
                        }
                    });
                } catch (Exception ec) {


                    // Any failure, whether a connection problem, an HTTP error status or bad JSON,
                    // ends here with the spinner hidden and a fixed message shown instead of the
                    // server's text.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pb_bakery.setVisibility(View.INVISIBLE);
                            tv_error.setText("Network Error");
                        }
                    });
                }
            }
        }).start();
    }

}
