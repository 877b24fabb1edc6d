/*
 * Loads the bank list and then the stored profile into a form, checks the form and posts it back.
 * get_banks shows the progress indicator and, once its spinner adapter is set, starts get_profile,
 * which hides it. This is why get_profile must not run before the adapter exists. submit validates
 * every field, then hands update_profile a flag that picks the plain or bank endpoint and decides
 * whether bank fields are sent. The status and message fields are written by worker threads and
 * read by the UI runnables they post.
 */
package welberia.joshhighsir.activities.common;

import android.app.DatePickerDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.constants.Apis;
import welberia.joshhighsir.constants.Open_home_page;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.CShowProgress;

import java.util.ArrayList;
import java.util.Calendar;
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
 * Shows and saves the user's profile. Open_home_page sends every user here until
 * "profile_status" is "Y", which a successful save writes. The bank details are optional, but
 * once one of them is filled all three are needed and the bank variant of the update is sent.
 */
public class Profile extends BaseActivity {
    EditText et_name,et_email,et_address,et_accountno,et_ifsc;
    TextView tv_dob,tv_submit;
    Spinner sp_bank;
    CShowProgress progress;
    String string_success,string_message;
    /**
     * Parallel to array_profile: slot k holds the value for array_keys[k], and get_profile reads
     * slots 0 to 6 in exactly this order, so reordering keys means changing those reads too.
     */
    String[] array_keys={"RetailerName","EmailId","DOB","Address","BankName","AccountNo","IFSCCode"};
    String[] array_profile=new String[7];
    /**
     * Position 0 is the "Select Bank" placeholder and server banks follow from 1, so a position
     * above 0 always means a real bank.
     */
    ArrayList<String> list_bank=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the frame's frameLayout, which is provided by BaseActivity.
        getLayoutInflater().inflate(R.layout.activity_profile, frameLayout);
        tv_head.setText("PROFILE");
        progress=new CShowProgress();
        et_name=(EditText)findViewById(R.id.et_name);
        et_email=(EditText)findViewById(R.id.et_email);
        et_address=(EditText)findViewById(R.id.et_address);
        et_accountno=(EditText)findViewById(R.id.et_accountno);
        et_ifsc=(EditText)findViewById(R.id.et_ifsc);
        tv_dob=(TextView)findViewById(R.id.tv_dob);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        sp_bank=(Spinner)findViewById(R.id.sp_bank);
        // Added before get_banks appends the server's banks, so the placeholder stays at position
        // 0.
        list_bank.add("Select Bank");

