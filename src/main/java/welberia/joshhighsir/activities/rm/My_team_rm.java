/*
 * Loads the TM list for the RM number passed in the intent from a web service and shows it in a
 * list, with a bold Total row that sums the distributor and FOS counts. onCreate picks one of two
 * endpoints from the stored user type. get_tm_list then zeroes the totals, hides the list and
 * starts a worker thread. That thread posts the session fields, parses the reply into four
 * parallel arrays and hands the outcome back to the UI thread through shared fields. Tapping any
 * row but the Total row opens Distributor_list for that entry.
 */
package welberia.joshhighsir.activities.rm;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.tm.Distributor_list;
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

public class My_team_rm extends BaseActivity{
    TextView tv_error;
    /**
     * Parallel arrays indexed by list row. Each has one slot more than the server list, and that
     * last slot holds the Total row, which is filled in on the UI thread.
     */
    String[] array_tmname,array_tmmobile,array_dstcount,array_foscount;
    CShowProgress progress;
    /**
     * Outcome of the last request, written by the worker thread and read inside the runOnUiThread
     * callback.
     */
    String string_success,string_message;
    ListView lv_tm;
    /**
     * Running sums of DistributorCount and FosCount. get_tm_list zeroes them before each load so a
     * reload does not add onto the previous totals.
     */
    int totaldist=0,totalfos=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_my_team_rm, frameLayout);
        tv_head.setText("My Team");
        progress = new CShowProgress();
        tv_error = (TextView) findViewById(R.id.tv_error);
        lv_tm = (ListView) findViewById(R.id.lv_tm);
        // Stored user type F uses the ZM-wise endpoint and replaces the heading with the tmname
        // extra rendered as HTML. Any other type uses the RM-wise endpoint. Both endpoints receive
        // the same form fields.
        if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("F")){
            tv_head.setText(Html.fromHtml(getIntent().getStringExtra("tmname")));
            get_tm_list("https://api.example/AttendanceWebService.asmx/ZMWiseRMWiseTMList");
        }
        else{
            get_tm_list("https://api.example/AttendanceWebService.asmx/RMWiseTMList");
        }
        lv_tm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == array_tmmobile.length - 1) return; // the Total row
                Intent intent = new Intent(getApplicationContext(),Distributor_list.class);
                intent.putExtra("heading","Distributors");
                // Only the bare TMNo goes out as tmmno, while tmname carries the HTML-marked label
                // built in get_tm_list.
                intent.putExtra("tmmno",array_tmmobile[position]);
                intent.putExtra("tmname",array_tmname[position]);
                startActivity(intent);
            }
        });

    }
    public void get_tm_list(final String url){
        totaldist=0;totalfos=0;
        // The list stays hidden and the error text empty until the worker reports back, so an
        // earlier list is not shown while loading.
        lv_tm.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        progress.showProgress(My_team_rm.this);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Network work runs off the main thread, and the client is shut down in the
                // finally block whatever the outcome.
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost httpPost = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(My_team_rm.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(My_team_rm.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(My_team_rm.this, "circlename")));
                    // RMNo comes from the rmmno extra of the launching intent, not from stored
                    // preferences.
                    nameValuePairs.add(new BasicNameValuePair("RMNo", getIntent().getStringExtra("rmmno")));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    String json = "";
                    // BasicResponseHandler returns the body as a string and throws for a status of
                    // 300 or more; that exception lands in the outer catch and shows the
                    // connectivity message.
                    json = httpClient.execute(httpPost, new BasicResponseHandler());
                    try {
                        // Wrapping the body in brackets turns a single JSON object reply into a
                        // one-element array, so the loop below can read it.
                        JSONArray array = new JSONArray("[" + json + "]");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject)array.get(i);
                            string_success = object.getString("XCNF1");
                            string_message  = object.getString("XCNF2");
                            // dstlists is parsed only when XCNF1 equals 0X1, ignoring case.
                            // Otherwise XCNF2 becomes the message shown in tv_error.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String tmlist = object.getString("dstlists");
                                try {
                                    JSONArray arraytm = new JSONArray(tmlist);

                                    // one extra slot for the "Total" row
                                    array_tmname = new String[arraytm.length() + 1];
                                    array_tmmobile = new String[arraytm.length()+1];
                                    array_dstcount = new String[arraytm.length()+1];
                                    array_foscount = new String[arraytm.length()+1];
                                    for (int j = 0; j < arraytm.length(); j++) {
                                        JSONObject objecttm = (JSONObject) arraytm.get(j);

                                        // The label holds the name, a line break and the number
                                        // underlined, all as HTML markup.
                                        array_tmname[j] = objecttm.getString("TMName") + "<br>(<u>" + objecttm.getString("TMNo") + "</u>)";
                                        array_tmmobile[j] = objecttm.getString("TMNo");
                                        array_dstcount[j] = objecttm.getString("DistributorCount");
                                        array_foscount[j] = objecttm.getString("FosCount");
                                        // Example: two entries with DistributorCount 3 and 5 give
                                        // totaldist 8 and arrays of length 3, and the Total row at
                                        // index 2 shows <b>8</b>. A non-numeric count throws here
                                        // and is caught below.
                                        totaldist += Integer.parseInt(array_dstcount[j]);
                                        totalfos += Integer.parseInt(array_foscount[j]);
                                    }
                                } catch (Exception e) {
                                    // Clearing string_success makes the UI callback show the error
                                    // message instead of filling the Total row.
                                    string_success = "";
                                    string_message = "Unable to load the team list. Please try again.";
                                }

                            }
                        }
                    } catch (Exception e) {
                        string_success = "";
                        string_message = "Unable to load the team list. Please try again.";
                    }

                    My_team_rm.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if("0X1".equalsIgnoreCase(string_success)){
                                // Index length-1 is the extra slot reserved above, and all four
                                // arrays share that length.
                                array_tmname[array_tmname.length-1]="<b>Total</b>";
                                array_tmmobile[array_tmname.length-1]="0";
                                array_dstcount[array_tmname.length-1]="<b>"+totaldist+"</b>";
                                array_foscount[array_tmname.length-1]="<b>"+totalfos+"</b>";
                                lv_tm.setVisibility(View.VISIBLE);
                                Adapter_myteamrm adapter = new Adapter_myteamrm(My_team_rm.this,array_tmname,array_tmmobile,array_dstcount,array_foscount);
                                lv_tm.setAdapter(adapter);
                            }
                            else{
                                tv_error.setText(string_message);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure before parsing, such as a network error or a rejected status,
                    // ends here with the connectivity message.
                    My_team_rm.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("We can not detect any internet connectivity. Please check your internet connection and try again.");
                        }
                    });
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        });
        thread.start();
    }

}
