/*
 * Lets a user send a query or concern to a web service under a subject picked from a
 * server-supplied list. On creation the screen starts a background fetch of concern types. When
 * the server answers with the code 0X1, that fetch fills the spinner and reveals the submit
 * button. Submitting checks the form and starts a second background POST carrying the message, the
 * subject and stored session values. Both requests run on plain threads and pass their parsed
 * results to the UI thread through fields, which are written before runOnUiThread is queued and
 * read only inside the posted Runnable.
 */
package welberia.joshhighsir.activities.fos;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.CShowProgress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Queries_concern extends BaseActivity {

    /**
     * Request code matched in onActivityResult; a result arriving with any other request code is
     * ignored.
     */
    private static final int RECOGNITION = 2222;
    Spinner sp_subject;

    TextView tv_from, tv_to, tv_submit;
    Dialog dialog_leave;
    /**
     * Status code and message of the latest submit, set on the worker thread in
     * method_for_post_concern and read back in its UI-thread Runnable.
     */
    String message1, string_success1, str_datee, str_monthh, str_yearrr, str_dateet, str_monthht, str_yearrrt;
    /**
     * Concern types from the last successful fetch, used as the spinner's items; stays null until
     * a 0X1 reply with a parsable list arrives.
     */
    String[] array_concern_list = null;
    EditText et_reason, et_message, et_type;
    LinearLayout ll_type;

    Calendar c;
    /**
     * Status code and message from the concern-type fetch, written on its worker thread and read
     * in the UI callback posted after it.
     */
    String message, string_success;
    ProgressBar pb19;
    CShowProgress progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates this screen's layout into the inherited frameLayout container instead of
        // calling setContentView, so the surrounding views such as tv_head stay in place.
        getLayoutInflater().inflate(R.layout.activity_queries_concern, frameLayout);

        tv_head.setText("Queries and concerns");

        et_message = (EditText) findViewById(R.id.et_message);
        et_type = (EditText) findViewById(R.id.et_type);
        sp_subject = (Spinner) findViewById(R.id.sp_subject);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        pb19 = (ProgressBar) findViewById(R.id.progressBar19);

        progress = new CShowProgress();

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submits only when a message is present and, if the subject is Others, a custom
                // type has been typed; for example, subject Others with an empty type field fails
                // here even when a message is given.
                if (et_message.length() > 0 && (!sp_subject.getSelectedItem().toString().equalsIgnoreCase("Others") || et_type.length() > 0)) {

                    method_for_post_concern();

                } else {
                    // Each failing field gets its own error independently, so both markers can
                    // show at once.
                    if (et_message.length() == 0) {
                        et_message.setError("Enter Message");
                    }
                    if (sp_subject.getSelectedItem().toString().equalsIgnoreCase("Others") && et_type.length() == 0) {
                        et_type.setError("Fill Concern Type");
                    }

                }
            }
        });

        sp_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (sp_subject.getSelectedItem().toString().equalsIgnoreCase("Others")) {
                    // The custom type field is shown or collapsed by swapping its layout size
                    // rather than its visibility: wrap-content when Others is picked, zero by zero
                    // otherwise.
                    et_type.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    et_type.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Loading the subject list starts once both listeners are attached; the spinner has no
        // items until the reply is handled.
        method_for_get_concerntype();
    }

    /**
     * Posts the concern on a new thread while the progress overlay is shown, then reports the
     * outcome in a dialog on the UI thread.
     */
    public void method_for_post_concern() {


        progress.showProgress(Queries_concern.this);

        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://service.example/JoshAttendanceWebService.asmx/InsertConcerns");

                    // Capacity matches the nine form fields added below.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);

                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    // Sends the typed custom type as the subject when Others is selected,
                    // otherwise the selected spinner text itself.
                    nameValuePairs.add(new BasicNameValuePair("Subject", sp_subject.getSelectedItem().toString().equalsIgnoreCase("Others") ? et_type.getText().toString() : sp_subject.getSelectedItem().toString()));
                    nameValuePairs.add(new BasicNameValuePair("SenderMobileNo", get_spdata(getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("SenderType", get_spdata(getApplicationContext(), "utype")));
                    // ConcernId is sent as 0 on every submit, and ImagePath below is sent empty
                    // because this form attaches no image.
                    nameValuePairs.add(new BasicNameValuePair("ConcernId", "0"));
                    nameValuePairs.add(new BasicNameValuePair("Message", et_message.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("ImagePath", ""));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


                    // Execute HTTP Post Request

                    final String response = post_and_close(httpclient, httppost);
                    System.out.println("Response : " + response);

                    // Reset before parsing so values from an earlier submit cannot carry into this
                    // one's result.
                    string_success1 = null;
                    message1 = null;
                    try {

                        // The reply is a single JSON object; wrapping it in brackets parses it as
                        // a one-element array, e.g. {"XCNF1":"0X1","XCNF2":"Saved"} gives length
                        // 1, and the loop keeps the values of the last element.
                        JSONArray array = new JSONArray("[" + response + "]");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);

                            string_success1 = obj.getString("XCNF1");
                            message1 = obj.getString("XCNF2");
                        }
                    } catch (Exception ex) {
                        // Any parse failure, including a missing key, leaves the code null, so the
                        // UI step below shows the failure dialog with this fixed message.
                        string_success1 = null;
                        message1 = "Unexpected response from server. Please try again.";
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Only the code 0X1, compared without case, counts as success; the
                            // message box is then cleared and the server's message is shown as a
                            // success dialog.
                            if ("0X1".equalsIgnoreCase(string_success1)) {
                                et_message.setText("");
                                new Connection_dialog().showAlertDialog(Queries_concern.this, "Success!!!!", message1, true);
                            } else {
                                new Connection_dialog().showAlertDialog(Queries_concern.this, "Oops!!", message1, false);
                            }
                        }
                    });

                } catch (Exception e) {
                    // Any exception from building, sending or reading the request lands here and
                    // is reported as a connectivity problem, whatever its actual cause.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Queries_concern.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);

                        }
                    });


                }
            }
        }).start();


    }

    /**
     * Fetches the concern types on a new thread with the inline progress bar visible; only a 0X1
     * reply fills the spinner and shows the submit button.
     */
    public void method_for_get_concerntype() {

        pb19.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://service.example/JoshAttendanceWebService.asmx/ConcernTypes");

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));


                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


                    // Execute HTTP Post Request

                    final String response = post_and_close(httpclient, httppost);
                    System.out.println("Response : " + response);

                    try {

                        JSONArray array = new JSONArray("[" + response + "]");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);

                            string_success = obj.getString("XCNF1");
                            message = obj.getString("message");
                            // The inner list arrives as a JSON string under concerntypes that is
                            // parsed a second time; each entry's concerntype becomes one spinner
                            // item, in order.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                try {
                                    JSONArray array_inner = new JSONArray(obj.getString("concerntypes"));
                                    array_concern_list = new String[array_inner.length()];

                                    for (int j = 0; j < array_inner.length(); j++) {
                                        JSONObject obj1 = (JSONObject) array_inner.get(j);


                                        array_concern_list[j] = obj1.getString("concerntype");

                                    }


                                } catch (Exception ex) {
                                }
                            }

                        }
                    } catch (Exception ex) {

                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            pb19.setVisibility(View.INVISIBLE);
                            // The adapter is built from array_concern_list, which this thread
                            // filled before posting this Runnable.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                tv_submit.setVisibility(View.VISIBLE);
                                ArrayAdapter<String> adapter_leavetype = new ArrayAdapter<String>(Queries_concern.this, android.R.layout.simple_spinner_item, array_concern_list);
                                adapter_leavetype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp_subject.setAdapter(adapter_leavetype);
                            } else {
                                // Any other code shows the server's message field as a short
                                // toast.
                                Toast.makeText(Queries_concern.this, message, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pb19.setVisibility(View.INVISIBLE);
                            Toast.makeText(Queries_concern.this, "Network Error", Toast.LENGTH_SHORT).show();


                        }
                    });

                }
            }
        }).start();


    }

    /**
     * Handles a result returned under RECOGNITION by showing its heading and message; a Success!!
     * heading, matched without case, also cancels dialog_leave and resets the subject to the first
     * item.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case RECOGNITION:
                try {

                    Connection_dialog cd = new Connection_dialog();
                    if (data.getStringExtra("heading").equalsIgnoreCase("Success!!")) {
                        cd.showAlertDialog(this, data.getStringExtra("heading"), data.getStringExtra("message"), true);
                        dialog_leave.cancel();
                        sp_subject.setSelection(0);
                    } else {
                        cd.showAlertDialog(this, data.getStringExtra("heading"), data.getStringExtra("message"), false);
                    }
                } catch (Exception ex) {
                    // A null intent or a missing heading extra makes the calls above throw, and
                    // the failure is only printed.
                    ex.printStackTrace();
                }
                break;

        }

    }
}
