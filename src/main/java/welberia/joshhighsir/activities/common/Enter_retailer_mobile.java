/*
 * Screen for enrolling a retailer by mobile number: on opening it asks the server whether
 * enrollment is still active, and the button sends the typed 10-character number to be checked.
 * Both requests run on a worker thread, store the parsed XCNF1/XCNF2 result in fields, then post a
 * block to the UI thread that hides the shared progress indicator and acts on that result. A
 * successful number check passes the returned number and message to Verify_retailer_mobile and
 * closes this screen. Failures show a dialog or toast, and a session-related status failure clears
 * the secure preferences and restarts at login.
 */
package welberia.joshhighsir.activities.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class Enter_retailer_mobile extends BaseActivity {
    CShowProgress progress;
    TextView tv_generate_otp;
    EditText et_mobile_number,et_mobile_number1;
    /**
     * Result fields: the first pair is set by the number check and the pair ending in 1 by the
     * status check. Each is written on the worker thread and read in the block that thread then
     * posts to the UI thread.
     */
    String string_success,string_message,string_success1,string_message1;
    /**
     * Number returned by the server on a successful check and passed on as the number extra; it
     * stays null if XCNF1 is not 0X1.
     */
    String str_mno2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates this screen's layout into the base activity's container, so the inherited
        // tv_head can be retitled in place.
        getLayoutInflater().inflate(R.layout.activity_enter_retailer_mobile, frameLayout);
        tv_head.setText("ENROLL RETAILERS");
        progress=new CShowProgress();

        tv_generate_otp=(TextView)findViewById(R.id.tv_generate_otp);
        et_mobile_number=(EditText)findViewById(R.id.et_mobile_number);
        et_mobile_number1=(EditText)findViewById(R.id.et_mobile_number1);
        tv_generate_otp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the character count is checked here. Exactly 10 characters starts the request;
            // anything else shows an inline error and sends nothing.
            if(et_mobile_number1.length()==10)
            {
                method_for_generate_otp();
            }
            else
            if((et_mobile_number1.length()!=10)) {
                et_mobile_number1.setError(Html.fromHtml("<font color='red'>Sorry!</font><br>Number filled by you is incorrect ,kindly fill correct number."));
            }
        }
    });
        et_mobile_number1.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {            }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Toggles the soft keyboard each time the text reaches exactly 10 characters. While
            // the user is typing the keyboard is open, so this closes it after the tenth
            // character.
            if (s.length() == 10) {
                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {            }
    });
        et_mobile_number.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {            }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 10) {
                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {            }
    });

        // Runs the status check as soon as the screen is built. It shows the progress indicator
        // and may close this screen or restart at login before the user enters anything.
        check_enrollment_activestatus();
    }

    /**
     * Posts the typed number with the circle name, user mobile and session key read through
     * get_spdata, then routes to verification or shows the server's message. The progress
     * indicator is shown before the thread starts and is hidden on the UI thread in both the
     * success and the failure path.
     */
    public void method_for_generate_otp() {

        progress.showProgress(this);
        new Thread(new Runnable() {
            public void run() {
                try {

                    HttpClient httpclient = new DefaultHttpClient(); // Create HTTP Client
                    HttpPost httppost = new HttpPost("https://service.example/JoshAttendanceWebService.asmx/CheckRetailerEnrollmentNumber"); // Make POST request to the given URL
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("RetailerIdeaNo", et_mobile_number1.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(getApplicationContext(),"circlename")));
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(getApplicationContext(),"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(getApplicationContext(),"session_id")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a string and throws for HTTP status
                    // 300 or above. That lands in the outer catch, which shows the exception
                    // message as a toast.
                    final String response = httpclient.execute(httppost, responseHandler);
                    try {
                        // The server returns a single object; wrap it so it can be read as an array
                        final JSONArray jsonArray = new JSONArray("[" + response + "]");
                        // The wrapped array holds one element, so the loop runs once. A response
                        // that is already a JSON array would become a nested element whose cast
                        // fails and is caught below.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            // getString throws when a key is missing, so such a response skips to
                            // the empty catch. The fields then keep their earlier values, which
                            // are null on the first call.
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            if(string_success.equalsIgnoreCase("0X1")) {
                                str_mno2=jsonObject.getString("RetailerVodafoneNo");
                            }
                        }
                    } catch (Exception e) {                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            // Comparing from the literal tolerates a null string_success, so a
                            // response that never parsed falls through to the dialog branch.
                            if("0X1".equalsIgnoreCase(string_success)){
                                Intent in=new Intent(getApplicationContext(),Verify_retailer_mobile.class);
                                in.putExtra("number",str_mno2);
                                in.putExtra("number1",et_mobile_number1.getText().toString());
                                in.putExtra("msg",string_message);
                                startActivity(in);
                                // Finishing removes this screen from the back stack, so going back
                                // from verification does not return here.
                                finish();
                            }
                            else {
                                // Shows the server's XCNF2 text, which is null if parsing failed
                                // on the first call.
                                new Connection_dialog().showAlertDialog(Enter_retailer_mobile.this, "Oops !", string_message, false);
                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            progress.hideProgress();
                            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();

                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Asks the server whether enrollment is open, sending only the user's mobile and session key.
     * Success leaves the screen as it is. Any other result either resets to login or shows a
     * blocking dialog that closes this screen.
     */
    public void check_enrollment_activestatus()
    {
        progress.showProgress(this);
        new Thread(new Runnable() {
            public void run() {
                try {

                    HttpClient httpclient = new DefaultHttpClient(); // Create HTTP Client
                    HttpPost httppost = new HttpPost("https://service.example/JoshAttendanceWebService.asmx/CheckSchemeLastdate"); // Make POST request to the given URL
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(getApplicationContext(),"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(getApplicationContext(),"session_id")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    final String response = httpclient.execute(httppost, responseHandler);
                    System.out.println("Response : " + response);
                    try {
                        final JSONArray jsonArray = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success1 = jsonObject.getString("XCNF1");
                            string_message1 = jsonObject.getString("XCNF2");
                            }
                    } catch (Exception e) {                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            // Success needs no action; the screen stays usable.
                            if("0X1".equalsIgnoreCase(string_success1)){
                             }
                            else {
                                // An expired session sends the user back to login with cleared preferences
                                if(string_message1 != null && string_message1.contains("ession"))
                                {
                                    // Clears every entry in the secure preferences store before
                                    // returning to login.
                                    SecureSharedPreferences pref=new SecureSharedPreferences(getApplicationContext());
                                    pref.edit().clear().commit();
                                    Intent in = new Intent(getApplicationContext(), LoginActivity.class);
                                    // CLEAR_TASK together with NEW_TASK starts login as the only
                                    // activity in a fresh task, so going back cannot return to
                                    // this screen.
                                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(in);
                                }
                                else {
                                    // Uses this class's own dialog, whose OK button finishes the
                                    // activity, so any other non-success status ends the
                                    // enrollment screen.
                                    showAlertDialog(Enter_retailer_mobile.this, "Error !", string_message1, false);
                                }                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            progress.hideProgress();
                            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds an untitled dialog from dialog_alert with a transparent window background; status
     * picks the success or the error icon. The back key cannot dismiss it, and its OK button
     * finishes the whole activity rather than only closing the dialog. Any exception while
     * building it, including unboxing a null status, is ignored and no dialog appears.
     */
    public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
        try {

            final android.app.Dialog dialog_success = new android.app.Dialog(context);
            dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_success.setContentView(R.layout.dialog_alert);
            dialog_success.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            ImageView dialog_image=(ImageView)dialog_success.findViewById(R.id.iv_alert);

            TextView dialog_head=(TextView)dialog_success.findViewById(R.id.tv_heading);
            TextView dialog_message=(TextView)dialog_success.findViewById(R.id.tv_message);

            dialog_head.setText(title);
            dialog_message.setText(message);

            TextView dialog_done=(TextView)dialog_success.findViewById(R.id.tv_ok);

            if (status)
                dialog_image.setImageResource(R.drawable.icon_successful);
            else
                dialog_image.setImageResource(R.drawable.icon_error);

            dialog_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            dialog_success.show();
            dialog_success.setCancelable(false);
        } catch (Exception e) {
        }
    }
}
