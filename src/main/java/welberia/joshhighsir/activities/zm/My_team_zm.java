/*
 * Loads one row per entry from a web request into parallel string arrays, adds a final row holding
 * the distributor and FOS totals, and shows the rows in a ListView through Adapter_myteamrm.
 * get_tm_list fetches on a worker thread, fills the arrays and totals there, and fills the totals
 * row on the UI thread before binding the adapter. Tapping any row but the last opens My_team_rm
 * for that entry's RMNo.
 */
package welberia.joshhighsir.activities.zm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.rm.My_team_rm;
import welberia.joshhighsir.adapter.Adapter_myteamrm;
import welberia.joshhighsir.utils.CShowProgress;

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

public class My_team_zm extends BaseActivity {
    ListView lv_tm;
    /**
     * Parallel arrays: index i in each one describes the same list row, and the last index is the
     * totals row.
     */
    String[] array_rmname, array_rmmobile, array_dstcount, array_foscount, array_namee;
    String string_message, string_success;
    CShowProgress progress;
    TextView tv_error;
    /**
     * Running sums of DistributorCount and FosCount across all rows, shown in the totals row.
     */
    int totaldist = 0, totalfos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_my_team_zm, frameLayout);
        tv_head.setText("My Team");
        progress = new CShowProgress();
        tv_error = (TextView) findViewById(R.id.tv_error);
        lv_tm = (ListView) findViewById(R.id.lv_tm);
        get_tm_list();
        lv_tm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                if (i == array_rmmobile.length - 1) return; // the Total row


                // heading gets the HTML name-and-number text, rmmno the bare RMNo, and tmname the
                // plain RMName for the tapped row.
                Intent intent = new Intent(getApplicationContext(), My_team_rm.class);
                intent.putExtra("heading", array_rmname[i]);
                intent.putExtra("rmmno", array_rmmobile[i]);
                intent.putExtra("tmname", array_namee[i]);
                startActivity(intent);
            }
        });
    }


    /**
     * Totals are reset first so a repeated call does not add to earlier sums; the list stays
     * hidden and the progress indicator shows until the UI step runs.
     */
    public void get_tm_list() {
        totaldist = 0;
        totalfos = 0;
        lv_tm.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        progress.showProgress(My_team_zm.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();

                    HttpPost httppost = new HttpPost("https://api.example/JoshAttendanceWebService.asmx/ZMWiseRMList");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(My_team_zm.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(My_team_zm.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(My_team_zm.this, "circlename")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    final String response = httpclient.execute(httppost, new BasicResponseHandler());

                    //this is expecting a response in JSON format

                    try {
                        String dist_list = null;
                        // Wrapping the reply in brackets lets a single JSON object parse as a
                        // one-element array.
                        JSONArray jArray = new JSONArray("[" + response + "]");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = (JSONObject) jArray.get(i);
                            string_success = json_data.getString("XCNF1");
                            string_message = json_data.getString("XCNF2");

                            if (string_success.equalsIgnoreCase("0X1")) {

                                dist_list = json_data.getString("dstlists");

                                try {

                                    // one extra slot at the end holds the totals row
                                    JSONArray jArray_dstlist = new JSONArray(dist_list);
                                    // With two entries, each array has length 3: indexes 0 and 1
                                    // hold the entries and index 2 is filled later with the
                                    // totals.
                                    array_rmname = new String[jArray_dstlist.length() + 1];
                                    array_rmmobile = new String[jArray_dstlist.length() + 1];
                                    array_dstcount = new String[jArray_dstlist.length() + 1];
                                    array_foscount = new String[jArray_dstlist.length() + 1];
                                    array_namee = new String[jArray_dstlist.length() + 1];
                                    for (int ii = 0; ii < jArray_dstlist.length(); ii++) {

                                        JSONObject json_dstdata = (JSONObject) jArray_dstlist.get(ii);
                                        // Builds display text with markup: the name, a line break,
                                        // then the number underlined in parentheses.
                                        array_rmname[ii] = json_dstdata.getString("RMName") + "<br>" + "(<u>" + json_dstdata.getString("RMNo") + "</u>" + ")";
                                        array_rmmobile[ii] = json_dstdata.getString("RMNo");
                                        array_dstcount[ii] = json_dstdata.getString("DistributorCount");
                                        array_foscount[ii] = json_dstdata.getString("FosCount");
                                        array_namee[ii] = json_dstdata.getString("RMName");

                                        // A count that is not a whole number makes parseInt throw,
                                        // which the catch below turns into an error message. For
                                        // example, counts "4" and "6" give totaldist 10.
                                        totaldist = totaldist + Integer.parseInt(array_dstcount[ii]);
                                        totalfos = totalfos + Integer.parseInt(array_foscount[ii]);

                                    }
                                } catch (Exception e) {
                                    // Both catch paths clear the success flag and set a message,
                                    // so parse failures show as text in tv_error rather than
                                    // reaching the connectivity catch.
                                    string_success = "";
                                    string_message = "Unable to load the team list. Please try again.";
                                }
                            }
                        }
                    } catch (Exception e) {
                        string_success = "";
                        string_message = "Unable to load the team list. Please try again.";
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            // Putting the constant first means a null string_success simply fails
                            // the check.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                // The totals row goes in the spare last slot; its RMNo of "0" and
                                // bold text set it apart from the real rows.
                                array_rmname[array_rmname.length - 1] = "<b>Total</b>";
                                array_rmmobile[array_rmname.length - 1] = "0";
                                array_dstcount[array_rmname.length - 1] = "<b>" + totaldist + "</b>";
                                array_foscount[array_rmname.length - 1] = "<b>" + totalfos + "</b>";
                                array_namee[array_namee.length - 1] = "";
                                lv_tm.setVisibility(View.VISIBLE);
                                Adapter_myteamrm productListAdapter = new Adapter_myteamrm(My_team_zm.this, array_rmname, array_rmmobile, array_dstcount, array_foscount);
                                //set all data to adapter
                                lv_tm.setAdapter(productListAdapter);
                            } else {
                                tv_error.setText(string_message);
                            }

                        }
                    });
                } catch (final Exception e) {
                    // Reached only when the request itself fails, including an HTTP status of 300
                    // or more from BasicResponseHandler; the progress indicator is still hidden.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("We can not detect any internet connectivity. Please check your internet connection and try again.");
                        }
                    });
                }
            }
        }).start();
    }


}
