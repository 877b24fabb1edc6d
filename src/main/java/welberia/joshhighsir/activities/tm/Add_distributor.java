/*
 * Collects a distributor name and a 10-character mobile number, then posts them with the stored
 * session fields to a web service on a worker thread and reports the outcome in a dialog. On
 * success, the OK button of the custom dialog starts Add_distributor_timing for a result under
 * TIME_REQUEST. When that screen returns, the name, mobile, open and close times and address are
 * copied into the summary text views, and the inputs are cleared for another entry. The worker
 * passes response fields to the UI thread through string_success1 and string_message1.
 */
package welberia.joshhighsir.activities.tm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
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

public class Add_distributor extends BaseActivity {
    TextView tv_namedis, tv_mobile, tv_opentime, tv_closetime, tv_address, tv_submit, tv_workinghour, tv_near,tv_hd;
    /**
     * Request code that ties the timing screen's result back to onActivityResult.
     */
    private static final int TIME_REQUEST = 1999;
    CShowProgress progress;
    EditText et_mobile,et_name;
    ImageView iv_edit;
    String imageis="0";
    /**
     * Written by the worker thread from XCNF1 and XCNF2 and read in the runOnUiThread callback.
     */
    String string_success1,string_message1;
    LinearLayout ll_addfos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_add_fos, frameLayout);
        tv_head.setText("Add Distributor");
        progress = new CShowProgress();
        tv_namedis = (TextView)findViewById(R.id.tv_name);
        tv_mobile = (TextView)findViewById(R.id.tv_mobile);
        tv_opentime = (TextView)findViewById(R.id.tv_opentime);
        tv_closetime = (TextView)findViewById(R.id.tv_closetime);
        tv_workinghour = (TextView)findViewById(R.id.tv_workinghour);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_submit = (TextView)findViewById(R.id.tv_submit);
        et_name = (EditText)findViewById(R.id.et_name);
        et_mobile = (EditText)findViewById(R.id.et_mobile);
        iv_edit = (ImageView)findViewById(R.id.iv_edit);
        tv_near = (TextView)findViewById(R.id.tv_near);
        tv_near.setText("");
        ll_addfos = (LinearLayout)findViewById(R.id.ll_addfos);
        tv_hd = (TextView) findViewById(R.id.tv_hd);
        tv_hd.setText("Fill Distributor Details");

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when a name is entered and the mobile field holds exactly 10
                // characters. Otherwise the two checks run separately, so an empty name and a
                // short number flag both fields at once.
                if((et_name.length()>0)&&(et_mobile.length()==10)){
                    add_dst("https://api.example/AttendanceWebService.asmx/InsertDistributorByTM");
                }
                else{
                    if(et_mobile.length()!=10){
                        et_mobile.setError("Invalid mobile number");
                    }
                    if(et_name.length()==0){
                        et_name.setError("Add Distributor name");
                    }
                }

            }
        });

    }
    public void add_dst(final String url){
        // The progress indicator stays up until one of the two runOnUiThread callbacks hides it.
        progress.showProgress(Add_distributor.this);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(url);
                    // Form fields are the user's own mobile, session key and circle from stored
                    // preferences, plus the new distributor's mobile under DistributorMobileNo and
                    // its name under RetailerName.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_distributor.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_distributor.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Add_distributor.this, "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("DistributorMobileNo", et_mobile.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("RetailerName", et_name.getText().toString()));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    String json = "";
                    json = httpClient.execute(httpPost, new BasicResponseHandler());
                    System.out.println("Response : "+json);
                    try {
                        // Brackets wrap the single JSON object reply into a one-element array, and
                        // the loop keeps the last object's XCNF1 and XCNF2.
                        JSONArray array = new JSONArray("[" + json + "]");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject)array.get(i);
                            string_success1 = object.getString("XCNF1");
                            string_message1  = object.getString("XCNF2");
                        }
                    }catch (Exception e){ throw e; }
                    Add_distributor.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Comparing from the literal means an unset string_success1 counts as
                            // failure and shows the error dialog.
                            if ("0X1".equalsIgnoreCase(string_success1)) {
                                imageis = "0";
                                // Success uses this class's own dialog, whose OK leads on to the
                                // timing screen, while failure goes through Connection_dialog
                                // instead.
                                showAlertDialog(Add_distributor.this, "Success!!",
                                        string_message1, true);

                            } else {
                                new Connection_dialog().showAlertDialog(Add_distributor.this, "Oops!!",
                                        string_message1, false);
                            }

                        }
                    });
                } catch (Exception e) {
                    // Reached for request errors, for statuses of 300 or more thrown by
                    // BasicResponseHandler, and for the rethrown parse errors.
                    Add_distributor.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Add_distributor.this, "Error",
                                    "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Builds a title-less dialog from dialog_alert. Status only picks the success or error icon;
     * the OK handler is the same for both and opens the timing screen.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert);
            // A transparent window background leaves only the dialog_alert layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView iv_dialog_header = (ImageView) dialog.findViewById(R.id.iv_alert);
            TextView tv_dialog_title = (TextView) dialog.findViewById(R.id.tv_heading);
            TextView tv_dialog_message = (TextView) dialog.findViewById(R.id.tv_message);
            tv_dialog_title.setText(title);
            tv_dialog_message.setText(message);
            TextView tv_dialog_btn = (TextView) dialog.findViewById(R.id.tv_ok);
            if (status)
                iv_dialog_header.setImageResource(R.drawable.icon_successful);
            else
                iv_dialog_header.setImageResource(R.drawable.icon_error);
            // on OK, continue to the timing screen for the new distributor
            tv_dialog_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),Add_distributor_timing.class);
                    intent.putExtra("name",et_name.getText().toString());
                    intent.putExtra("mobile",et_mobile.getText().toString());
                    // Started for a result so onActivityResult can fill the summary, and the
                    // dialog is cancelled after the launch.
                    startActivityForResult(intent, TIME_REQUEST);
                    dialog.cancel();

                }
            });
            // Not cancelable, so back or an outside touch cannot dismiss it and OK is the only way
            // out.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TIME_REQUEST && resultCode == RESULT_OK) {
            // the new distributor with its office; the form is free for the next one
            String[] arr = data.getStringExtra("time").split("/");
            // Name and mobile are copied into the summary before the inputs are cleared below;
            // reversing that order would show blanks.
            tv_namedis.setText(et_name.getText().toString());
            tv_mobile.setText(et_mobile.getText().toString());
            tv_opentime.setText(arr[0]);
            tv_closetime.setText(arr[1]);
            tv_address.setText(arr[2]);
            et_name.setText("");
            et_mobile.setText("");
        }
    }


}
