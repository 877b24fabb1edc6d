/*
 * Verifies the one-time password sent to the mobile number passed in the intent, then stores the
 * returned session and profile data and opens the home page. A repeating one-second task copies an
 * OTP found under the "otp" preference key into the input field. The submit button first settles a
 * push-messaging device token, then starts method_for_match_otp. That method posts the number, OTP
 * and token on a background thread and parses the reply into fields. On success the UI thread
 * writes those fields to SecureSharedPreferences.
 */
package welberia.joshhighsir.activities.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.constants.Open_home_page;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.CShowProgress;

import com.github.rtoshiro.secure.SecureSharedPreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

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

public class Enter_otp extends AppCompatActivity {
    /**
     * Written by the background thread in method_for_match_otp and read afterwards in the
     * runOnUiThread callback it posts.
     */
    String string_success,string_message,string_retailer_name,session_id,str_circlename,imagepath,str_utype,str_weekoff,str_TMNo,str_pstatus;
    CShowProgress progress;
    Handler hd;
    ProgressBar pb_otp;
    EditText et_otp;
    SharedPreferences sp_login;
    TextView tv_submit,tv_number;
    BaseActivity ba=new BaseActivity();
    /**
     * Sent as DeviceId when neither a cached registration id nor a live token is available.
     */
    String str_device_token="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_otp);
        sp_login = getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE);
        progress=new CShowProgress();
        pb_otp=(ProgressBar)findViewById(R.id.pb_otp);
        et_otp=(EditText)findViewById(R.id.et_otp);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        tv_number=(TextView)findViewById(R.id.tv_number);
        tv_number.setText("Welcome :-"+getIntent().getStringExtra("number"));
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; an OTP of any length is sent to the server.
                if(et_otp.getText().toString().length()>0) {
                    displayFirebaseRegId();
                }else{
                    et_otp.setError("Enter OTP");
                }

            }
        });

        et_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any input hides the progress bar, whether it was typed or filled in by the
                // polling task.
                if(s.length()>0){
                    pb_otp.setVisibility(View.INVISIBLE);
                }

                // Reaching four characters toggles the soft keyboard, using SHOW_FORCED, once
                // input is presumed complete.
                if(s.length()==4) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                }

            }
        });
        // Poll every second for an OTP stored by the SMS receiver and fill it in
        hd = new Handler();
        hd.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The field is filled only while empty, so a typed OTP is never overwritten;
                // clearing the stored value afterwards means each stored OTP is copied once.
                if (et_otp.length() == 0) {
                   if(!get_spdata(getApplicationContext(),"otp").equalsIgnoreCase("")){
                       et_otp.setText(get_spdata(getApplicationContext(),"otp"));
                       ba.add_spdata(getApplicationContext(),"otp","");
                       pb_otp.setVisibility(View.INVISIBLE);

                   }
                }
                // Reschedules itself, so polling continues every 1000 ms until onDestroy removes
                // the callbacks.
                hd.postDelayed(this, 1000);
            }
        }, 1000);
        Connection_dialog conn_dialogue = new Connection_dialog();
        // Shows the "msg" extra passed by the previous screen as a success dialog.
        conn_dialogue.showAlertDialog(Enter_otp.this, "Success", getIntent().getStringExtra("msg"), true);
    }

        public void method_for_match_otp(){

            progress.showProgress(Enter_otp.this);
        new Thread(new Runnable() {
            public void run() {
                try{
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://attendance-service.example/JoshAttendanceWebService.asmx/elasuntara");

                    // all values must be Strings
                    List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>(4);
                    // The same "number" extra is stored as "mobile" after a successful match,
                    // which other screens read as the user's mobile.
                    nameValuePairList.add(new BasicNameValuePair("xxx", getIntent().getStringExtra("number")));
                    nameValuePairList.add(new BasicNameValuePair("otp", et_otp.getText().toString()));
                    nameValuePairList.add(new BasicNameValuePair("DeviceId", str_device_token));
                    nameValuePairList.add(new BasicNameValuePair("DeviceType", "Android"));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairList));
                    String response = httpclient.execute(httppost, new BasicResponseHandler());

                    try{
                        // Brackets turn the single reply object into a one-element array for the
                        // loop.
                        JSONArray jsonArray = new JSONArray("["+response+"]");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObj_ = (JSONObject)jsonArray.get(i);
                            string_success = jsonObj_.getString("XCNF1");
                            string_message = jsonObj_.getString("XCNF2");

                            if (string_success.equalsIgnoreCase("0X1")) {
                                // q1 carries the session key that is later stored as "session_id".
                                session_id = jsonObj_.getString("q1");
                                String string_ddates = jsonObj_.getString("User_Detail");
                                try {
                                    JSONArray subdlists = new JSONArray(string_ddates);

                                    // Each element overwrites the same fields, so with several
                                    // entries only the last one's values are stored.
                                    for (int j = 0; j < subdlists.length(); j++) {
                                        JSONObject jsonObj_subd = (JSONObject)subdlists.get(j);

                                        string_retailer_name=jsonObj_subd.getString("RetailerName");
                                        str_circlename=jsonObj_subd.getString("circlename");
                                        str_utype=jsonObj_subd.getString("utype");
                                        imagepath=jsonObj_subd.getString("imagepath");
                                        // optString returns an empty string when OfficeWeeklyOff
                                        // is absent, while each getString here throws on a missing
                                        // key.
                                        str_weekoff=jsonObj_subd.optString("OfficeWeeklyOff");
                                        str_TMNo=jsonObj_subd.getString("TMNo");
                                        str_pstatus=jsonObj_subd.getString("isprofileupdate");

                                    }
                                } catch (Exception e) {
                                    // Parse errors are rethrown to the outer catch, so a malformed
                                    // reply shows the same "Network Error" toast as a failed
                                    // request.
                                    throw e;
                                }
                            }
                        }
                    }catch (Exception e){
                        throw e;
                    }


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();

                            // Stores the profile in SecureSharedPreferences only on success,
                            // before the home page opens.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                add_spdata(getApplicationContext(),"retailername0",string_retailer_name);
                                add_spdata(getApplicationContext(),"gotohome1","no");
                                add_spdata(getApplicationContext(),"session_id",session_id);
                                add_spdata(getApplicationContext(),"circlename",str_circlename);
                                add_spdata(getApplicationContext(),"imagepath",imagepath);
                                add_spdata(getApplicationContext(),"mobile",getIntent().getStringExtra("number"));
                                add_spdata(getApplicationContext(),"rn",et_otp.getText().toString());
                                add_spdata(getApplicationContext(),"utype",str_utype);
                                add_spdata(getApplicationContext(),"weekoff",str_weekoff);
                                add_spdata(getApplicationContext(),"fostmmobile",str_TMNo);
                                add_spdata(getApplicationContext(),"profile_status",str_pstatus);
                                // Copies the value written to "retailername0" a few lines above,
                                // so both keys end up equal.
                                add_spdata(getApplicationContext(),"retailername",get_spdata(getApplicationContext(),"retailername0"));
                                Open_home_page open_home_page =new Open_home_page();
                                open_home_page.open_home_page(Enter_otp.this);
                            }else{
                                // A rejected OTP shows the server's message as an error on the
                                // input field and keeps the user on this screen.
                                et_otp.setError(string_message);
                            }

                        }
                    });
                }
                catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Toast.makeText(Enter_otp.this, "Network Error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
    @Override
    protected void onDestroy() {
        // Removing every pending callback stops the one-second polling loop, which otherwise keeps
        // rescheduling itself.
        hd.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    public void add_spdata(Context context,String Key,String data){
        // Builds a new SecureSharedPreferences per call and writes with apply(), which saves
        // asynchronously.
        new SecureSharedPreferences(context).edit().putString(Key, data).apply();
    }
    public static String get_spdata(Context context,String Key){
        // Returns an empty string for a missing key, which is how the polling task detects that no
        // OTP is waiting.
        return new SecureSharedPreferences(context).getString(Key,"");
    }

    /**
     * Reads the cached registration id, but the live token fetched below replaces it before
     * the request when it is available.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);

        // An empty or missing cached id falls back to "0".
        if (!TextUtils.isEmpty(regId)) {
            str_device_token=regId;
        } else {
            str_device_token="0";
        }
        // Subscribes the device to the "news" topic on every submit, before the token is read.
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        String token = FirebaseInstanceId.getInstance().getToken();
        // A non-empty live token replaces the cached id; an empty or null one leaves the earlier
        // value.
        if (!TextUtils.isEmpty(token)) {
            str_device_token = token;
        }

        // Called last so that str_device_token is fixed before the request thread reads it.
        method_for_match_otp();
    }
}