        tv_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                DatePickerDialog dialog=new DatePickerDialog(Profile.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The picker's month is zero-based, hence the +1: day 7 with month index 2
                        // is written as "07/03/" followed by the four-digit year.
                        tv_dob.setText(String.format("%02d/%02d/%d",day,month+1,year));
                        // Clears the error that submit sets when no date was chosen.
                        tv_dob.setError(null);
                    }
                }, c.get(Calendar.YEAR)-18, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                dialog.show();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        get_banks();
    }

    public void submit(){
        // No check returns early, so every empty field shows its own error in one pass.
        boolean ok=true;
        if(et_name.length()==0){ et_name.setError("Fill name"); ok=false; }
        if(et_email.length()==0){ et_email.setError("Fill email"); ok=false; }
        if(tv_dob.length()==0){ tv_dob.setError("Select date of birth"); ok=false; }
        if(et_address.length()==0){ et_address.setError("Fill address"); ok=false; }
        // Any one of the three bank inputs switches on bank mode; for example, typing only an IFSC
        // code flags both the unselected bank and the empty account number.
        boolean bank=sp_bank.getSelectedItemPosition()>0||et_accountno.length()>0||et_ifsc.length()>0;
        if(bank){
            if(sp_bank.getSelectedItemPosition()<=0){
                // A Spinner has no setError, so the error goes on the row view that the adapter
                // made for the selection; this is null until that view exists.
                TextView tv_bank=(TextView)sp_bank.getSelectedView();
                if(tv_bank!=null) tv_bank.setError("Select bank");
                ok=false;
            }
            if(et_accountno.length()==0){ et_accountno.setError("Fill account number"); ok=false; }
            if(et_ifsc.length()==0){ et_ifsc.setError("Fill IFSC code"); ok=false; }
        }
        if(ok){
            update_profile(bank);
        }
    }

    /**
     * Every request here identifies the user with these three stored values. A fresh list is built
     * on each call, so update_profile can append to its copy without touching other requests.
     */
    private List<NameValuePair> std_fields(){
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
        nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Profile.this,"mobile")));
        nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Profile.this,"session_id")));
        nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(Profile.this,"circlename")));
        return nameValuePairs;
    }

    public void get_banks(){
        progress.showProgress(Profile.this);
        new Thread(new Runnable() {
            public void run() {
                try{
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Apis.GetBankMaster);
                    // The preferences are read on the worker thread while the request is being
                    // built.
                    httppost.setEntity(new UrlEncodedFormEntity(std_fields()));
                    String response = httpclient.execute(httppost, new BasicResponseHandler());
                    try{
                        JSONObject jsonObj_ = (JSONObject)new JSONArray("["+response+"]").get(0);
                        // On a non-success status, a parse error or a failed request, the list
                        // keeps only the placeholder, and the UI step below still runs, so
                        // get_profile is still started.
                        if ("0X1".equalsIgnoreCase(jsonObj_.getString("XCNF1"))) {
                            JSONArray banks = new JSONArray(jsonObj_.getString("dstlists"));
                            for (int j = 0; j < banks.length(); j++) {
                                // The list is only appended to here, before the adapter that wraps
                                // it is created on the UI thread.
                                list_bank.add(((JSONObject)banks.get(j)).getString("BankName"));
                            }
                        }
                    }catch (Exception e){
                    }
                }catch (Exception e){
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter wraps list_bank itself, so list indices equal spinner
                        // positions, which get_profile relies on.
                        ArrayAdapter<String> adapter=new ArrayAdapter<String>(Profile.this,android.R.layout.simple_spinner_item,list_bank);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp_bank.setAdapter(adapter);
                        // The profile is read after the banks so that its bank can be selected.
                        get_profile();
                    }
                });
            }
        }).start();
    }

    /**
     * Started only from get_banks, whose progress indicator each outcome here hides.
     */
    public void get_profile(){
        new Thread(new Runnable() {
            public void run() {
                try{
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Apis.Display_Profile);
                    httppost.setEntity(new UrlEncodedFormEntity(std_fields()));
                    String response = httpclient.execute(httppost, new BasicResponseHandler());
                    try{
                        JSONObject jsonObj_ = (JSONObject)new JSONArray("["+response+"]").get(0);
                        string_success = jsonObj_.getString("XCNF1");
                        string_message = jsonObj_.getString("XCNF2");
                        // A missing XCNF1 makes getString throw, which is handled by the catch
                        // that sets the read-error message.
                        if (string_success.equalsIgnoreCase("0X1")) {
                            JSONArray dstlists = new JSONArray(jsonObj_.getString("dstlists"));
                            // Each element overwrites array_profile, so with several elements the
                            // last one fills the form.
                            for (int j = 0; j < dstlists.length(); j++) {
                                JSONObject jsonObj_subd = (JSONObject)dstlists.get(j);
                                for (int k = 0; k < array_keys.length; k++) {
                                    // optString gives "" for a missing key, and a literal "null"
                                    // (in any case) is also turned into "", so that word never
                                    // shows in a field.
                                    String value=jsonObj_subd.optString(array_keys[k]);
                                    array_profile[k]=value.equalsIgnoreCase("null")?"":value;
                                }
                            }
                        }
                    }catch (Exception e){
                        // A null status makes the UI step show this message instead of filling the
                        // form.
                        string_success = null;
                        string_message = "Unable to read the server reply. Please try again.";
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                et_name.setText(array_profile[0]);
                                et_email.setText(array_profile[1]);
                                tv_dob.setText(array_profile[2]);
                                et_address.setText(array_profile[3]);
                                // The bank is matched by exact text; a name that isn't in the
                                // list, or an empty one, leaves the spinner on the placeholder.
                                if(list_bank.indexOf(array_profile[4])>0) sp_bank.setSelection(list_bank.indexOf(array_profile[4]));
                                et_accountno.setText(array_profile[5]);
                                et_ifsc.setText(array_profile[6]);
                            }else{
                                new Connection_dialog().showAlertDialog(Profile.this,"Oops!!",string_message,false);
                            }
                        }
                    });
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Profile.this,"Error","We can not detect any internet connectivity. Please check your internet connection and try again.",false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The bank flag comes from submit; it chooses the endpoint and whether the three bank pairs
     * are added.
     */
    public void update_profile(final boolean bank){
        progress.showProgress(Profile.this);
        // The form is read on the UI thread before the thread starts; the list is final so the
        // worker can capture it.
        final List<NameValuePair> nameValuePairs = std_fields();
        nameValuePairs.add(new BasicNameValuePair("RetailerName",et_name.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("EmailId",et_email.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("DOB",tv_dob.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("Address",et_address.getText().toString()));
        if(bank){
            // In bank mode submit has already required a position above 0, so the selected item is
            // a real bank name.
            nameValuePairs.add(new BasicNameValuePair("BankName",sp_bank.getSelectedItem().toString()));
            nameValuePairs.add(new BasicNameValuePair("AccountNo",et_accountno.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("IFSCCode",et_ifsc.getText().toString()));
        }
        new Thread(new Runnable() {
            public void run() {
                try{
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(bank?Apis.Update_ProfileWithBankDetail:Apis.Update_Profile);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    String response = httpclient.execute(httppost, new BasicResponseHandler());
                    try{
                        JSONObject jsonObj_ = (JSONObject)new JSONArray("["+response+"]").get(0);
                        string_success = jsonObj_.getString("XCNF1");
                        string_message = jsonObj_.getString("XCNF2");
                    }catch (Exception e){
                        string_success = null;
                        string_message = "Unable to read the server reply. Please try again.";
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                add_spdata(getApplicationContext(),"profile_status","Y");
                                // The name just sent is stored, and Home_fos passes it to the
                                // attendance summary.
                                add_spdata(getApplicationContext(),"retailername",et_name.getText().toString());
                                Toast.makeText(getApplicationContext(),string_message,Toast.LENGTH_SHORT).show();
                                new Open_home_page().open_home_page(Profile.this);
                            }else{
                                new Connection_dialog().showAlertDialog(Profile.this,"Oops!!",string_message,false);
                            }
                        }
                    });
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Profile.this,"Error","We can not detect any internet connectivity. Please check your internet connection and try again.",false);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the frame's profile entry as the current screen, red and not clickable; onPause
        // restores white and clickable.
        ll_profile.setClickable(false);
        tv_profilee.setTextColor(getResources().getColor(R.color.red));
        iv_profilee.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.red), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ll_profile.setClickable(true);
        tv_profilee.setTextColor(getResources().getColor(R.color.white));
        iv_profilee.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
    }
}
