/*
 * Fetches today's attendance list from a web service endpoint chosen by the "utype" value that
 * get_spdata returns, shows it in a grid, and opens a detail screen chosen by the same value when
 * an entry is tapped. onCreateView binds the views, formats today's date and calls get_fos, which
 * posts the stored mobile number, session key and circle name plus that date on a worker thread.
 * The parsed list fills five parallel String arrays; the adapter and the click listener both read
 * them by grid position. Results reach the views through runOnUiThread, and only while the
 * fragment still has an activity.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.fos.Attendance_summary_fos;
import welberia.joshhighsir.activities.rm.Fos_wise_attendance1;
import welberia.joshhighsir.activities.tm.Fos_wise_attendance;
import welberia.joshhighsir.activities.zm.Fos_wise_attendance2;
import welberia.joshhighsir.adapter.Adapter_foswiseattendance;
import welberia.joshhighsir.utils.CShowProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

public class Attendance_foswise extends Fragment
{
    TextView tv_error;
    CShowProgress progress;
    ProgressBar pb_bakery;
    GridView gv_bakery;
    EditText et_search;
    LinearLayout ll_searchpannel,rl_searchby;

    /**
     * The five arrays are parallel: index i in each one belongs to the same grid entry. On a
     * successful response get_fos replaces all five with new arrays of the list's length, so the
     * adapter and the click listener see matching sizes.
     */
    String[] array_name={"Radhe","Aadhe","fgtdyfdh vbgd","dftydr"};
    String[] array_mobile={"Radhe","Aadhe","",""};
    String[] array_image = {"Radhe","Aadhe","",""};
    String[] array_present = {"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"};
    String[] array_nextmno = {"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"};

    Adapter_foswiseattendance abl;
    /**
     * string_success and string_message are written on the worker thread inside get_fos and read
     * afterwards on the UI thread to choose between showing the grid and showing the error text.
     */
    String string_success,string_message,click_type= "before_search",string_date;
    ArrayList<String> array_list_count = new ArrayList<>();

    String str_listtype = "1";

    /**
     * Created directly here and used only for its get_spdata lookups of stored values such as
     * "utype", "mobile" and "session_id".
     */
    BaseActivity baseActivity = new BaseActivity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_distributor_list, container,false);
        gv_bakery    = (GridView) view.findViewById(R.id.gv_bakery);
        tv_error     = (TextView) view.findViewById(R.id.tv_error);
        pb_bakery    = (ProgressBar) view.findViewById(R.id.pb_bakery);
        et_search    = (EditText) view.findViewById(R.id.et_search);
        ll_searchpannel = (LinearLayout) view.findViewById(R.id.ll_searchpannel);
        rl_searchby = (LinearLayout) view.findViewById(R.id.rl_searchby);
        progress     = new CShowProgress();

        str_listtype = "2";

        // Collapses the search-by panel to zero size before the first layout pass, so it takes up
        // no space in the inflated layout.
        rl_searchby.getLayoutParams().height = 0;
        rl_searchby.getLayoutParams().width = 0;

        // Formats the current device date as a four-digit year, two-digit month and two-digit day
        // joined by hyphens; get_fos sends this as the MonthDate parameter.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        string_date = df.format(date);

        // Each branch reads "utype" again and picks one of four endpoints. If the value matches
        // none of C, D, E or F, no request is made and the grid never gets an adapter.
        if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("C"))
        {
            get_fos("https://attendance-service.example/AttendanceWebService.asmx/DistrbutorAttendanceSummary");
        }
        else if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("D"))
        {
            get_fos("https://attendance-service.example/AttendanceWebService.asmx/TMDistrbutorAttendanceSummary");
        }
        else if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("E"))
        {
            get_fos("https://attendance-service.example/AttendanceWebService.asmx/RMAttendanceSummary");
        }
        else if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("F"))
        {
            get_fos("https://attendance-service.example/AttendanceWebService.asmx/ZMAttendanceSummary");
        }
        // Uses the same utype mapping as the request to pick the detail activity, and passes the
        // name and mobile number at the tapped position. The position is valid because the adapter
        // was built from these same arrays.
        gv_bakery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("C"))
                {
                    Intent intent = new Intent(getActivity(),Attendance_summary_fos.class);
                    intent.putExtra("name", array_name[position]);
                    intent.putExtra("mobile",array_mobile[position]);
                    startActivity(intent);
                }
                else if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("D"))
                {
                    Intent intent = new Intent(getActivity(),Fos_wise_attendance.class);
                    intent.putExtra("name", array_name[position]);
                    intent.putExtra("mobile",array_mobile[position]);
                    startActivity(intent);
                }
                else if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("E"))
                {
                    Intent intent = new Intent(getActivity(),Fos_wise_attendance1.class);
                    intent.putExtra("name", array_name[position]);
                    intent.putExtra("mobile",array_mobile[position]);
                    startActivity(intent);
                }
                else if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("F"))
                {
                    Intent intent = new Intent(getActivity(),Fos_wise_attendance2.class);
                    intent.putExtra("name", array_name[position]);
                    intent.putExtra("mobile",array_mobile[position]);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Must run after onCreateView has bound the views, because it hides the grid and search panel
     * and shows the spinner before starting the request thread.
     */
    public void get_fos(final String str_api)
    {
        gv_bakery.setVisibility(GridView.INVISIBLE);
        tv_error.setText("");
        pb_bakery.setVisibility(ProgressBar.VISIBLE);
        ll_searchpannel.setVisibility(LinearLayout.INVISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost =new HttpPost(str_api);
                    // The initial capacity of four matches the four form parameters added below.
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);

                    String str_mobile = baseActivity.get_spdata(getActivity(),"mobile");
                    pairs.add(new BasicNameValuePair("MobileNo", str_mobile));
                    String str_skey = baseActivity.get_spdata(getActivity(),"session_id");
                    pairs.add(new BasicNameValuePair("s_key", str_skey));
                    String str_circle = baseActivity.get_spdata(getActivity(),"circlename");
                    pairs.add(new BasicNameValuePair("CircleName",str_circle));
                    pairs.add(new BasicNameValuePair("MonthDate",string_date));

                    // Sends the four pairs as a URL-encoded form body in the POST.
                    httpPost.setEntity(new UrlEncodedFormEntity(pairs));

                    ResponseHandler<String> res_handle = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a String and throws for an HTTP
                    // status of 300 or above. That exception lands in the outer catch, which shows
                    // "Network Error".
                    String string_response = httpClient.execute(httpPost, res_handle);

                    try
                    {
                        // the response is a single object; wrap it so it parses as an array
                        string_response = "[" + string_response + "]";
                        // After wrapping, the array holds exactly one element, so the loop below
                        // runs once for a well-formed response.
                        JSONArray jarray_profile = new JSONArray(string_response);

                        for (int k=0; k < jarray_profile.length(); k++)
                        {
                            JSONObject jobject_profile = (JSONObject) jarray_profile.get(k);
                            // XCNF1 carries the status code and XCNF2 the message to show on
                            // failure. getString throws if either key is missing, which also ends
                            // in the outer catch.
                            string_success = jobject_profile.getString("XCNF1");
                            string_message = jobject_profile.getString("XCNF2");

                            // Only the status "0X1", in any letter case, counts as success. For
                            // any other value string_message is shown later in tv_error.
                            if (string_success.equalsIgnoreCase("0X1"))
                            {
                                // The "dstlists" value is read as text and parsed again as a JSON
                                // array of per-person objects.
                                String string_dst = jobject_profile.getString("dstlists");

                                try
                                {
                                    JSONArray jarray_dst = new JSONArray(string_dst);
                                    // All five arrays are sized from the same list length. An
                                    // empty list gives zero-length arrays, and the success path
                                    // then shows an empty grid.
                                    array_mobile = new String[jarray_dst.length()];
                                    array_name = new String[jarray_dst.length()];
                                    array_image = new String[jarray_dst.length()];
                                    array_present = new String[jarray_dst.length()];
                                    array_nextmno = new String[jarray_dst.length()];

                                    for (int i=0; i<jarray_dst.length();i++)
                                    {
                                        JSONObject jobject_dst = (JSONObject)jarray_dst.get(i);

                                        // The field names depend on utype. C reads RetailerName,
                                        // MobileNo and TotalPresent and leaves array_nextmno
                                        // blank. D, E and F read their own name and number fields
                                        // plus Percentage and ActiveEmploye.
                                        if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("C"))
                                        {
                                            array_name[i] = jobject_dst.getString("RetailerName");
                                            array_mobile[i] = jobject_dst.getString("MobileNo");
                                            array_image[i] = jobject_dst.getString("imagepath");
                                            array_present[i] = jobject_dst.getString("TotalPresent");
                                            array_nextmno[i] = "";
                                        }
                                        else if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("D"))
                                        {
                                            array_name[i] = jobject_dst.getString("DistributorName");
                                            array_mobile[i] = jobject_dst.getString("DistributorNo");
                                            array_image[i] = jobject_dst.getString("imagepath");
                                            array_present[i] = jobject_dst.getString("Percentage");
                                            array_nextmno[i] = jobject_dst.getString("ActiveEmploye");
                                        }
                                        else if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("E"))
                                        {
                                            array_name[i] = jobject_dst.getString("TMName");
                                            array_mobile[i] = jobject_dst.getString("TMNo");
                                            array_image[i] = jobject_dst.getString("imagepath");
                                            array_present[i] = jobject_dst.getString("Percentage");
                                            array_nextmno[i] = jobject_dst.getString("ActiveEmploye");
                                        }
                                        else if (baseActivity.get_spdata(getActivity(),"utype").equalsIgnoreCase("F"))
                                        {
                                            array_name[i] = jobject_dst.getString("RMName");
                                            array_mobile[i] = jobject_dst.getString("RMNo");
                                            array_image[i] = jobject_dst.getString("imagepath");
                                            array_present[i] = jobject_dst.getString("Percentage");
                                            array_nextmno[i] = jobject_dst.getString("ActiveEmploye");
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    // A parse failure inside the list clears the success code, so
                                    // the UI step shows "Invalid data" in tv_error instead of the
                                    // grid.
                                    string_success = "";
                                    string_message = "Invalid data";
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        throw e;
                    }
                    // The fragment may have been detached while the request ran. getActivity then
                    // returns null and the UI update is skipped, so views of a detached fragment
                    // are not touched.
                    final FragmentActivity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_bakery.setVisibility(ProgressBar.INVISIBLE);
                            // Putting the constant first keeps the comparison from throwing when
                            // string_success was never set.
                            if ("0X1".equalsIgnoreCase(string_success))
                            {
                                gv_bakery.setVisibility(GridView.VISIBLE);
                                ll_searchpannel.setVisibility(LinearLayout.VISIBLE);
                                // The adapter takes the arrays in the order image, name, mobile,
                                // present, next number. A new adapter is built on each successful
                                // call, so the grid always shows the latest arrays.
                                abl = new Adapter_foswiseattendance(activity, array_image, array_name, array_mobile, array_present, array_nextmno);
                                gv_bakery.setAdapter(abl);
                            }
                            else
                            {
                                tv_error.setText(string_message);
                            }
                        }
                    });
                }
                catch (Exception e)
                {
                    // Any failure in the request, the HTTP status or the top-level JSON ends here,
                    // and the user sees the single message "Network Error".
                    final FragmentActivity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_bakery.setVisibility(ProgressBar.INVISIBLE);
                            tv_error.setText("Network Error");
                        }
                    });
                }
            }
        }).start();
    }
}
