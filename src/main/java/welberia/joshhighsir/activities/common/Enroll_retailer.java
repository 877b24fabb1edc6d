/*
 * Collects an activation target, a place name and captured coordinates, and accepts the form only
 * when all three are present. It then posts them as a form to the retailer enrollment API on a
 * worker thread, together with the user's stored mobile number, session key and circle, plus the
 * retailer's numbers and OTP from the intent. The success field of the JSON reply picks between a
 * success dialog and an error dialog. Both dialogs appear on the UI thread after the progress
 * indicator is hidden.
 */
package welberia.joshhighsir.activities.common;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.constants.Apis;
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
 * Last step of a retailer enrollment, after the retailer's OTP was matched: the activation
 * target, the place's name and its location (Capture_location) are sent with the retailer's two
 * numbers (extras "number" and "number1"); then the enrollment history opens.
 */
public class Enroll_retailer extends BaseActivity {
    /**
     * Request code that ties the Capture_location result back to onActivityResult.
     */
    private static final int LOCATION=1;
    EditText et_target,et_location;
    TextView tv_number,tv_location,tv_submit;
    CShowProgress progress;
    /**
     * The coordinates stay empty until a location comes back. The two result strings are written
     * on the worker thread and read in the UI runnable it posts afterwards.
     */
    String string_success,string_message,str_lat="",str_lng="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the frame and heading inherited from BaseActivity.
        getLayoutInflater().inflate(R.layout.activity_enroll_retailer, frameLayout);
        tv_head.setText("ENROLL RETAILERS");
        progress=new CShowProgress();
        et_target=(EditText)findViewById(R.id.et_target);
        et_location=(EditText)findViewById(R.id.et_location);
        tv_number=(TextView)findViewById(R.id.tv_number);
        tv_location=(TextView)findViewById(R.id.tv_location);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        // A missing extra is concatenated as the text "null".
        tv_number.setText("Vodafone No.: "+getIntent().getStringExtra("number")+"\nIdea No.: "+getIntent().getStringExtra("number1"));
        tv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(),Capture_location.class),LOCATION);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three inputs are required; each missing one gets its own error, so several
                // errors can show at once.
                if(et_target.length()>0&&et_location.length()>0&&str_lat.length()>0){
                    enroll();
                }else{
                    if(et_target.length()==0) et_target.setError("Fill activation target");
                    if(et_location.length()==0) et_location.setError("Fill location");
                    if(str_lat.length()==0) tv_location.setError("Capture location");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves any earlier coordinates in place.
        if(requestCode==LOCATION&&resultCode==RESULT_OK&&data!=null){
            str_lat=data.getStringExtra("lat");
            str_lng=data.getStringExtra("lng");
            tv_location.setError(null);
            tv_location.setText(str_lat+", "+str_lng);
        }
    }

    /**
     * Shows the progress indicator and builds the form on the UI thread, then sends it from a new
     * thread, since Android forbids network calls on the main thread.
     */
    public void enroll(){
        progress.showProgress(Enroll_retailer.this);
        // Capacity 10 matches the ten fields added below.
        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
        nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Enroll_retailer.this,"mobile")));
        nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Enroll_retailer.this,"session_id")));
        nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(Enroll_retailer.this,"circlename")));
        nameValuePairs.add(new BasicNameValuePair("RetailerVodafoneNo",getIntent().getStringExtra("number")));
        nameValuePairs.add(new BasicNameValuePair("RetailerIdeaNo",getIntent().getStringExtra("number1")));
        nameValuePairs.add(new BasicNameValuePair("OTP",getIntent().getStringExtra("otp")));
        nameValuePairs.add(new BasicNameValuePair("ActivationTarget",et_target.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("Location",et_location.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("Latitude",str_lat));
        nameValuePairs.add(new BasicNameValuePair("Longitude",str_lng));
        new Thread(new Runnable() {
            public void run() {
                try{
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Apis.RetailerEnrollment);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // BasicResponseHandler returns the body as text and throws for an error
                    // status, which lands in the outer catch.
                    String response = httpclient.execute(httppost, new BasicResponseHandler());
                    try{
                        // Wrapping the body in brackets parses it as a one-element array. A reply
                        // that is not a single JSON object with both keys falls into the catch
                        // below.
                        JSONObject jsonObj_ = (JSONObject)new JSONArray("["+response+"]").get(0);
                        string_success = jsonObj_.getString("XCNF1");
                        string_message = jsonObj_.getString("XCNF2");
                    }catch (Exception e){
                        e.printStackTrace();
                        // A null success value sends the UI to the error dialog with the generic
                        // message.
                        string_success = null;
                        string_message = "Unexpected response from server. Please try again.";
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // equalsIgnoreCase on the literal is null-safe, so a failed parse
                            // simply takes the else branch.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                show_success(string_message);
                            }else{
                                new Connection_dialog().showAlertDialog(Enroll_retailer.this,"Oops!!",string_message,false);
                            }
                        }
                    });
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Enroll_retailer.this,"Error","We can not detect any internet connectivity. Please check your internet connection and try again.",false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Success dialog whose OK opens the enrollment history (which finished itself on the way here).
     */
    public void show_success(String message){
        // A custom layout with a transparent window background; it cannot be cancelled, so only OK
        // closes it.
        final Dialog alert = new Dialog(Enroll_retailer.this);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(R.layout.dialog_alert);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((ImageView)alert.findViewById(R.id.iv_alert)).setImageResource(R.drawable.icon_successful);
        ((TextView)alert.findViewById(R.id.tv_heading)).setText("Success!!");
        ((TextView)alert.findViewById(R.id.tv_message)).setText(message);
        alert.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
                startActivity(new Intent(getApplicationContext(),Enrollment_history.class));
                // Finishing this screen keeps Back from returning to the submitted form.
                finish();
            }
        });
        alert.setCancelable(false);
        alert.show();
    }
}
