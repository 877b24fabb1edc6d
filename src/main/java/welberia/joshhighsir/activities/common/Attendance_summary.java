/*
 * Shows a grid of fourteen attendance counters for the signed-in user's team, fetched from one of
 * four dashboard endpoints picked by the stored user type. onCreate picks the endpoint and calls
 * get_count. get_count posts the stored mobile number, session key and circle name on a background
 * thread, parses the reply into array_count, then returns to the UI thread. There it either binds
 * Adapter_attendance_status to array_count and array_text or shows the server message. The two
 * arrays are parallel by index, and tapping a cell opens Messages_list headed by that cell's
 * label.
 */
package welberia.joshhighsir.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.adapter.Adapter_attendance_status;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.CShowProgress;

import com.github.rtoshiro.secure.SecureSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Attendance_summary extends BaseActivity
{
    /**
     * Shown at the start of get_count and hidden in both UI-thread runnables, so every finished
     * request, good or failed, dismisses it.
     */
    CShowProgress progress;
    /**
     * Written by the parse loop on the worker thread and read in the UI runnable posted after it;
     * both stay null if the reply never reaches the status fields.
     */
    String string_success,string_message;
    TextView tv_error;
    /**
     * Fourteen "0" defaults. Slot i holds the count for the label array_text[i], and get_count
     * overwrites slots 0 to 13 from the reply.
     */
    String array_count[]={"0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
    /**
     * Cell labels, index-matched to array_count; the embedded "\n" breaks a label onto two lines
     * in its cell.
     */
    String array_text[]={"Total FOS","Activated","Pending","Removed","Registered\n(Login)","Not Registered\n(Not Login)","Present","Not Marked","Not on Time\n& Not on Location","On Time &\nOn Location","Late","Far from Office","On Leave","Weekly Off"};

    GridView gv_summary;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_attendance_summary, frameLayout);
        tv_head.setText("Attendance Summary");

        progress=new CShowProgress();

        tv_error=(TextView)findViewById(R.id.tv_error);
        gv_summary=(GridView)findViewById(R.id.gv_summary);

        // get_spdata returns "" for a missing key, so a missing or unknown user type matches none
        // of C, D, E or F. In that case no request is sent, no progress is shown, and the grid
        // stays empty.
        if(get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C"))
        {
            get_count("https://attendance.example/JoshAttendanceWebService.asmx/DistributorDashBoardFosAttendanceCountNew1");
        }
        else if(get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("D"))
        {
            get_count("https://attendance.example/JoshAttendanceWebService.asmx/TMDashBoardFosAttendanceCountNew1");
        }
        else if(get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("E"))
        {
            get_count("https://attendance.example/JoshAttendanceWebService.asmx/RMDashBoardFosAttendanceCountNew1");
        }
        else if(get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("F"))
        {
            get_count("https://attendance.example/JoshAttendanceWebService.asmx/ZMDashBoardFosAttendanceCountNew1");
        }


        gv_summary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent io=new Intent(getApplicationContext(),Messages_list.class);
                // position indexes array_text directly, which holds because the adapter makes one
                // cell per label. The heading carries HTML-style markup for the target screen to
                // render.
                io.putExtra("heading","FOS:<small><font color=#00afc2>  "+array_text[position]+"</small>");
                startActivity(io);
            }
        });
    }

    /**
     * Runs the whole request on a new thread, since network calls are not allowed on the main
     * thread. Results reach the views only through runOnUiThread.
     */
    public void get_count(final String str_api)
    {
        progress.showProgress(Attendance_summary.this);
        // Clears any error text left from an earlier call before the new request starts.
        tv_error.setText("");
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    HttpClient httpclient = new DefaultHttpClient();

                    HttpPost httppost = new HttpPost(str_api);
                    // The initial capacity of 4 matches the four form fields sent.
                    List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Attendance_summary.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Attendance_summary.this,"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Attendance_summary.this,"circlename")));
                    nameValuePairs.add(new BasicNameValuePair("ActionType", "ALL"));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a string and throws for an error
                    // HTTP status. That throw falls to the outer catch and shows the connectivity
                    // dialog.
                    final String response = httpclient.execute(httppost, responseHandler);
                    System.out.println("Response : " + response);

                    try
                    {
                        // Wrapping the body in brackets lets a single JSON object reply be read as
                        // a one-element array, so the loop runs once for it.
                        JSONArray jarray = new JSONArray("[" + response + "]");

                        for (int i = 0; i < jarray.length(); i++)
                        {
                            JSONObject obj = (JSONObject) jarray.get(i);
                            string_success = obj.getString("XCNF1");
                            string_message = obj.getString("XCNF2");

                            // Only the success code leads to reading dstlists. For any other code
                            // only the status and message are kept, for the UI runnable to show.
                            if(string_success.equalsIgnoreCase("0X1"))
                            {
                                String str_data = obj.getString("dstlists");
                                try
                                {
                                    JSONArray jarray2 = new JSONArray(str_data);

                                    // Each row overwrites all fourteen slots, so with several rows
                                    // the last one wins. An empty dstlists leaves the earlier
                                    // values, either the "0" defaults or those from a previous
                                    // call.
                                    for (int j = 0; j < jarray2.length(); j++)
                                    {
                                        JSONObject obj2 = (JSONObject) jarray2.get(j);

                                        array_count[0]=obj2.getString("AllFosCount");
                                        array_count[1]=obj2.getString("ActiveApprovedByTmCount");
                                        array_count[2]=obj2.getString("PendingApprovedByTmCount");
                                        array_count[3]=obj2.getString("DeActiveApprovedByTmCount");
                                        array_count[4]=obj2.getString("LoginRegisteredCount");
                                        array_count[5]=obj2.getString("LoginNotRegisteredCount");
                                        array_count[6]=obj2.getString("TotalPresent");
                                        array_count[7]=obj2.getString("TotalNotMarked");
                                        array_count[8]=obj2.getString("TotalPresentNotOnLocationAndNotOnTime");
                                        array_count[9]=obj2.getString("TotalPresentOnLocationAndOnTime");
                                        array_count[10]=obj2.getString("Late");
                                        array_count[11]=obj2.getString("FarFromLocation");
                                        array_count[12]=obj2.getString("Leave");
                                        array_count[13]=obj2.getString("WeeklyOff");
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Rethrowing sends parse failures, such as a missing count
                                    // key, to the outer catch, which reports them as a
                                    // connectivity error.
                                    throw e;
                                }
                            }
                        }

                    }
                    catch (Exception j)
                    {
                        throw j;
                    }

                    // View and dialog changes have to happen on the main thread, so the outcome is
                    // posted there after parsing ends.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progress.hideProgress();

                            // Putting the constant first keeps the comparison from throwing when
                            // string_success is still null.
                            if("0X1".equalsIgnoreCase(string_success))
                            {
                                Adapter_attendance_status adap=new Adapter_attendance_status(Attendance_summary.this,array_count,array_text);
                                gv_summary.setAdapter(adap);
                            }
                            else
                            {
                                // A message mentioning a session wipes every stored secure
                                // preference and starts login in a fresh task with the old stack
                                // cleared. The dialog below is still shown on this activity
                                // afterwards.
                                if(string_message != null && string_message.contains("Session"))
                                {
                                    SecureSharedPreferences preferences = new SecureSharedPreferences(Attendance_summary.this);
                                    preferences.edit().clear().commit();
                                    Intent io = new Intent(Attendance_summary.this, LoginActivity.class);
                                    io.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    io.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(io);
                                }
                                new Connection_dialog().showAlertDialog(Attendance_summary.this,"Oops!!",string_message, false);
                                tv_error.setText(string_message);
                            }
                        }
                    });

                }
                catch (Exception e)
                {
                    // Any exception ends here, whether from the network, the HTTP status or the
                    // JSON. All of them get the same connectivity message, and tv_error is left
                    // empty.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Attendance_summary.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        }).start();
    }

}
