/*
 * Checks the number and asks the server for an OTP before opening the code-entry screen. If
 * preferences already hold a session id, it goes straight to the home page instead. Otherwise, a
 * tap with a 10-character number posts that number on a worker thread. The reply's status and
 * message go into the two shared string fields, and a UI-thread runnable reads them. It then
 * either opens Enter_otp or shows the server's message, and a failed request shows a connectivity
 * dialog.
 */
package welberia.joshhighsir.activities.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.constants.Apis;
import welberia.joshhighsir.constants.Open_home_page;
import welberia.joshhighsir.dialoges.Connection_dialog;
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

/**
 * The launcher. Takes the 10-digit mobile number, asks the server to send an OTP to it and opens
 * Enter_otp. Logout and session expiry clear the preferences before coming here, so a stored
 * session means the user is still logged in and goes straight to the home page.
 */
public class LoginActivity extends AppCompatActivity {
    EditText et_mobile;
    TextView tv_submit;
    CShowProgress progress;
    String string_success,string_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any non-empty stored session skips login; the return keeps the rest of onCreate from
        // running on an activity that is already finishing.
        if(!BaseActivity.get_spdata(getApplicationContext(),"session_id").equalsIgnoreCase("")){
            new Open_home_page().open_home_page(LoginActivity.this);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        progress=new CShowProgress();
        et_mobile=(EditText)findViewById(R.id.et_mobile);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the character count is checked: exactly 10 characters sends the request,
                // while 9 or 11 shows the field error and sends nothing.
                if(et_mobile.length()==10) {
                    send_otp();
                }else{
                    et_mobile.setError("Invalid mobile number");
                }
            }
        });
        // The SMS receiver fills the OTP on the next screen only with this permission.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.RECEIVE_SMS)!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECEIVE_SMS},1);
        }
    }

    public void send_otp(){
        // Shown before the thread starts; every outcome below hides it again on the UI thread.
        progress.showProgress(LoginActivity.this);
        // Read on the UI thread and made final so the worker runnable and the Enter_otp extras use
        // the same value.
        final String str_mobile=et_mobile.getText().toString();
        new Thread(new Runnable() {
            public void run() {
                try{
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Apis.Send_OTP);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", str_mobile));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // BasicResponseHandler returns the body as text and throws for any status of
                    // 300 or more, which lands in the outer catch.
                    String response = httpclient.execute(httppost, new BasicResponseHandler());
                    // Reset before parsing so that a value left from an earlier attempt can't be
                    // taken as this reply's status.
                    string_success = "";
                    string_message = "";
                    try{
                        // Wrapping the body in brackets turns a single JSON object into a
                        // one-element array; with several elements the last one's values win, and
                        // a parse failure leaves both strings empty.
                        JSONArray jsonArray = new JSONArray("["+response+"]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj_ = (JSONObject)jsonArray.get(i);
                            string_success = jsonObj_.getString("XCNF1");
                            string_message = jsonObj_.getString("XCNF2");
                        }
                    }catch (Exception e){
                    }
                    // Views, dialogs and startActivity must run on the main thread, so the result
                    // is handed back here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Compared case-insensitively, so "0x1" also counts; an empty or null
                            // status falls to the dialog with whatever message was read.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                Intent intent=new Intent(getApplicationContext(),Enter_otp.class);
                                intent.putExtra("number",str_mobile);
                                intent.putExtra("msg",string_message);
                                startActivity(intent);
                            }else{
                                new Connection_dialog().showAlertDialog(LoginActivity.this,"Oops!!",string_message,false);
                            }
                        }
                    });
                }catch (Exception e){
                    // Any exception from building or executing the request, including a non-2xx
                    // status, ends here and shows the connectivity dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(LoginActivity.this,"Error","We can not detect any internet connectivity. Please check your internet connection and try again.",false);
                        }
                    });
                }
            }
        }).start();
    }
}
