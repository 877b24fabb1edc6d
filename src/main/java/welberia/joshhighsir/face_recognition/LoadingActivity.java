/*
 * Runs a flow with no input of its own: a face check, then a location capture for attendance types
 * only, then one form POST, then it finishes with a result. Each step is started with
 * startActivityForResult under the FACE or LOCATION request code, so onActivityResult is where the
 * next step is chosen. Slow work, meaning loading the face library and the HTTP call, runs on
 * background threads and returns to the main thread through runOnUiThread before touching the
 * activity. Each handled outcome ends in return_result.
 */
package welberia.joshhighsir.face_recognition;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.VerIDAuthenticationIntent;
import com.dalvinex.ver_id.VerIDIntent;
import com.dalvinex.ver_id.VerIDRegistrationIntent;
import com.dalvinex.ver_id.session.VerIDAuthenticationSessionSettings;
import com.dalvinex.ver_id.session.VerIDRegistrationSessionSettings;
import com.dalvinex.ver_id.session.VerIDSessionResult;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Capture_location;
import welberia.joshhighsir.constants.Apis;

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
 * Checks the user's face with the face library, then posts the request named by extra "type":
 * "Leave" and "Cancel Leave" (with "StartDate", "EndDate", "Reason", "lid") go to InsertLeave,
 * "Check In" and "Check Out" go with the device location from Capture_location. The caller gets
 * back "heading" ("Success!!" or "Oops!!") and "message".
 */
