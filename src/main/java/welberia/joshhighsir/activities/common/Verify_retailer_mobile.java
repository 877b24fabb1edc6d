/*
 * Lets the user enter a four-character OTP for a retailer's enrollment, or ask for it to be
 * resent. Submit forwards the number and number1 extras plus the entered OTP to Enroll_retailer
 * and closes this screen. Resend stays disabled behind a one-minute countdown. When pressed,
 * method_for_generate_otp posts the retailer numbers, with the stored circle, mobile and session
 * values, to a web service on a worker thread. A success reply restarts the countdown and shows a
 * success dialog; anything else shows an error dialog with the server's message.
 */
package welberia.joshhighsir.activities.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Verify_retailer_mobile extends BaseActivity {
    TextView tv_submit, tv_number, tv_resend;
    EditText et_otp;
    CShowProgress progress;
    /**
     * Set from the last parsed resend response and read afterwards on the UI thread; as instance
     * fields they keep their values between calls.
     */
    String string_success, string_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_verify_retailer_mobile, frameLayout);
        tv_head.setText("ENROLL RETAILERS");
        progress = new CShowProgress();
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_otp = (EditText) findViewById(R.id.et_otp);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_resend = (TextView) findViewById(R.id.tv_resend);
        // The message text comes from the msg extra of the launching intent.
        tv_number.setText(getIntent().getStringExtra("msg"));

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly four characters are required. Any other length, including empty, sets an
                // error on the field and stays on this screen.
                if (et_otp.length() == 4) {
                    // the service checks the OTP with the enrollment
                    Intent intent = new Intent(getApplicationContext(), Enroll_retailer.class);
                    intent.putExtra("number", getIntent().getStringExtra("number"));
                    intent.putExtra("number1", getIntent().getStringExtra("number1"));
                    intent.putExtra("otp", et_otp.getText().toString());
                    startActivity(intent);
                    finish();
                } else if (et_otp.length() != 4) {
                    et_otp.setError(Html.fromHtml("<font color='red'>Sorry!</font><br>OTP filled by you is incorrect ,kindly fill correct OTP."));
                }
            }
        });

        // First countdown: 60000 ms in 1000 ms ticks, with the label showing whole seconds left,
        // so 59400 ms remaining shows 59. Resend stays unclickable until onFinish makes it
        // clickable and switches to the red background.
        new CountDownTimer(1 * 60000, 1000) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                tv_resend.setClickable(false);
                tv_resend.setText("Resend in: " + (millisUntilFinished / 1000) + " sec");
            }

            public void onFinish() {
                tv_resend.setBackground(getResources().getDrawable(R.drawable.button_red));
                tv_resend.setText("    Resend OTP    ");
                tv_resend.setClickable(true);
            }
        }.start();

        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method_for_generate_otp();
            }
        });

        et_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the fourth character is typed, the soft keyboard is toggled, which hides it
                // if it is showing.
                if (s.length() == 4) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void add_spdata(Context context, String key, String value) {
        SecureSharedPreferences secureSharedPreferences = new SecureSharedPreferences(context);
        secureSharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Shows the progress view, then runs the HTTP request off the UI thread. Every outcome returns
     * to the UI thread to hide the progress, followed by a dialog, or by a toast with the
     * exception message if the request fails.
     */
    public void method_for_generate_otp() {
        progress.showProgress(this);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://service-host.example/JoshAttendanceWebService.asmx/CheckRetailerEnrollmentNumber");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
                    nameValuePairs.add(new BasicNameValuePair("RetailerVodafoneNo", getIntent().getStringExtra("number")));
                    nameValuePairs.add(new BasicNameValuePair("RetailerIdeaNo", getIntent().getStringExtra("number1")));
                    // Circle, mobile and session key are read with get_spdata, inherited from the
                    // base activity, under these keys.
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // BasicResponseHandler returns the body as a string and throws for status
                    // codes of 300 and above, which lands in the outer catch.
                    String response = httpClient.execute(httpPost, new BasicResponseHandler());
                    System.out.println("Response : " + response);
                    try {
                        // The body is wrapped in brackets so a single JSON object parses as a
                        // one-element array; if several objects are present, the last one's values
                        // win. Parse errors are ignored, which leaves both fields with their
                        // earlier values.
                        JSONArray jsonArray = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                        }
                    } catch (Exception ignored) {
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Success requires XCNF1 to equal 0X1, ignoring case; null or any
                            // other value shows the error dialog.
                            if ("0X1".equalsIgnoreCase(string_success)) {

                                // Restarts the one-minute lockout after a successful resend, this
                                // time also setting the gray background on each tick.
                                new CountDownTimer(1 * 60000, 1000) { // adjust the milli seconds here

                                    public void onTick(long millisUntilFinished) {
                                        tv_resend.setBackground(getResources().getDrawable(R.drawable.button_gray));
                                        tv_resend.setClickable(false);
                                        tv_resend.setText("   Resend in: " + (millisUntilFinished / 1000) + " sec   ");
                                    }

                                    public void onFinish() {
                                        tv_resend.setBackground(getResources().getDrawable(R.drawable.button_red));
                                        tv_resend.setText("    Resend OTP    ");
                                        tv_resend.setClickable(true);
                                    }
                                }.start();

                                new Connection_dialog().showAlertDialog(Verify_retailer_mobile.this, "Success!!", string_message, true);
                            } else {
                                new Connection_dialog().showAlertDialog(Verify_retailer_mobile.this, "Error !", string_message, false);
                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }


}
