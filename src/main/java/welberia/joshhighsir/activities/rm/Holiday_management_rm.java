/*
 * Shows holiday requests fetched from a remote web service and lets the user narrow them by TM, by
 * distributor and by verify status. onCreate wires two spinners and three tab views: get_tm fills
 * the TM spinner, a TM choice either loads every request or calls get_dist to fill the distributor
 * spinner, and a distributor choice or a tab click calls leave_requests. Each call posts form
 * fields built from values stored through BaseActivity on a new background thread, parses the JSON
 * reply into shared fields, then binds adapters back on the UI thread through runOnUiThread.
 * leave_requests reads sort_type, str_distmno and str_actiontypeeee when its thread runs, so
 * callers set those fields before calling it.
 */
package welberia.joshhighsir.activities.rm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.adapter.Adapter_leave_requests;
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

public class Holiday_management_rm extends BaseActivity{
    TextView tv_b1,tv_b2,tv_b3,tv_error;
    Spinner sp_tm,sp_dist;
    ListView lv_messages;
    CShowProgress progress;
    /**
     * string_success and string_message are written by the get_tm and get_dist worker threads and
     * read on the UI thread; leave_requests uses the separate pair ending in 1, so its reply and a
     * spinner reply never overwrite each other's status.
     */
    String string_success,string_message;
    String string_success1,string_message1;
    /**
     * The TM and distributor arrays hold a placeholder at index 0, so a spinner position is also
     * the array index of that entry's number; array_dstmno1 instead mirrors list_dstmno1 from the
     * request list.
     */
    String[] array_tmname,array_tmmno,array_dstname,array_dstmno,array_dstmno1;
    String[] array_statussss;
    String[] array_by;
    /**
     * Sent as DistributorNo by leave_requests; an empty value goes with the "All" action type when
     * the first TM entry is chosen.
     */
    String str_distmno="";
    /**
     * Compared with each record's VerifyStatus to decide which requests are kept; "0", "1" and "2"
     * are set by tabs tv_b1, tv_b2 and tv_b3, and "0" matches the first tab.
     */
    String sort_type="0";
    /**
     * These lists are appended together, one entry per kept record, so they stay the same length;
     * leave_requests clears all of them before each load.
     */
    ArrayList<String> list_dst=new ArrayList<String>();
    ArrayList<String> list_dstmno1=new ArrayList<String>();
    ArrayList<String> list_from=new ArrayList<String>();
    ArrayList<String> list_to=new ArrayList<String>();
    ArrayList<String> list_total=new ArrayList<String>();
    ArrayList<String> list_reason=new ArrayList<String>();
    ArrayList<String> list_id=new ArrayList<String>();
    ArrayList<String> list_aid=new ArrayList<String>();
    ArrayList<String> list_attendancetype=new ArrayList<String>();
    String[] array_dst,array_from,array_to,array_total,array_reason,array_id,array_aid,array_attendancetype;
    /**
     * Sent as ActionType: "All" when the first TM entry is chosen, "DistributorWise" for any other
     * TM.
     */
    String str_actiontypeeee="All";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into frameLayout, a container supplied by BaseActivity, rather
        // than set with setContentView.
        getLayoutInflater().inflate(R.layout.activity_holiday_management_rm,frameLayout);
        tv_head.setText(getIntent().getStringExtra("heading"));
        sp_dist=(Spinner)findViewById(R.id.sp_dist);
        sp_tm=(Spinner)findViewById(R.id.sp_tm);
        tv_b1 = (TextView) findViewById(R.id.tv_b1);
        tv_b2 = (TextView) findViewById(R.id.tv_b2);
        tv_b3 = (TextView) findViewById(R.id.tv_b3);
        lv_messages = (ListView) findViewById(R.id.lv_messages);
        tv_error = (TextView) findViewById(R.id.tv_error);
        progress=new CShowProgress();
        add_spdata(Holiday_management_rm.this,"rmholidayapproval","");
        // The TM list loads asynchronously; once its adapter is set the spinner reports its first
        // selection, position 0, and that listener call performs the first leave_requests load.
        get_tm("https://attendance.example/JoshAttendanceWebService.asmx/RMWiseTMList");
        sp_tm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "All TM" placeholder, so the distributor filter is cleared and
                // every request is loaded; any other position fetches that TM's distributors,
                // which get_dist finds by reading sp_tm's current position.
                if(position==0){
                    str_actiontypeeee="All";
                    str_distmno="";
                    leave_requests("https://attendance.example/JoshAttendanceWebService.asmx/GetHolidayRMWise");
                    sp_dist.setVisibility(View.INVISIBLE);
                }else{
                    str_actiontypeeee="DistributorWise";
                    get_dist("https://attendance.example/JoshAttendanceWebService.asmx/RMWiseTMWiseDistributorListWithFOSCount");
                    sp_dist.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_dist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Select Distributor" placeholder and is ignored, including the
                // automatic selection that follows each new distributor adapter, so requests load
                // only once a real distributor is picked.
                if(position!=0){
                    sort_type="0";
                    // Because array_dstmno has the placeholder at index 0, spinner position 2 maps
                    // to the second distributor returned by the service.
                    str_distmno=array_dstmno[sp_dist.getSelectedItemPosition()];
                    leave_requests("https://attendance.example/JoshAttendanceWebService.asmx/GetHolidayRMWise");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Each of the three tabs sets sort_type, gives itself the selected drawable and black
        // text, turns the other two transparent with gray text, and reloads so the VerifyStatus
        // filter is applied again.
        tv_b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sort_type="0";
                tv_b1.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b2.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.black));
                tv_b2.setTextColor(getResources().getColor(R.color.gray));
                tv_b3.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b3.setTextColor(getResources().getColor(R.color.gray));
                leave_requests("https://attendance.example/JoshAttendanceWebService.asmx/GetHolidayRMWise");
            }
        });

        tv_b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sort_type="1";
                tv_b2.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b1.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.gray));
                tv_b2.setTextColor(getResources().getColor(R.color.black));
                tv_b3.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b3.setTextColor(getResources().getColor(R.color.gray));
                leave_requests("https://attendance.example/JoshAttendanceWebService.asmx/GetHolidayRMWise");
            }
        });
        tv_b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sort_type="2";
                tv_b3.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b1.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.gray));
                tv_b3.setTextColor(getResources().getColor(R.color.black));
                tv_b2.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b2.setTextColor(getResources().getColor(R.color.gray));
                leave_requests("https://attendance.example/JoshAttendanceWebService.asmx/GetHolidayRMWise");
            }
        });
    }
    /**
     * Hides the TM spinner and shows progress until the reply is handled; the spinner becomes
     * visible again only on a success code.
     */
    public void get_tm(final String str_api){
        sp_tm.setVisibility(View.INVISIBLE);
        progress.showProgress(Holiday_management_rm.this);
        Thread loadThread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient=new DefaultHttpClient();
                    HttpPost httpPost=new HttpPost(str_api);
                    // Posts MobileNo, s_key and CircleName, read through BaseActivity.get_spdata,
                    // as a URL-encoded form body.
                    List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", BaseActivity.get_spdata(Holiday_management_rm.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", BaseActivity.get_spdata(Holiday_management_rm.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", BaseActivity.get_spdata(Holiday_management_rm.this, "circlename")));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    BasicResponseHandler responseHandler=new BasicResponseHandler();
                    String response=httpClient.execute(httpPost, responseHandler);
                    try{
                        // The reply is wrapped in brackets so a single JSON object parses as a
                        // one-element array; for such a reply the loop runs once.
                        JSONArray jsonArray=new JSONArray("["+response+"]");
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject jsonObject=(JSONObject)jsonArray.get(i);
                            string_success=jsonObject.getString("XCNF1");
                            string_message=jsonObject.getString("XCNF2");
                            // "0X1" in XCNF1 is the only code that is treated as success; on any
                            // other code the XCNF2 text is shown in a toast.
                            if(string_success.equalsIgnoreCase("0X1")){
                                String string_dstlists=jsonObject.getString("dstlists");
                                try{
                                    JSONArray jsonArrayp=new JSONArray(string_dstlists);
                                    // The arrays are one longer than the list to hold the
                                    // placeholder: three TMs give length 4, with "All TM" and an
                                    // empty number at index 0.
                                    array_tmname=new String[jsonArrayp.length()+1];
                                    array_tmmno=new String[jsonArrayp.length()+1];
                                    array_tmname[0]="All TM";
                                    array_tmmno[0]="";
                                    for(int j=0; j<jsonArrayp.length(); j++){
                                        JSONObject jsonObjectp=(JSONObject)jsonArrayp.get(j);
                                        array_tmname[j+1]=jsonObjectp.getString("TMName");
                                        array_tmmno[j+1]=jsonObjectp.getString("TMNo");
                                    }
                                }catch (Exception e){
                                    // Rethrowing sends JSON errors, as well as HTTP failures, to
                                    // the outer catch, so a malformed reply also shows "Network
                                    // error".
                                    throw e;
                                }
                            }
                        }
                    }catch (Exception e){
                        throw e;
                    }
                    // Views may only be touched on the main thread, so hiding progress and binding
                    // the spinner adapter happen inside runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if(string_success.equalsIgnoreCase("0X1")){
                                ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(Holiday_management_rm.this,android.R.layout.simple_spinner_item,
                                        array_tmname);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp_tm.setAdapter(dataAdapter);
                                sp_tm.setVisibility(View.VISIBLE);
                            }else{
                                Toast.makeText(Holiday_management_rm.this, string_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Toast.makeText(Holiday_management_rm.this, "Network error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        loadThread.start();
    }
    /**
     * Works like get_tm but fetches the distributors of one TM and fills sp_dist, adding
     * TMMobileNo to the posted fields.
     */
    public void get_dist(final String str_api){
        sp_dist.setVisibility(View.INVISIBLE);
        progress.showProgress(Holiday_management_rm.this);
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(str_api);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", BaseActivity.get_spdata(Holiday_management_rm.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", BaseActivity.get_spdata(Holiday_management_rm.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", BaseActivity.get_spdata(Holiday_management_rm.this, "circlename")));
                    // The selected TM position is read on the worker thread; because array_tmmno
                    // keeps its placeholder at index 0, the position indexes the matching number
                    // directly.
                    nameValuePairs.add(new BasicNameValuePair("TMMobileNo", array_tmmno[sp_tm.getSelectedItemPosition()]));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    BasicResponseHandler responseHandler = new BasicResponseHandler();
                    String response = httpClient.execute(httpPost, responseHandler);
                    try {
                        JSONArray jsonArray = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String string_dstlists = jsonObject.getString("dstlists");
                                try {
                                    JSONArray jsonArrayp = new JSONArray(string_dstlists);
                                    // Sized one past the list so index 0 can hold "Select
                                    // Distributor" with an empty number, keeping array_dstmno
                                    // aligned with spinner positions.
                                    array_dstname = new String[jsonArrayp.length() + 1];
                                    array_dstmno = new String[jsonArrayp.length() + 1];
                                    array_dstname[0] = "Select Distributor";
                                    array_dstmno[0]="";
                                    for (int j = 0; j < jsonArrayp.length(); j++) {
                                        JSONObject jsonObjectp = (JSONObject) jsonArrayp.get(j);
                                        array_dstname[j + 1] = jsonObjectp.getString("DistributorName");
                                        array_dstmno[j + 1] = jsonObjectp.getString("DistributorNo");
                                    }
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Setting a new adapter resets sp_dist to position 0, which its
                            // listener skips, so the request list keeps showing until a
                            // distributor is chosen.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Holiday_management_rm.this, android.R.layout.simple_spinner_item, array_dstname);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp_dist.setAdapter(dataAdapter);
                                sp_dist.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(Holiday_management_rm.this, string_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Toast.makeText(Holiday_management_rm.this, "Network error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        loadThread.start();
    }
    /**
     * Clears the shared lists and hides the list view on the UI thread before the worker starts,
     * so the worker appends to empty lists; it reads str_distmno, str_actiontypeeee and sort_type
     * at run time.
     */
    public void leave_requests(final String str_api){
        list_dst.clear();
        list_dstmno1.clear();
        list_from.clear();
        list_to.clear();
        list_total.clear();
        list_reason.clear();
        list_id.clear();
        list_aid.clear();
        list_attendancetype.clear();
        progress.showProgress(Holiday_management_rm.this);
        lv_messages.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        Thread loadThread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient=new DefaultHttpClient();
                    HttpPost httpPost=new HttpPost(str_api);
                    // Adds DistributorNo and ActionType to the three session fields used by the
                    // other loaders.
                    List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(5);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", BaseActivity.get_spdata(Holiday_management_rm.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", BaseActivity.get_spdata(Holiday_management_rm.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", BaseActivity.get_spdata(Holiday_management_rm.this, "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("DistributorNo", str_distmno));
                    nameValuePairs.add(new BasicNameValuePair("ActionType",str_actiontypeeee));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    BasicResponseHandler responseHandler=new BasicResponseHandler();
                    String response=httpClient.execute(httpPost, responseHandler);
                    try{
                        JSONArray jsonArray=new JSONArray("["+response+"]");
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject jsonObject=(JSONObject)jsonArray.get(i);
                            // Uses its own status fields so a spinner load running at the same
                            // time cannot change the code this method checks.
                            string_success1=jsonObject.getString("XCNF1");
                            string_message1=jsonObject.getString("XCNF2");
                            if(string_success1.equalsIgnoreCase("0X1")){
                                String string_dstlists=jsonObject.getString("dstlists");
                                try{
                                    // Any error while reading records is caught by the empty catch
                                    // below, so records added before the failure are still shown
                                    // and the reply still counts as a success.
                                    JSONArray jsonArrayp=new JSONArray(string_dstlists);
                                    for(int j=0; j<jsonArrayp.length(); j++){
                                        JSONObject jsonObjectp=(JSONObject)jsonArrayp.get(j);
                                        // Filtering happens on the device: with sort_type "1" a
                                        // record whose VerifyStatus is "1" is kept and one with
                                        // "0" or "2" is skipped, compared ignoring case.
                                        if(jsonObjectp.getString("VerifyStatus").equalsIgnoreCase(sort_type)) {
                                            list_dst.add(jsonObjectp.getString("RetailerName"));
                                            list_dstmno1.add(jsonObjectp.getString("DistributorNo"));
                                            list_from.add(jsonObjectp.getString("FromDate"));
                                            list_to.add(jsonObjectp.getString("ToDate"));
                                            list_total.add(jsonObjectp.getString("HolidayCount"));
                                            // HolidayType fills both list_reason and
                                            // list_attendancetype, so the adapter receives the
                                            // same text in two arrays.
                                            list_reason.add(jsonObjectp.getString("HolidayType"));
                                            // An empty id is added for every kept record so
                                            // list_id stays as long as the other lists.
                                            list_id.add("");
                                            list_aid.add(jsonObjectp.getString("VerifyStatus"));
                                            list_attendancetype.add(jsonObjectp.getString("HolidayType"));
                                        }
                                    }
                                }catch (Exception e){
                                }
                            }
                        }
                    }catch (Exception e){
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Copies each list into an array of the same size; toArray fills the
                            // presized array, so every array handed to the adapter has
                            // list_dst.size() entries.
                            if(string_success1.equalsIgnoreCase("0X1")){
                                lv_messages.setVisibility(View.VISIBLE);
                                array_dst=new String[list_dst.size()];
                                array_dstmno1=new String[list_dst.size()];
                                array_from=new String[list_dst.size()];
                                array_to=new String[list_dst.size()];
                                array_total=new String[list_dst.size()];
                                array_reason=new String[list_dst.size()];
                                array_id=new String[list_dst.size()];
                                array_aid=new String[list_dst.size()];
                                array_attendancetype=new String[list_dst.size()];
                                array_dst=list_dst.toArray(array_dst);
                                array_dstmno1=list_dstmno1.toArray(array_dstmno1);
                                array_from=list_from.toArray(array_from);
                                array_to=list_to.toArray(array_to);
                                array_total=list_total.toArray(array_total);
                                array_reason=list_reason.toArray(array_reason);
                                array_id=list_id.toArray(array_id);
                                array_aid=list_aid.toArray(array_aid);
                                array_attendancetype=list_attendancetype.toArray(array_attendancetype);
                                // Arguments are positional: array_id comes before array_dstmno1
                                // here, followed by the "rm" tag and the current sort_type.
                                Adapter_leave_requests adapter_leave_requests_p=new Adapter_leave_requests(Holiday_management_rm.this,
                                        array_dst,array_from,array_to,array_total,array_reason,array_id,
                                        array_dstmno1,array_aid,array_attendancetype,"rm",sort_type);
                                lv_messages.setAdapter(adapter_leave_requests_p);
                                // With a success code and no matching records, the empty list
                                // stays visible and "No Data Found" is shown in tv_error.
                                if(list_dst.size()<=0){
                                    tv_error.setText("No Data Found");
                                }
                            }else{
                                // On a non-success code the list stays hidden and the XCNF2 text
                                // goes into tv_error instead of a toast.
                                tv_error.setText(string_message1);
                            }
                        }
                    });

                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Any exception, including a JSON parse error rethrown above, leaves
                            // the list hidden and shows "Network Error" in tv_error.
                            tv_error.setText("Network Error");
                        }
                    });
                }
            }
        });
        loadThread.start();
    }
}
