/*
 * Shows a searchable list of Vartalaap records fetched from a web service, and opens a detail
 * screen for a tapped row. get_data posts the stored mobile number, session key and circle name on
 * a background thread. It parses the JSON reply into nineteen parallel String arrays, one entry
 * per record, and then builds the list adapter on the UI thread. Typing in the search box copies
 * the rows whose subject matches into a second set of arrays with the suffix 1, and click_type
 * records which set the list shows so that a tap reads from the same set. The floating button
 * opens the Vartalaap screen with request code 11, and any result for that code reloads the list.
 */
package welberia.joshhighsir.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.adapter.Adapter_vartalaap;
import welberia.joshhighsir.utils.CShowProgress;
import welberia.joshhighsir.utils.MovableFloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Vartalaap_history extends BaseActivity {
    EditText et_search;
    MovableFloatingActionButton fb_add;
    ListView lv_speedtest;
    TextView tv_error;
    /**
     * Unfiltered record data, rebuilt by get_data. All nineteen arrays share one length, and index
     * i in each belongs to the same record; both the filter and the tap handler rely on this.
     */
    String[] array_subject,array_date,array_dse_count,array_tsx_count,array_distributor_count,array_expenses,array_lat,array_long,array_image,array_ad,array_au,array_participants,array_topics_covered,array_promoter_count,array_location,array_retailer_count,
            array_retailerimage,array_airtelimage,array_jioimage;
    /**
     * Filtered copies built by the search listener. They have the same parallel layout, are sized
     * to the number of matches, and stay null until the first non-empty search reaches the copy
     * step.
     */
    String[] array_subject1,array_date1,array_dse_count1,array_tsx_count1,array_distributor_count1,array_expenses1,array_lat1,array_long1,array_image1,array_ad1,array_au1,array_participants1,array_topics_covered1,array_promoter_count1,array_location1,array_retailer_count1,
            array_retailerimage1,array_airtelimage1,array_jioimage1;
    Adapter_vartalaap adapter;
    /**
     * Selects which array set a list tap reads from: before_search for the full arrays,
     * after_search for the filtered ones. It must change together with the adapter, or a tap would
     * index the wrong set.
     */
    String click_type="before_search";
    CShowProgress progress;
    /**
     * Written on the background thread from XCNF1 and XCNF2 of the reply and read afterwards on
     * the UI thread. They keep their previous values if a later reply cannot be parsed that far.
     */
    String string_success,string_message;
    /**
     * Indices into the full arrays of the rows that match the current search. They are stored as
     * strings and parsed back with Integer.parseInt when the rows are copied.
     */
    ArrayList<String> array_list_count=new ArrayList<>();
    /**
     * Scratch total, reset for each record while parsing. Only its per-row value, stored in
     * array_participants, is used.
     */
    int total_participants=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates this screen's layout into frameLayout, inherited from BaseActivity, so the
        // views looked up below come from that layout.
        getLayoutInflater().inflate(R.layout.activity_vartalaap_history, frameLayout);
        tv_head.setText("Vartalaap history");
        progress=new CShowProgress();
        et_search=(EditText)findViewById(R.id.et_search);
        fb_add=(MovableFloatingActionButton)findViewById(R.id.fb_add);
        tv_error=(TextView)findViewById(R.id.tv_error);
        lv_speedtest=(ListView)findViewById(R.id.lv_speedtest);
        fb_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(getApplicationContext(),Vartalaap.class);
                // Request code 11 is the value onActivityResult checks to reload the list after
                // the add screen closes.
                startActivityForResult(intent,11);
            }
        });
        lv_speedtest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is an index into whichever set the adapter was built from, so
                // click_type picks the matching arrays. The full and filtered lists differ in
                // order and length, so mixing them would open the wrong record or go out of
                // bounds.
                if(click_type.equalsIgnoreCase("before_search")) {
                    Intent intent = new Intent(getApplicationContext(), VArtalaap_details.class);
                    // The extras keys do not follow the array names: for example, the subject goes
                    // under name, the TsxCount value under mobile and the participant total under
                    // jd. The detail screen receives every value under these keys.
                    intent.putExtra("name", array_subject[position]);
                    intent.putExtra("mobile", array_tsx_count[position]);
                    intent.putExtra("upload", array_distributor_count[position]);
                    intent.putExtra("download", array_expenses[position]);
                    intent.putExtra("lat", array_lat[position]);
                    intent.putExtra("long", array_long[position]);
                    intent.putExtra("image", array_image[position]);
                    intent.putExtra("retailerimage", array_retailerimage[position]);
                    intent.putExtra("date", array_date[position]);
                    intent.putExtra("time", array_dse_count[position]);
                    intent.putExtra("shopname", array_promoter_count[position]);
                    intent.putExtra("location", array_location[position]);
                    intent.putExtra("city", array_retailer_count[position]);
                    intent.putExtra("jioimage", array_jioimage[position]);
                    intent.putExtra("airtelimage", array_airtelimage[position]);
                    intent.putExtra("ju", array_topics_covered[position]);
                    intent.putExtra("jd", array_participants[position]);
                    intent.putExtra("au", array_au[position]);
                    intent.putExtra("ad", array_ad[position]);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getApplicationContext(), VArtalaap_details.class);
                    intent.putExtra("name", array_subject1[position]);
                    intent.putExtra("mobile", array_tsx_count1[position]);
                    intent.putExtra("upload", array_distributor_count1[position]);
                    intent.putExtra("download", array_expenses1[position]);
                    intent.putExtra("lat", array_lat1[position]);
                    intent.putExtra("long", array_long1[position]);
                    intent.putExtra("image", array_image1[position]);
                    intent.putExtra("retailerimage", array_retailerimage1[position]);
                    intent.putExtra("date", array_date1[position]);
                    intent.putExtra("time", array_dse_count1[position]);
                    intent.putExtra("shopname", array_promoter_count1[position]);
                    intent.putExtra("location", array_location1[position]);
                    intent.putExtra("city", array_retailer_count1[position]);
                    intent.putExtra("jioimage", array_jioimage1[position]);
                    intent.putExtra("airtelimage", array_airtelimage1[position]);
                    intent.putExtra("ju", array_topics_covered1[position]);
                    intent.putExtra("jd", array_participants1[position]);
                    intent.putExtra("au", array_au1[position]);
                    intent.putExtra("ad", array_ad1[position]);
                    startActivity(intent);
                }
            }
        });
       // Starts the first load. The list stays empty until the background request posts its
       // result.
       get_data();
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text filters from the full arrays again, so each keystroke
                // rebuilds the result instead of narrowing the previous one.
                if(s.length()>0) {
                 click_type="after_search";
                 // Cleared first so that indices from the previous keystroke don't carry over into
                 // this match list.
                 array_list_count.clear();
                    // Nothing has loaded yet if array_tsx_count is still null. The exception is
                    // swallowed and the list stays as it was.
                    try {
                        // The search matches the subject, case-insensitively. With zero
                        // records the loop body never runs, so the adapter is not replaced.
                        for (int i = 0; i < array_tsx_count.length; i++) {
                            // Example: with subjects Meet A, Review and meeting B, the text MEET
                            // matches indices 0 and 2. The filtered arrays then get length 2, and
                            // list row 1 is record 2.
                            if (array_subject[i].toLowerCase().contains(et_search.getText().toString().toLowerCase())) {
                                array_list_count.add(i + "");
                            }
                            // After the last entry, copy the matching rows into the filtered arrays
                            if(i==array_tsx_count.length-1){
                                array_subject1 = new String[array_list_count.size()];
                                array_date1 = new String[array_list_count.size()];
                                array_dse_count1 = new String[array_list_count.size()];
                                array_tsx_count1 = new String[array_list_count.size()];
                                array_distributor_count1 = new String[array_list_count.size()];
                                array_expenses1 = new String[array_list_count.size()];
                                array_lat1 = new String[array_list_count.size()];
                                array_long1 = new String[array_list_count.size()];
                                array_image1 = new String[array_list_count.size()];
                                array_promoter_count1 = new String[array_list_count.size()];
                                array_location1 = new String[array_list_count.size()];
                                array_retailer_count1 = new String[array_list_count.size()];
                                array_retailerimage1=new String[array_list_count.size()];
                                array_airtelimage1=new String[array_list_count.size()];
                                array_jioimage1=new String[array_list_count.size()];
                                array_topics_covered1=new String[array_list_count.size()];
                                array_participants1=new String[array_list_count.size()];
                                array_au1=new String[array_list_count.size()];
                                array_ad1=new String[array_list_count.size()];
                                // Each filtered row j copies every field of the record whose index
                                // is stored at position j, which keeps the original relative
                                // order.
                                for (int j = 0; j < array_list_count.size(); j++) {
                                    array_subject1[j] = array_subject[Integer.parseInt(array_list_count.get(j))];
                                    array_tsx_count1[j] = array_tsx_count[Integer.parseInt(array_list_count.get(j))];
                                    array_distributor_count1[j] = array_distributor_count[Integer.parseInt(array_list_count.get(j))];
                                    array_expenses1[j] = array_expenses[Integer.parseInt(array_list_count.get(j))];
                                    array_lat1[j] = array_lat[Integer.parseInt(array_list_count.get(j))];
                                    array_long1[j] = array_long[Integer.parseInt(array_list_count.get(j))];
                                    array_image1[j] = array_image[Integer.parseInt(array_list_count.get(j))];
                                    array_date1[j] = array_date[Integer.parseInt(array_list_count.get(j))];
                                    array_dse_count1[j] = array_dse_count[Integer.parseInt(array_list_count.get(j))];
                                    array_promoter_count1[j] = array_promoter_count[Integer.parseInt(array_list_count.get(j))];
                                    array_location1[j] = array_location[Integer.parseInt(array_list_count.get(j))];
                                    array_retailer_count1[j] = array_retailer_count[Integer.parseInt(array_list_count.get(j))];
                                    array_retailerimage1[j] = array_retailerimage[Integer.parseInt(array_list_count.get(j))];
                                    array_airtelimage1[j] = array_airtelimage[Integer.parseInt(array_list_count.get(j))];
                                    array_jioimage1[j] = array_jioimage[Integer.parseInt(array_list_count.get(j))];
                                    array_topics_covered1[j] = array_topics_covered[Integer.parseInt(array_list_count.get(j))];
                                    array_participants1[j] = array_participants[Integer.parseInt(array_list_count.get(j))];
                                    array_au1[j] = array_au[Integer.parseInt(array_list_count.get(j))];
                                    array_ad1[j] = array_ad[Integer.parseInt(array_list_count.get(j))];

                                }
                                // Clears any earlier No Data Found message before the new adapter
                                // is set. If nothing matched, the adapter is empty and the message
                                // is set again just below.
                                tv_error.setText("");
                                // The second adapter argument is array_participants, the per-record
                                // participant total computed in get_data.
                                adapter=new Adapter_vartalaap(Vartalaap_history.this,array_subject1,array_participants1,array_distributor_count1,array_expenses1,array_lat1,array_long1,array_image1,array_date1,array_dse_count1);
                                lv_speedtest.setAdapter(adapter);
                                if(adapter.isEmpty()==true){
                                    tv_error.setText("No Data Found");
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                }else{
                    // Empty text restores the full arrays and switches taps back to them.
                    tv_error.setText("");
                    click_type="before_search";
                    adapter=new Adapter_vartalaap(Vartalaap_history.this,array_subject,array_participants,array_distributor_count,array_expenses,array_lat,array_long,array_image,array_date,array_dse_count);
                    lv_speedtest.setAdapter(adapter);

                }




            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload runs for request code 11 whatever resultCode is, so backing out of the add
        // screen also refetches.
        if(requestCode==11){
            // get_data starts a thread and returns at once, so this catch sees only errors raised
            // while starting the load, not failures of the request.
            try{
              get_data();
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }

    public void get_data(){
        // The progress indicator shown here is hidden by whichever runOnUiThread block ends the
        // load, on success or on a network error.
        progress.showProgress(Vartalaap_history.this);
        tv_error.setText("");
        // The request runs off the main thread. The fields it fills are handed to the adapter only
        // inside runOnUiThread below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://api.example/JoshAttendanceWebService.asmx/GetVaartalaap");
                    // Capacity 3 matches the three form fields added below.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    // Form values come from BaseActivity.get_spdata under the keys mobile,
                    // session_id and circlename.
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", BaseActivity.get_spdata(Vartalaap_history.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", BaseActivity.get_spdata(Vartalaap_history.this,"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", BaseActivity.get_spdata(Vartalaap_history.this,"circlename")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // response is the reply body returned by post_and_close. If the call throws,
                    // parsing is skipped and the outer catch shows Network Error.
                    String response = post_and_close(httpclient, httppost);
                    try {
                        // Wrapping the reply in brackets lets a single JSON object be read as a
                        // one-element array, so the loop below runs once for it.
                        String result = "[" + response + "]";
                        JSONArray historyDataArray = new JSONArray(result);
                        for (int firstLevel = 0; firstLevel < historyDataArray.length(); firstLevel++) {
                            // The cast expects each element to be an object. Anything else throws
                            // and is swallowed by the parse catch, which leaves string_success as
                            // it was.
                            JSONObject historyDataObject = (JSONObject) historyDataArray.get(firstLevel);
                            // getString throws if XCNF1 or XCNF2 is missing, which also ends
                            // parsing with the earlier string_success kept.
                            string_success=	historyDataObject.getString("XCNF1");
                            string_message	=historyDataObject.getString("XCNF2");
                            // Records are parsed only when XCNF1 equals 0X1, ignoring case.
                            // Otherwise the arrays keep their earlier contents and the UI shows
                            // XCNF2.
                            if(string_success.equalsIgnoreCase("0X1")) {
                                String dstLists=historyDataObject.getString("dstlists");
                                try {
                                    // getString returns the text of dstlists whether the value
                                    // arrives as a nested array or as a string holding one, and
                                    // new JSONArray parses either form.
                                    JSONArray second_array=new JSONArray(dstLists);

                                    // All arrays are allocated before any row is read. If a row
                                    // throws, for example on a missing key or a non-numeric count,
                                    // the catch below leaves that row and the ones after it null,
                                    // while the success check on the UI thread still passes.
                                    array_subject = new String[second_array.length()];
                                    array_tsx_count = new String[second_array.length()];
                                    array_distributor_count = new String[second_array.length()];
                                    array_expenses = new String[second_array.length()];
                                    array_lat = new String[second_array.length()];
                                    array_long = new String[second_array.length()];
                                    array_image=new String[second_array.length()];
                                    array_retailerimage=new String[second_array.length()];
                                    array_airtelimage=new String[second_array.length()];
                                    array_jioimage=new String[second_array.length()];
                                    array_date = new String[second_array.length()];
                                    array_dse_count = new String[second_array.length()];
                                    array_promoter_count = new String[second_array.length()];
                                    array_location = new String[second_array.length()];
                                    array_retailer_count=new String[second_array.length()];
                                    array_topics_covered=new String[second_array.length()];
                                    array_participants=new String[second_array.length()];
                                    array_au=new String[second_array.length()];
                                    array_ad=new String[second_array.length()];

                                    // One JSON object per record; secondLevel is the shared index
                                    // into every array.
                                    for (int secondLevel = 0; secondLevel < second_array.length(); secondLevel++) {
                                        JSONObject historyDataObject_second = (JSONObject) second_array.get(secondLevel);
                                        total_participants=0;
                                        array_subject[secondLevel] = historyDataObject_second.getString("Subject");
                                        array_tsx_count[secondLevel] = historyDataObject_second.getString("TsxCount");
                                        array_distributor_count[secondLevel] = historyDataObject_second.getString("DistributorCount");
                                        array_expenses[secondLevel] = historyDataObject_second.getString("Expenses");
                                        array_lat[secondLevel] = historyDataObject_second.getString("Latitude");
                                        array_long[secondLevel] = historyDataObject_second.getString("Longtitude");
                                        array_image[secondLevel] = historyDataObject_second.getString("ImagePath1");
                                        array_retailerimage[secondLevel] =historyDataObject_second.getString("ImagePath2");
                                        // These two image fields are set to an empty string for
                                        // every row instead of being read from the reply.
                                        array_airtelimage[secondLevel] = "";
                                        array_jioimage[secondLevel] = "";
                                        array_date[secondLevel] = historyDataObject_second.getString("VaartalaapDate");
                                        array_dse_count[secondLevel] = historyDataObject_second.getString("DseCount");
                                        array_promoter_count[secondLevel] = historyDataObject_second.getString("PromotorCount");
                                        array_location[secondLevel] = historyDataObject_second.getString("Location");
                                        array_retailer_count[secondLevel] = historyDataObject_second.getString("RetailerCount");
                                        array_topics_covered[secondLevel] = historyDataObject_second.getString("TopicsCovered");
                                        // Total participants is the sum of all non-empty counts
                                        if(!array_tsx_count[secondLevel].equalsIgnoreCase("") && !array_tsx_count[secondLevel].equalsIgnoreCase("null")){
                                            total_participants=total_participants+Integer.parseInt(array_tsx_count[secondLevel]);
                                        }
                                        // The remaining counts are read again from the JSON object
                                        // instead of from the arrays, with the same blank and null
                                        // checks.
                                        if(!historyDataObject_second.getString("DistributorCount").equalsIgnoreCase("") && !historyDataObject_second.getString("DistributorCount").equalsIgnoreCase("null")){
                                            total_participants=total_participants+Integer.parseInt(historyDataObject_second.getString("DistributorCount"));
                                        }
                                        if(!historyDataObject_second.getString("DseCount").equalsIgnoreCase("") && !historyDataObject_second.getString("DseCount").equalsIgnoreCase("null")){
                                            total_participants=total_participants+Integer.parseInt(historyDataObject_second.getString("DseCount"));
                                        }
                                        if(!historyDataObject_second.getString("PromotorCount").equalsIgnoreCase("") && !historyDataObject_second.getString("PromotorCount").equalsIgnoreCase("null")){
                                            total_participants=total_participants+Integer.parseInt(historyDataObject_second.getString("PromotorCount"));
                                        }
                                        if(!historyDataObject_second.getString("RetailerCount").equalsIgnoreCase("") && !historyDataObject_second.getString("RetailerCount").equalsIgnoreCase("null")){
                                            total_participants=total_participants+Integer.parseInt(historyDataObject_second.getString("RetailerCount"));
                                        }
                                        // Example: TsxCount 3, DistributorCount 2, DseCount empty,
                                        // PromotorCount null and RetailerCount 5 give 3+2+5 = 10,
                                        // stored as the string 10. Expenses is not added, and a
                                        // non-numeric count makes parseInt throw, which ends
                                        // parsing of the list.
                                        array_participants[secondLevel] =total_participants+"";
                                        // These two fields are blank for every row; the detail
                                        // screen receives them under au and ad.
                                        array_au[secondLevel] = "";
                                        array_ad[secondLevel] = "";

                                    }
                                }catch (Exception e){

                                }

                            }
                        }

                    }catch (Exception e){

                    }

                    // Runs even after a parse failure, because the inner catches swallow it. The
                    // outcome then depends on string_success as it was last set.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // The constant is the receiver, so a null string_success, as before
                            // any successful parse, compares false instead of throwing.
                            if("0X1".equalsIgnoreCase(string_success)) {
                                // A reload shows the full arrays even if the search box still
                                // holds text, so click_type is set back to match what the list
                                // shows.
                                click_type="before_search";
                                // A new adapter is built on each load from the new array
                                // references, because get_data replaced the arrays rather than
                                // refilling them.
                                adapter=new Adapter_vartalaap(Vartalaap_history.this,array_subject,array_participants,array_distributor_count,array_expenses,array_lat,array_long,array_image,array_date,array_dse_count);
                                lv_speedtest.setAdapter(adapter);
                            }else{
                                tv_error.setText(string_message);
                            }
                        }
                    });
                }catch (Exception e){
                    // Reached when building the request or the call itself throws. Parse errors
                    // are caught above and never get here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // The previous list and adapter stay on screen; only the message
                            // changes.
                            tv_error.setText("Network Error");
                        }
                    });



                }
            }
        }).start();

    }

}
