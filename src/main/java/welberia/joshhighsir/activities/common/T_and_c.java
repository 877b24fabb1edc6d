/*
 * Fetches the terms-of-use text from a web service and shows it as HTML inside the BaseActivity
 * frame. get_tc shows a progress indicator and starts a worker thread. That thread posts the
 * stored mobile number, session key and circle name, parses the reply, and stores the status and
 * text in fields. The display step then runs on the UI thread and reads those fields. While this
 * screen is in the foreground, the base activity's terms entry is red and cannot be clicked;
 * onPause turns it white and clickable again.
 */
package welberia.joshhighsir.activities.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.CShowProgress;

import com.github.rtoshiro.secure.SecureSharedPreferences;

import java.util.ArrayList;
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

public class T_and_c extends BaseActivity {

    TextView tv_tc;
    CShowProgress progress;
    /**
     * These fields are written on the worker thread and read by the UI-thread runnable, which is
     * posted only after the writes.
     */
    String string_success, string_message, str_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_t_and_c, frameLayout);

        tv_head.setText("Terms & Conditions");

        tv_tc = (TextView) findViewById(R.id.tv_tc);
        progress = new CShowProgress();

        get_tc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turning off clicks means a tap on the terms entry does nothing while this screen is
        // showing.
        ll_terms.setClickable(false);
        tv_terms.setTextColor(getResources().getColor(R.color.red));
        iv_terms.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.red), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ll_terms.setClickable(true);
        tv_terms.setTextColor(getResources().getColor(R.color.white));
        iv_terms.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    public void get_tc()
    {
        // Old text is cleared first so nothing out of date shows behind the progress indicator.
        tv_tc.setText("");
        progress.showProgress(T_and_c.this);

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://webservice.example/JoshAttendanceWebService.asmx/TearmsOfUse");

                    // Capacity 3 matches the three form fields. Each value comes from this class's
                    // get_spdata, so a missing key is sent as "".
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(T_and_c.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(T_and_c.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(T_and_c.this, "circlename")));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    final String response = httpclient.execute(httppost, responseHandler);
                    System.out.println("Response : " + response);
                    try {
                        // Wrapping the reply in brackets turns a single JSON object into an array
                        // with one element, so the loop runs once for a normal reply. If XCNF1 or
                        // XCNF2 is missing, getString throws and the exception is rethrown.
                        JSONArray jArray = new JSONArray("[" + response + "]");

                        String tearms ="";

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");

                            // "0X1" in XCNF1 marks success. Only then is dstlists read, which is
                            // itself a JSON array sent as a string.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                tearms = jsonObject.getString("dstlists");

                                try {

                                    JSONArray jArray1 = new JSONArray(tearms);
                                    // When there are several entries, each one overwrites
                                    // str_message, so the last Tearms value is the one shown. A
                                    // parse failure here is swallowed, which leaves str_message
                                    // null and the text empty.
                                    for (int j = 0; j < jArray1.length(); j++) {

                                        JSONObject jsonObject1 = (JSONObject) jArray1.get(j);
                                        str_message = jsonObject1.getString("Tearms");

                                    }
                                } catch (Exception e) {
                                }
                            }

                        }

                    } catch (Exception ex) {
                        throw ex;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();

                            // Success shows the terms. Any other status shows the server's XCNF2
                            // message in the same view.
                            if (string_success.equalsIgnoreCase("0X1")) {

                                tv_tc.setText(str_message != null ? Html.fromHtml(str_message) : "");
                            }
                            else {
                                tv_tc.setText(Html.fromHtml(string_message));
                            }
                        }
                    });

                } catch (final Exception ex) {
                    // Every exception from the request or the outer parse ends up here, so a
                    // malformed reply shows the same no-connection dialog as a network failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(T_and_c.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });


                }
            }
        });
        t.start();
    }

    /**
     * Reads a value from SecureSharedPreferences and returns "" for a missing key. As this class's
     * own static method, it is the one the worker thread's calls resolve to.
     */
    public static String get_spdata(Context ctx, String key) {
        SecureSharedPreferences pref = new SecureSharedPreferences(ctx);
        return pref.getString(key, "");
    }
}