public class LoadingActivity extends AppCompatActivity {
    /**
     * Request codes that tell onActivityResult which child screen is replying.
     */
    private static final int LOCATION=1,FACE=2;
    /**
     * string_success and string_message are written on the POST thread and read in the
     * runOnUiThread task queued after those writes.
     */
    String str_type,string_success,string_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // A missing type extra leaves str_type null, and face_check_passed then throws
        // NullPointerException on its first equalsIgnoreCase.
        str_type=getIntent().getStringExtra("type");
        face_check();
    }

    /**
     * Loads the face library, then registers the user's face (its user id is the mobile) if it is
     * not registered yet, else authenticates it; face_check_passed() runs once the session passed.
     */
    public void face_check(){
        new Thread(new Runnable() {
            public void run() {
                try{
                    // loadSync blocks until the library is loaded, which is why it runs off the
                    // main thread.
                    VerID.shared.loadSync(LoadingActivity.this,null,null);
                    final String mobile=BaseActivity.get_spdata(LoadingActivity.this,"mobile");
                    // Any stored face bearings for this mobile mean the user is already
                    // registered.
                    final boolean registered=!VerID.shared.getRegisteredUserBearings(mobile).isEmpty();
                    // The choice of session is made here but the activity is started back on the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(registered){
                                // The session asks for head turns to confirm a live face.
                                startActivityForResult(new VerIDAuthenticationIntent(LoadingActivity.this,new VerIDAuthenticationSessionSettings(mobile,VerID.LivenessDetection.REGULAR)),FACE);
                            }else{
                                startActivityForResult(new VerIDRegistrationIntent(LoadingActivity.this,new VerIDRegistrationSessionSettings(mobile)),FACE);
                            }
                        }
                    });
                }catch (final Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the cause's message when there is a cause, and the exception's
                            // own message otherwise.
                            return_result("Oops!!","Face check could not start: "+(e.getCause()!=null?e.getCause():e).getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    public void face_check_passed(){
        // Only attendance types need coordinates; any other type posts at once with empty lat and
        // lng, which the leave branch of post_request never sends.
        if(str_type.equalsIgnoreCase("Check In")||str_type.equalsIgnoreCase("Check Out")){
            startActivityForResult(new Intent(getApplicationContext(), Capture_location.class), LOCATION);
        }else{
            post_request("","");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==FACE){
            // A cancelled session or missing data gives null, which is reported as a cancelled
            // check.
            VerIDSessionResult result=resultCode==RESULT_OK&&data!=null?new VerIDIntent(data).getSessionResult():null;
            if(result==null){
                return_result("Oops!!","Face check cancelled.");
            }else if(result.isPositive()){
                face_check_passed();
            }else{
                // NOT_AUTHENTICATED gets its own message; every other failed outcome gets the
                // generic one.
                return_result("Oops!!",result.outcome==VerIDSessionResult.Outcome.NOT_AUTHENTICATED?"Face not recognised, please try again.":"Face not checked, please try again.");
            }
        }else if(requestCode==LOCATION){
            if(resultCode==RESULT_OK&&data!=null){
                // The coordinates arrive as string extras and are forwarded without parsing.
                post_request(data.getStringExtra("lat"),data.getStringExtra("lng"));
            }else{
                return_result("Oops!!","Location not captured, please try again.");
            }
        }
    }

    public void post_request(final String lat, final String lng){
        new Thread(new Runnable() {
            public void run() {
                try{
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost;
                    // 8 is only the starting capacity: 3 common fields plus 2 for attendance or 5
                    // for leave, so at most 8.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",BaseActivity.get_spdata(LoadingActivity.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",BaseActivity.get_spdata(LoadingActivity.this,"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",BaseActivity.get_spdata(LoadingActivity.this,"circlename")));
                    if(str_type.equalsIgnoreCase("Check In")||str_type.equalsIgnoreCase("Check Out")){
                        // Check In and Check Out differ only in the endpoint; both send the same
                        // fields.
                        httppost = new HttpPost(str_type.equalsIgnoreCase("Check In")?Apis.CheckInFosAttendance:Apis.CheckOutFosAttendance);
                        nameValuePairs.add(new BasicNameValuePair("Latitude",lat));
                        nameValuePairs.add(new BasicNameValuePair("Longitude",lng));
                    }else{
                        // "Leave" or "Cancel Leave"; a cancellation names the leave by its Id.
                        httppost = new HttpPost(Apis.InsertLeave);
                        nameValuePairs.add(new BasicNameValuePair("LeaveType",str_type));
                        nameValuePairs.add(new BasicNameValuePair("Id",getIntent().getStringExtra("lid")));
                        // Dates and reason are forwarded exactly as received, with no format check
                        // here.
                        nameValuePairs.add(new BasicNameValuePair("StartDate",getIntent().getStringExtra("StartDate")));
                        nameValuePairs.add(new BasicNameValuePair("EndDate",getIntent().getStringExtra("EndDate")));
                        nameValuePairs.add(new BasicNameValuePair("Reason",getIntent().getStringExtra("Reason")));
                    }
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // BasicResponseHandler returns the body as a string and throws for a status of
                    // 300 or above, which lands in the outer catch.
                    String response = httpclient.execute(httppost, new BasicResponseHandler());
                    try{
                        // Wrapping the body in brackets lets a single object parse as a
                        // one-element array; for example, {"XCNF1":"0X1","XCNF2":"Saved"} becomes
                        // element 0. A body that is already an array fails the cast and falls into
                        // the catch below.
                        JSONObject jsonObj_ = (JSONObject)new JSONArray("["+response+"]").get(0);
                        string_success = jsonObj_.getString("XCNF1");
                        string_message = jsonObj_.getString("XCNF2");
                    }catch (Exception e){
                        // A null success value makes the heading Oops!! for any reply that cannot
                        // be parsed.
                        string_success = null;
                        string_message = "Unexpected response from server: "+e.getMessage();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // "0X1" in any letter case selects Success!!; any other value,
                            // including null, gives Oops!!.
                            return_result("0X1".equalsIgnoreCase(string_success)?"Success!!":"Oops!!",string_message);
                        }
                    });
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Covers every failure outside the JSON parsing, including error
                            // statuses, not only lost connectivity.
                            return_result("Oops!!","We can not detect any internet connectivity. Please check your internet connection and try again.");
                        }
                    });
                }
            }
        }).start();
    }

    public void return_result(String heading, String message){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("heading",heading);
        returnIntent.putExtra("message",message);
        // RESULT_OK is set even for failures, so the caller must read the heading extra to tell
        // the outcomes apart.
        setResult(RESULT_OK, returnIntent);
        // finish() closes this screen so the caller's onActivityResult receives the extras.
        finish();
    }
}
