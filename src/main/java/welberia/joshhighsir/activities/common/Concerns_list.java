/*
 * Loads the current user's concerns from a web service and lists them, letting a tapped row open
 * its chat. onCreate sets up the views, shows the add button only for user type "B", wires row
 * taps, then picks an endpoint from the stored user type and calls get_concerns. get_concerns
 * posts the user's stored details on a worker thread and parses the reply into five parallel
 * arrays. It then switches to the UI thread to either bind an adapter or show an error. The arrays
 * and status fields are shared between that worker, the UI callback and the row click listener.
 */
package welberia.joshhighsir.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.fos.Queries_concern;
import welberia.joshhighsir.adapter.Adapter_concern_list;
import welberia.joshhighsir.utils.CShowProgress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Concerns_list extends BaseActivity {
    ListView lv_message;
    TextView tv_error;
    CShowProgress progress;
    String [] array_subject,array_id,array_message,array_date,array_status;
    FloatingActionButton fb_addquery;
    String string_success,string_message;
    LinearLayout rl_searchby;
    Boolean editable=true;
    String message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_messages_list, frameLayout);
        rl_searchby = (LinearLayout) findViewById(R.id.rl_searchby);
        // Setting both dimensions to zero collapses the search row so it takes no space while
        // staying in the layout.
        rl_searchby.getLayoutParams().height = 0;
        rl_searchby.getLayoutParams().width = 0;
        fb_addquery = (FloatingActionButton) findViewById(R.id.fb_addquery);

        //Check User Type For Add Concern
        if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("B")){
            fb_addquery.setVisibility(View.VISIBLE);
            fb_addquery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Queries_concern.class);
                    startActivity(intent);
                }
            });
        }
        tv_head.setText("Concerns");
        progress = new CShowProgress();
        lv_message=(ListView)findViewById(R.id.lv_messages);
        tv_error=(TextView)findViewById(R.id.tv_error);
    // Position i indexes array_subject and array_id, which are filled in the same order the
    // adapter receives its data, so a tapped row maps to its own concern.
    lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(getApplicationContext(), Concern_chat.class);
            intent.putExtra("discussion_type",array_subject[i]);
            intent.putExtra("cid",array_id[i]);
            startActivity(intent);
        }
    });
        // Types "C", "D" and "F" each get their own endpoint; every other value, including "B",
        // falls through to GetConcerns.
        if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("C")){
            get_concerns("https://service.example/JoshAttendanceWebService.asmx/GetConcernsByDistributor");
        }else if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("D")){
            get_concerns("https://service.example/JoshAttendanceWebService.asmx/GetConcernsByTM");
        }else if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("F")){
            get_concerns("https://service.example/JoshAttendanceWebService.asmx/GetConcernsByTL3");
        }
        else{
            get_concerns("https://service.example/JoshAttendanceWebService.asmx/GetConcerns");
        }

    }

    public  void get_concerns(final String str_url){
        // Clearing the old error and hiding the list first keeps a previous result from showing
        // while the progress indicator runs.
        tv_error.setText("");
        progress.showProgress(Concerns_list.this);
        lv_message.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                try {
                    HttpPost post = new HttpPost(str_url);

                    // MobileNo and SenderMobileNo both carry the same stored mobile number.
                    List nameValuePairs = new ArrayList(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("SenderMobileNo", get_spdata(getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // BasicResponseHandler returns the body as a string and throws on an HTTP
                    // error status, which lands in the outer catch and shows "Network Error".
                    final String response = client.execute(post, new BasicResponseHandler());
                    try {
                        // Wrapping the reply in brackets lets a single JSON object parse as a
                        // one-element array, so the loop then runs once.
                        JSONArray dsdata = new JSONArray("[" + response + "]");
                        for (int k = 0; k < dsdata.length(); k++) {
                            JSONObject dsobj = (JSONObject) dsdata.get(k);
                            // XCNF1 holds the status code, and XCNF2 holds the text shown when
                            // that code is not "0X1".
                            string_success = dsobj.getString("XCNF1");
                            string_message = dsobj.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // dstlists arrives as a string containing a JSON array, so it is
                                // parsed a second time.
                                String str_dsdata = dsobj.getString("dstlists");
                                try {
                                    JSONArray dstlists = new JSONArray(str_dsdata);
                                    // All five arrays get the same length and are filled by the
                                    // same index. For example, three entries fill indexes 0 to 2
                                    // in each array.
                                    array_date = new String[dstlists.length()];
                                    array_subject = new String[dstlists.length()];
                                    array_id = new String[dstlists.length()];
                                    array_status = new String[dstlists.length()];
                                    array_message = new String[dstlists.length()];
                                    for (int i = 0; i < dstlists.length(); i++) {
                                        JSONObject inobj = (JSONObject) dstlists.get(i);
                                        array_date[i] = inobj.getString("Concern_Date");
                                        array_subject[i] = inobj.getString("Subject");
                                        array_id[i] = inobj.getString("ConcernId");
                                        // No status is read from the reply, so every row gets an
                                        // empty status.
                                        array_status[i] = "";
                                        array_message[i] = inobj.getString("Message");

                                    }
                                } catch (Exception e) {
                                    string_success = null;
                                    string_message = "Unable to load concerns";
                                }
                            }
                        }
                    } catch (Exception e) {
                        string_success = null;
                        string_message = "Unable to load concerns";
                    }
                    // View changes must run on the main thread; this block reads the fields the
                    // worker has just written.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Putting the literal first keeps a null string_success from throwing
                            // and sends it to the error branch.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                lv_message.setVisibility(View.VISIBLE);
                                Adapter_concern_list adapter_concern_list = new Adapter_concern_list(Concerns_list.this, array_date, array_status, array_id, array_subject,array_message);
                                lv_message.setAdapter(adapter_concern_list);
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
                            tv_error.setText("Network Error");
                        }
                    });
                } finally {
                    // The connection manager is shut down on the success path and the failure path
                    // alike.
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
}
