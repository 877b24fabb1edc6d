/*
 * Lists the user's cookie history with a final total row. onCreate calls get_cookies once, and it
 * posts the stored mobile, session key and circle name to the history endpoint on a background
 * thread. Rows from the reply's dstlists fill three parallel arrays, and their Runs values are
 * summed into total_cookies. Back on the UI thread a bold Total row is added and the arrays go to
 * Adapter_cookies. A non-success status shows the server message in tv_error, and any exception
 * shows "Network Error".
 */
package welberia.joshhighsir.activities.fos;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.adapter.Adapter_cookies;
import welberia.joshhighsir.utils.CShowProgress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Cookies_history extends BaseActivity {
    /**
     * These are parallel arrays, so index j across all three describes one row; the last slot of
     * each is kept for the total row.
     */
    String[] array_date,array_type,array_runs;
    CShowProgress progress;
    String string_success,string_message;
    ListView lv_cookies;
    TextView tv_error;
    /**
     * A running sum that get_cookies never resets, so each call adds to whatever an earlier call
     * left.
     */
    int total_cookies=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_cookies_history, frameLayout);

        progress=new CShowProgress();
        tv_head.setText("My Cookies");

        lv_cookies= (ListView) findViewById(R.id.lv_cookies);
        tv_error= (TextView) findViewById(R.id.tv_error);

        get_cookies();
    }

    public void get_cookies(){

        progress.showProgress(Cookies_history.this);
        tv_error.setText("");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://attendance.example/AttendanceWebService.asmx/FosCookiesHistory");

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Cookies_history.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Cookies_history.this,"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(Cookies_history.this,"circlename")));

                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    String string_response = post_and_close(client, post);

                    try {
                        // The body is wrapped in brackets so a single JSON object parses as a
                        // one-element array.
                        JSONArray ja_login = new JSONArray("["+string_response+"]");
                        for (int i = 0; i < ja_login.length(); i++) {
                            JSONObject order = (JSONObject) ja_login.get(i);

                            string_success=order.getString("XCNF1");
                            string_message=order.getString("XCNF2");

                            if (string_success.equalsIgnoreCase("0X1")) {
                                String str_data=order.getString("dstlists");
                                try {
                                    JSONArray ja_dstData = new JSONArray(str_data);

                                    // One extra slot holds the total row
                                    array_date=new String[ja_dstData.length()+1];
                                    array_type=new String[ja_dstData.length()+1];
                                    array_runs=new String[ja_dstData.length()+1];

                                    for (int j = 0; j < ja_dstData.length(); j++) {
                                        JSONObject s = (JSONObject) ja_dstData.get(j);

                                        array_date[j]=s.getString("Attendance_Date");
                                        array_type[j]=s.getString("PointType");
                                        array_runs[j]=s.getString("Runs");

                                        // Runs must parse as an integer; rows with 5 and 3 give a
                                        // total of 8. A non-numeric value throws, is rethrown, and
                                        // ends as "Network Error".
                                        total_cookies=total_cookies+Integer.parseInt(array_runs[j]);
                                    }
                                } catch (Exception e) {
                                    // Both catches rethrow, so every parse failure reaches the
                                    // outer handler instead of being handled here.
                                    throw e;
                                }

                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // string_success was set from XCNF1 before this point; a reply without
                            // that key throws earlier and never gets here.
                            if(string_success.equalsIgnoreCase("0X1")){

                                // The total goes into the reserved last slot, with the label and
                                // sum wrapped in <b> tags and the type column left empty.
                                array_date[array_date.length-1]="<b>Total</b>";
                                array_type[array_date.length-1]="";
                                array_runs[array_date.length-1]="<b>"+total_cookies+"</b>";

                                Adapter_cookies adapter=new Adapter_cookies(Cookies_history.this,array_date,array_runs,array_type);
                                lv_cookies.setAdapter(adapter);
                            }
                            else
                            {
                                // Shows the server's XCNF2 message when the status is not "0X1".
                                tv_error.setText(string_message);
                            }

                        }
                    });
                }catch (Exception e)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("Network Error");
                        }
                    });
                }
            }
        }).start();}
}
