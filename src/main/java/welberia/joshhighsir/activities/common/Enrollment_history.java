/*
 * Shows the signed-in user's retailer enrollment history as a list and lets the user start a new
 * enrollment from a floating button. get_enrollments posts the stored mobile number, session key
 * and user type with an action type to a web service on a background thread. It then fills a set
 * of parallel per-record arrays from the JSON reply and hands them to an adapter on the UI thread.
 * show_loaction reads the coordinate arrays filled by the last successful load to open a map for
 * one record.
 */
package welberia.joshhighsir.activities.common;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.adapter.Adapter_enrollment_history;
import welberia.joshhighsir.utils.MovableFloatingActionButton;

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

public class Enrollment_history extends BaseActivity {
    MovableFloatingActionButton fb_add;
    /**
     * Parallel arrays with one slot per enrollment record; get_enrollments reallocates all of them
     * to the length of the returned list, so index j in each array refers to the same record.
     */
    String[] array_idea_no,array_location,array_vodafone_no,array_activation_target,Latitude,Longitude,AddedOnTime,date_array,array_MobileNo,idd;
    /**
     * Status code and message of the last response; a status equal to "0X1", ignoring case, is the
     * only value treated as success.
     */
    String string_success,string_message,data_type="";
    ListView lv_ledger;
    TextView tv_error,h2,h3;
    ProgressBar pb_ledger;
    ProgressDialog progress;
    String permissions_camera[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the inherited frameLayout instead of calling setContentView, so the parent
        // layout and its header text view stay in place.
        getLayoutInflater().inflate(R.layout.activity_enrollment_history, frameLayout);
        tv_head.setText("ENROLLMENT HISTORY");
        progress=new ProgressDialog(this);
        progress.setMessage("Please wait....");
        fb_add=(MovableFloatingActionButton)findViewById(R.id.fb_add);
        lv_ledger=(ListView)findViewById(R.id.lv_ledger);
        tv_error=(TextView) findViewById(R.id.tv_error);
        pb_ledger=(ProgressBar)findViewById(R.id.pb_ledger);
        h2=(TextView)findViewById(R.id.h2);
        h3=(TextView)findViewById(R.id.h3);
        fb_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),Enter_retailer_mobile.class);
                startActivity(intent);
                // Finishing here takes this screen off the back stack, so leaving the next screen
                // does not return to this list.
                finish();
            }
        });
        // The first load always requests the user's own enrollments, and "Self" also selects the
        // matching column headings.
        get_enrollments("Self");

    }

    /**
     * Needs a completed successful load and a position below the list length, because it indexes
     * the Latitude and Longitude arrays filled by get_enrollments.
     */
    public void show_loaction(final int position){
        ArrayList<String> array_lati=new ArrayList<>();
        ArrayList<String> array_longi=new ArrayList<>();
        array_lati.add(Latitude[position]);
        array_longi.add(Longitude[position]);
            Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
            // Only the second coordinate pair carries data; the other pairs are sent as "0" and
            // the type as "Single", so the map receives one point.
            intent.putExtra("send_cilat","0");
            intent.putExtra("send_cilng", "0");
            // The extra is the list's toString form, so a latitude of 19.07 is sent as the text
            // "[19.07]", not as a bare number.
            intent.putExtra("send_colat", ""+array_lati);
            intent.putExtra("send_colng", ""+array_longi);
            intent.putExtra("send_distlat", "0");
            intent.putExtra("send_distlng", "0");
            intent.putExtra("ciname", "");
            intent.putExtra("coname", "Sub Distributor");
            intent.putExtra("type", "Single");
            startActivity(intent);
        }

    public void get_enrollments(final String actiontype){
        // Any action type other than "Self", compared without case, switches the headings to the
        // details and enrolled-by layout.
        if(actiontype.equalsIgnoreCase("Self")) {
            h2.setText("Retailer's Name");
            h3.setText("Retailer's Mobile");
        }else{
            h2.setText("Retailer's Details");
            h3.setText("Enrolled By");
        }
        pb_ledger.setVisibility(View.VISIBLE);
        tv_error.setText("");
        // The list is hidden while loading, and only a success response makes it visible again.
        lv_ledger.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            public void run() {
        // The request and JSON parsing run on this worker thread, so every view change after this
        // point goes through runOnUiThread.
        HttpClient httpclient = new DefaultHttpClient();
        try{
        HttpPost httppost = new HttpPost("https://attendance-service.example/JoshAttendanceWebService.asmx/GetRetailerEnrollmentNumber");

        // all values must be Strings
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>(4);
        // The mobile number, session key and user type are read by key from stored preferences.
        nameValuePairList.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(),"mobile")));
        nameValuePairList.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(),"session_id")));
        nameValuePairList.add(new BasicNameValuePair("Utype", get_spdata(getApplicationContext(),"utype")));
        nameValuePairList.add(new BasicNameValuePair("ActionType", actiontype));
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairList));
        String response = httpclient.execute(httppost, new BasicResponseHandler());

        System.out.println("Response : " + response);
        try{
            // Wrapping the reply in brackets turns a single JSON object into an array of one
            // element, so the loop below runs once for it.
            JSONArray jsonArray = new JSONArray("["+response+"]");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObj_ = (JSONObject)jsonArray.get(i);
                string_success = jsonObj_.getString("XCNF1");
                string_message = jsonObj_.getString("XCNF2");

                if (string_success.equalsIgnoreCase("0X1")) {
                    // dstlists holds a JSON array encoded as a string, so it is parsed a second
                    // time.
                    String string_Tlists = jsonObj_.getString("dstlists");
                    try {
                        JSONArray subdlists = new JSONArray(string_Tlists);
                        array_location=new String[subdlists.length()];
                        array_vodafone_no=new String[subdlists.length()];
                        array_idea_no=new String[subdlists.length()];
                        array_activation_target=new String[subdlists.length()];
                        Latitude=new String[subdlists.length()];
                        Longitude=new String[subdlists.length()];
                        date_array=new String[subdlists.length()];
                        array_MobileNo=new String[subdlists.length()];
                        AddedOnTime=new String[subdlists.length()];
                        idd=new String[subdlists.length()];

                        for (int j = 0; j < subdlists.length(); j++) {
                            JSONObject jsonObj_subd = (JSONObject)subdlists.get(j);

                            idd[j]=jsonObj_subd.getString("Id");
                            array_MobileNo[j]=jsonObj_subd.getString("MobileNo");

                            Latitude[j]=jsonObj_subd.getString("Latitude");

                            Longitude[j]=jsonObj_subd.getString("Longitude");

                            date_array[j]=jsonObj_subd.getString("AddedOn");
                            AddedOnTime[j]=jsonObj_subd.getString("AddedOnTime");

                            array_location[j]=jsonObj_subd.getString("Location");

                            array_vodafone_no[j]=jsonObj_subd.getString("RetailerVodafoneNo");

                            array_idea_no[j]=jsonObj_subd.getString("RetailerIdeaNo");

                            array_activation_target[j]=jsonObj_subd.getString("ActivationTarget");

                        }
                    } catch (Exception e) {

                    }
                }
            }
        }catch (Exception e){
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_ledger.setVisibility(View.INVISIBLE);
                if ("0X1".equalsIgnoreCase(string_success)) {
                    // The adapter gets seven of the arrays plus the action type; the id, mobile
                    // number and coordinate arrays are not passed to it.
                    Adapter_enrollment_history adapter=new Adapter_enrollment_history(Enrollment_history.this,array_activation_target,date_array,AddedOnTime,array_location,array_idea_no,actiontype,array_vodafone_no);
                    lv_ledger.setAdapter(adapter);
                    lv_ledger.setVisibility(View.VISIBLE);
                }else{
                    // On a non-success status, the server's message is shown in place of the list.
                    tv_error.setText(string_message);
                }
            }
        });
    }
    catch (final Exception e) {
        runOnUiThread(new Runnable() {
            @Override
                public void run() {
                    pb_ledger.setVisibility(View.INVISIBLE);
                    // A failed request or a non-2xx status leaves the list hidden and shows the
                    // exception message.
                    tv_error.setText(e.getMessage());
                }
            });
        } finally {
            // Runs on both the success and error paths, releasing the client's connections after
            // each load.
            httpclient.getConnectionManager().shutdown();
        }
            }
        }).start();

    }



}
