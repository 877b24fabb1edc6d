/*
 * Lists the visibility records the web service returns for the signed-in user, and opens one in
 * Visibility_details when it is tapped. get_data shows the progress indicator and posts the mobile
 * number, session key and circle name on a worker thread. It parses the reply into nine parallel
 * arrays, then returns to the UI thread to bind them to an Adapter_visibility or show an error.
 * The floating button opens Add_visibility for a result, and its return runs get_data again. The
 * item click handler reads the same arrays, so those arrays and the adapter must come from one
 * get_data run.
 */
package welberia.joshhighsir.activities.fos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.adapter.Adapter_visibility;
import welberia.joshhighsir.utils.CShowProgress;
import welberia.joshhighsir.utils.MovableFloatingActionButton;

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

public class Visibility extends BaseActivity {
    MovableFloatingActionButton fb_add;
    ListView lv_visibility;
    TextView tv_error;
    /**
     * Parallel arrays: index j in every array describes the same record. get_data rebuilds them
     * together, and both the adapter and the item click handler read them. array_time is always
     * filled with empty strings.
     */
    String[] array_name, array_mobile, array_shopname, array_posimage, array_lat, array_long, array_signageimage, array_date, array_time;
    CShowProgress progress;
    /**
     * Set on the worker thread from each parsed object's XCNF1 and XCNF2 fields and read
     * afterwards on the UI thread; when the reply holds several objects, the last one wins.
     */
    String string_success, string_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_visibility, frameLayout);
        tv_head.setText("Visibility");

        progress = new CShowProgress();
        fb_add = (MovableFloatingActionButton) findViewById(R.id.fb_add);
        tv_error = (TextView) findViewById(R.id.tv_error);
        lv_visibility = (ListView) findViewById(R.id.lv_visibility);

        fb_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Add_visibility.class);
                // Request code 11 is the value onActivityResult matches to reload the list.
                startActivityForResult(intent, 11);
            }
        });

        lv_visibility.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the parallel arrays directly, which holds because the adapter
                // was built from those same arrays.
                Intent intent = new Intent(getApplicationContext(), Visibility_details.class);
                intent.putExtra("name", array_name[i]);
                intent.putExtra("mobile", array_mobile[i]);
                intent.putExtra("shopname", array_shopname[i]);
                intent.putExtra("posimage", array_posimage[i]);
                intent.putExtra("lat", array_lat[i]);
                intent.putExtra("long", array_long[i]);
                intent.putExtra("signageimage", array_signageimage[i]);
                intent.putExtra("date", array_date[i]);
                intent.putExtra("time", array_time[i]);
                startActivity(intent);
            }
        });
        // Loads the list once on creation; later loads happen only after the add screen returns.
        get_data();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            // Reload the list whatever the result was
            try {
                get_data();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void get_data() {
        // The indicator shown here is hidden on every path the worker takes: success, server
        // message and exception.
        progress.showProgress(Visibility.this);
        // Clears any earlier error text before the new request.
        tv_error.setText("");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh client is made for each call and released in the finally block, whether
                // the request succeeds or fails.
                final HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost httppost = new HttpPost("https://api.example/JoshAttendanceWebService.asmx/GetVisibility");
                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    // Form fields are the values get_spdata gives for the keys "mobile",
                    // "session_id" and "circlename".
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Visibility.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Visibility.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Visibility.this, "circlename")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    final String response = httpClient.execute(httppost, new BasicResponseHandler());
                    try {
                        // Wrapping the body in brackets lets a single JSON object parse as a
                        // one-element array, so a body of {"XCNF1":"0X1",...} becomes [{...}] and
                        // the loop runs once.
                        JSONArray jsonArray = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            // Only the success code "0X1", compared case-insensitively, leads to
                            // parsing dstlists. Any other code leaves the arrays from the last
                            // load untouched, and the UI step shows string_message.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // dstlists is read as a string and then parsed again as its own
                                // JSON array.
                                String dstlists = jsonObject.getString("dstlists");
                                // If an entry fails to parse, the loop stops and the error is
                                // passed on, so the list is cleared instead of replaced.
                                try {
                                    JSONArray jsonArray1 = new JSONArray(dstlists);
                                    // All nine arrays share the entry count, so an empty dstlists
                                    // gives zero-length arrays and an empty list rather than an
                                    // error.
                                    array_name = new String[jsonArray1.length()];
                                    array_mobile = new String[jsonArray1.length()];
                                    array_shopname = new String[jsonArray1.length()];
                                    array_posimage = new String[jsonArray1.length()];
                                    array_lat = new String[jsonArray1.length()];
                                    array_long = new String[jsonArray1.length()];
                                    array_signageimage = new String[jsonArray1.length()];
                                    array_date = new String[jsonArray1.length()];
                                    array_time = new String[jsonArray1.length()];
                                    // getString throws when a key is absent, so each entry must
                                    // carry all eight keys read below or the whole load ends in
                                    // the error path.
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject jsonObject1 = (JSONObject) jsonArray1.get(j);
                                        array_name[j] = jsonObject1.getString("OwnerName");
                                        array_mobile[j] = jsonObject1.getString("CustomerMobileNo");
                                        array_shopname[j] = jsonObject1.getString("ShopName");
                                        array_posimage[j] = jsonObject1.getString("PosImagePath");
                                        array_lat[j] = jsonObject1.getString("Latitude");
                                        array_long[j] = jsonObject1.getString("Longtitude");
                                        array_signageimage[j] = jsonObject1.getString("SignImagePath");
                                        array_date[j] = jsonObject1.getString("AddedOn");
                                        array_time[j] = "";
                                    }
                                } catch (Exception e) {
                                    throw e;
                                }

                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                    // Views may only be touched on the main thread, so the result is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // A success builds a new adapter over the fresh arrays; any other code
                            // shows the server's message and keeps whatever list is already shown.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                Adapter_visibility adapter_visibility = new Adapter_visibility(Visibility.this, array_name, array_mobile, array_shopname, array_posimage, array_lat, array_long, array_signageimage, array_date, array_time);
                                lv_visibility.setAdapter(adapter_visibility);
                            } else {
                                tv_error.setText(string_message);
                            }
                        }
                    });

                } catch (Exception e) {
                    // Any failure, whether network, HTTP status, JSON parsing or a missing key,
                    // clears the list and shows the same "Network Error" text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            lv_visibility.setAdapter(null);
                            tv_error.setText("Network Error");
                        }
                    });
                } finally {
                    // Shutting down the connection manager frees this call's connections; it runs
                    // once the UI update has been posted, not once that update has run.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        });
        thread.start();
    }
}
