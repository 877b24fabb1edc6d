/*
 * Shows eight attendance-status counts as grid tiles, fetched from an endpoint chosen by the
 * "utype" value that get_spdata returns. get_count posts the stored mobile number, session key and
 * circle name with ActionType "ALL" on a worker thread and fills array_count. On the UI thread it
 * then builds an adapter that pairs array_count with array_text by index. A failure message
 * containing "Session" clears the secure preferences and restarts at LoginActivity. Tapping a tile
 * opens Messages_list with that tile's label in the heading.
 */
package welberia.joshhighsir.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.LoginActivity;
import welberia.joshhighsir.activities.common.Messages_list;
import welberia.joshhighsir.adapter.Adapter_attendance_status;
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

public class Attendance_summary_old extends Fragment
{
    GridView gv_summary;
    TextView tv_error;
    CShowProgress progress;
    /**
     * array_count and array_text are parallel: slot i of the counts belongs to label i. The slot
     * numbers used in get_count must therefore follow the label order. The counts start at "0" and
     * are overwritten in place.
     */
    String[] array_count = {"0","0","0","0","0","0","0","0"};
    String[] array_text = {"Present","Not Marked","Not on Time\n& Not on Location","On Time &\nOn Location","Late","Far from Office","On Leave","Weekly Off"};
    String string_success,string_message;

    BaseActivity baseActivity = new BaseActivity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_attendance_summary, container,false);
        progress   = new CShowProgress();
        tv_error = (TextView)view.findViewById(R.id.tv_error);
        gv_summary = (GridView)view.findViewById(R.id.gv_summary);

        // If utype matches none of C, D, E or F, no request is made and the grid stays without an
        // adapter.
        if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("C"))
        {
            get_count("https://attendance-service.example/AttendanceWebService.asmx/DistributorDashBoardFosAttendanceCountNew1");
        }
        else if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("D"))
        {
            get_count("https://attendance-service.example/AttendanceWebService.asmx/TMDashBoardFosAttendanceCountNew1");
        }
        else if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("E"))
        {
            get_count("https://attendance-service.example/AttendanceWebService.asmx/RMDashBoardFosAttendanceCountNew1");
        }
        else if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("F"))
        {
            get_count("https://attendance-service.example/AttendanceWebService.asmx/ZMDashBoardFosAttendanceCountNew1");
        }

        gv_summary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(getActivity(),Messages_list.class);
                // Builds an HTML-marked heading from the tile label. For example, position 4 gives
                // "FOS:<small><font color=#00afc2>  Late</small>".
                intent.putExtra("heading","FOS:<small><font color=#00afc2>  "+array_text[position]+"</small>");
                startActivity(intent);
            }
        });
        return view;
    }

    public void get_count(final String str_api)
    {
        // Every path below calls progress.hideProgress on the UI thread, on success and on
        // failure, to close the indicator opened here.
        progress.showProgress(getActivity());
        tv_error.setText("");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(str_api);
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);

                    String str_mobile = baseActivity.get_spdata(getActivity(),"mobile");
                    pairs.add(new BasicNameValuePair("MobileNo", str_mobile));
                    String str_skey = baseActivity.get_spdata(getActivity(),"session_id");
                    pairs.add(new BasicNameValuePair("s_key", str_skey));
                    String str_circle = baseActivity.get_spdata(getActivity(),"circlename");
                    pairs.add(new BasicNameValuePair("CircleName", str_circle));
                    // Unlike the list request, this one sends ActionType "ALL" in the fourth
                    // parameter slot instead of a date.
                    pairs.add(new BasicNameValuePair("ActionType", "ALL"));

                    httpPost.setEntity(new UrlEncodedFormEntity(pairs));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response = httpClient.execute(httpPost, responseHandler);
                    System.out.println("Response : " + response);

                    try
                    {
                        // the response is a single object; wrap it so it parses as an array
                        response = "[" + response + "]";
                        // Wrapping gives a one-element array, so the outer loop runs once for a
                        // well-formed response.
                        JSONArray jarray_profile = new JSONArray(response);
                        for (int k = 0; k < jarray_profile.length(); k++)
                        {
                            //Getting object of given index
                            JSONObject jobject_profile = (JSONObject) jarray_profile.get(k);
                            string_success = jobject_profile.getString("XCNF1");
                            string_message = jobject_profile.getString("XCNF2");

                            // Counts are parsed only when XCNF1 equals "0X1" in any letter case.
                            // Otherwise string_message is shown later.
                            if (string_success.equalsIgnoreCase("0X1"))
                            {
                                String string_dst = jobject_profile.getString("dstlists");

                                try
                                {
                                    JSONArray jarray_dst = new JSONArray(string_dst);
                                    // Each list element overwrites all eight slots, so the counts
                                    // from the last element are the ones displayed. An empty list
                                    // leaves the previous values, which are zeros on the first
                                    // call.
                                    for (int i = 0; i < jarray_dst.length(); i++)
                                    {
                                        //Getting object of given index
                                        JSONObject jobject_dst = (JSONObject) jarray_dst.get(i);
                                        // The slots follow array_text. For example, the "Late"
                                        // field goes to slot 4, which is shown under the label
                                        // "Late".
                                        array_count[0] = jobject_dst.getString("TotalPresent");
                                        array_count[1] = jobject_dst.getString("TotalNotMarked");
                                        array_count[2] = jobject_dst.getString("TotalPresentNotOnLocationAndNotOnTime");
                                        array_count[3] = jobject_dst.getString("TotalPresentOnLocationAndOnTime");
                                        array_count[4] = jobject_dst.getString("Late");
                                        array_count[5] = jobject_dst.getString("FarFromLocation");
                                        array_count[6] = jobject_dst.getString("Leave");
                                        array_count[7] = jobject_dst.getString("WeeklyOff");
                                    }
                                } catch (Exception e) { throw e; }
                            }
                        }
                    }
                    catch (Exception e) { throw e; }
                    // If the fragment has been detached by now, getActivity returns null and the
                    // UI update is skipped.
                    final FragmentActivity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if ("0X1".equalsIgnoreCase(string_success))
                            {
                                Adapter_attendance_status adapter_attendance_status = new Adapter_attendance_status(getActivity(),array_count,array_text);
                                gv_summary.setAdapter(adapter_attendance_status);
                            }
                            else
                            {
                                // A message containing "Session" clears every stored preference.
                                // It then starts LoginActivity with CLEAR_TASK and NEW_TASK, which
                                // replaces the whole back stack. The dialog and error text below
                                // still run afterwards.
                                if (string_message != null && string_message.contains("Session"))
                                {
                                    SecureSharedPreferences mprefs = new SecureSharedPreferences(getActivity());
                                    SecureSharedPreferences.Editor meditor = mprefs.edit();
                                    meditor.clear().commit();
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                // The server's message is shown in the dialog and in tv_error for
                                // every non-success status, session-related or not.
                                new Connection_dialog().showAlertDialog(getActivity(),"Oops!!",string_message,false);
                                tv_error.setText(string_message);
                            }
                        }
                    });
                } catch (Exception e) {
                    final FragmentActivity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Any exception here, including a JSON field that is missing or
                            // malformed, shows the same no-connectivity dialog.
                            new Connection_dialog().showAlertDialog(getActivity(),"Error","We can not detect any internet connectivity. Please check your internet connection and try again.",false);
                        }
                    });
                }
            }
        }).start();
    }
}
