/*
 * Shows speed test records fetched from a web service, lets the user filter them by customer
 * mobile number, and opens a detail screen for a tapped row. get_data posts three stored values on
 * a worker thread and parses the reply into nineteen parallel String arrays, one entry per record.
 * It then passes nine of those arrays to Adapter_apeedtest on the UI thread. Each non-empty search
 * keystroke copies the matching rows into a second set of arrays ending in 1, and click_type
 * records which set the list is showing so that item clicks read from the same set. Returning from
 * the add screen with request code 11 reloads the data.
 */
package welberia.joshhighsir.activities.fos;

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
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.adapter.Adapter_apeedtest;
import welberia.joshhighsir.utils.CShowProgress;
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

public class Speed_test extends BaseActivity {
    /**
     * "before_search" means the list is bound to the full arrays. Any other value means it is
     * bound to the filtered arrays; the search watcher sets "after_search". Item clicks compare
     * with equalsIgnoreCase.
     */
    String click_type = "before_search";

    /**
     * Holds the original row index of each search match as a decimal string, such as "0" and "3".
     * These are parsed back with Integer.parseInt when the filtered arrays are filled.
     */
    ArrayList<String> array_list_count = new ArrayList<String>();

    MovableFloatingActionButton fb_add;
    EditText et_search;
    TextView tv_error;

    ListView lv_speedtest;

    String string_success, string_message;
    /**
     * Index j in every one of these arrays describes the same record, which is row j of the
     * reply's dstlists. All nineteen arrays are replaced whenever a response reports "0X1".
     */
    String[] array_name, array_mobile, array_upload, array_download, array_lat, array_long, array_image, array_date, array_time, array_shopname, array_location, array_city, array_retailerimage, array_airtelimage, array_jioimage, array_ju, array_jd, array_au, array_ad;

    /**
     * Filtered copies that are rebuilt on each non-empty keystroke. While click_type is
     * "after_search", list position i corresponds to index i here.
     */
    String[] array_name1, array_mobile1, array_upload1, array_download1, array_lat1, array_long1, array_image1, array_date1, array_time1, array_shopname1, array_location1, array_city1, array_retailerimage1, array_airtelimage1, array_jioimage1, array_ju1, array_jd1, array_au1, array_ad1;


    Adapter_apeedtest ast;

    CShowProgress progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // frameLayout and tv_head are inherited from BaseActivity, and this screen's layout is
        // inflated into that frame.
        getLayoutInflater().inflate(R.layout.activity_speed_test, frameLayout);

        tv_head.setText("Speed test");
        progress = new CShowProgress();

        et_search = (EditText) findViewById(R.id.et_search);
        fb_add = (MovableFloatingActionButton) findViewById(R.id.fb_add);
        tv_error = (TextView) findViewById(R.id.tv_error);

        lv_speedtest = (ListView) findViewById(R.id.lv_speedtest);

        fb_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), add_speed_test.class);
                // Request code 11 is the value onActivityResult checks before reloading the list.
                startActivityForResult(intent, 11);
            }
        });

        lv_speedtest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is only meaningful in the array set the current adapter was built
                // from. Keeping click_type in step with the adapter is what makes the detail
                // screen show the tapped row.
                if (click_type.equalsIgnoreCase("before_search")) {
                    Intent intent = new Intent(getApplicationContext(), Speedtest_details.class);
                    // All nineteen fields are sent, including ten the list adapter never receives.
                    // The time extra is an empty string for every row, because get_data fills it
                    // that way.
                    intent.putExtra("name", array_name[i]);
                    intent.putExtra("mobile", array_mobile[i]);
                    intent.putExtra("upload", array_upload[i]);
                    intent.putExtra("download", array_download[i]);
                    intent.putExtra("lat", array_lat[i]);
                    intent.putExtra("long", array_long[i]);
                    intent.putExtra("image", array_image[i]);
                    intent.putExtra("retailerimage", array_retailerimage[i]);
                    intent.putExtra("date", array_date[i]);
                    intent.putExtra("time", array_time[i]);
                    intent.putExtra("shopname", array_shopname[i]);
                    intent.putExtra("location", array_location[i]);
                    intent.putExtra("city", array_city[i]);
                    intent.putExtra("jioimage", array_jioimage[i]);
                    intent.putExtra("airtelimage", array_airtelimage[i]);
                    intent.putExtra("ju", array_ju[i]);
                    intent.putExtra("jd", array_jd[i]);
                    intent.putExtra("au", array_au[i]);
                    intent.putExtra("ad", array_ad[i]);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), Speedtest_details.class);
                    intent.putExtra("name", array_name1[i]);
                    intent.putExtra("mobile", array_mobile1[i]);
                    intent.putExtra("upload", array_upload1[i]);
                    intent.putExtra("download", array_download1[i]);
                    intent.putExtra("lat", array_lat1[i]);
                    intent.putExtra("long", array_long1[i]);
                    intent.putExtra("image", array_image1[i]);
                    intent.putExtra("retailerimage", array_retailerimage1[i]);
                    intent.putExtra("date", array_date1[i]);
                    intent.putExtra("time", array_time1[i]);
                    intent.putExtra("shopname", array_shopname1[i]);
                    intent.putExtra("location", array_location1[i]);
                    intent.putExtra("city", array_city1[i]);
                    intent.putExtra("jioimage", array_jioimage1[i]);
                    intent.putExtra("airtelimage", array_airtelimage1[i]);
                    intent.putExtra("ju", array_ju1[i]);
                    intent.putExtra("jd", array_jd1[i]);
                    intent.putExtra("au", array_au1[i]);
                    intent.putExtra("ad", array_ad1[i]);
                    startActivity(intent);
                }
            }
        });

        // Starts the first load once the click listeners are attached. The list stays empty until
        // the worker thread posts its result.
        get_data();

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text filters the list. Clearing the box takes the else branch and
                // restores the full list.
                if (charSequence.length() > 0) {
                    click_type = "after_search";

                    // Cleared so that indexes from the previous keystroke do not mix with the new
                    // matches.
                    array_list_count.clear();

                    try {
                        // Matching is a case-insensitive substring test on the mobile number only.
                        // For example, the query "98" matches "9812345678" and also "1298000000".
                        for (int k = 0; k < array_mobile.length; k++) {
                            if (array_mobile[k].toLowerCase().contains(et_search.getText().toString().toLowerCase())) {
                                array_list_count.add("" + k);
                            }
                            // after the last row, copy the matching rows into the filtered arrays
                            if (k == array_mobile.length - 1) {
                                // Every filtered array is sized to the match count. With 5 rows
                                // and 2 matches, each has length 2.
                                array_name1 = new String[array_list_count.size()];
                                array_mobile1 = new String[array_list_count.size()];
                                array_upload1 = new String[array_list_count.size()];
                                array_download1 = new String[array_list_count.size()];
                                array_lat1 = new String[array_list_count.size()];
                                array_long1 = new String[array_list_count.size()];
                                array_image1 = new String[array_list_count.size()];
                                array_date1 = new String[array_list_count.size()];
                                array_time1 = new String[array_list_count.size()];
                                array_shopname1 = new String[array_list_count.size()];
                                array_location1 = new String[array_list_count.size()];
                                array_city1 = new String[array_list_count.size()];
                                array_retailerimage1 = new String[array_list_count.size()];
                                array_airtelimage1 = new String[array_list_count.size()];
                                array_jioimage1 = new String[array_list_count.size()];
                                array_ju1 = new String[array_list_count.size()];
                                array_jd1 = new String[array_list_count.size()];
                                array_au1 = new String[array_list_count.size()];
                                array_ad1 = new String[array_list_count.size()];


                                // j is the position in the filtered list, and
                                // array_list_count.get(j) is the original row. For example,
                                // matches at rows 1 and 4 give array_name1 = {array_name[1],
                                // array_name[4]}.
                                for (int j = 0; j < array_list_count.size(); j++) {
                                    array_name1[j] = array_name[Integer.parseInt(array_list_count.get(j))];
                                    array_mobile1[j] = array_mobile[Integer.parseInt(array_list_count.get(j))];
                                    array_upload1[j] = array_upload[Integer.parseInt(array_list_count.get(j))];
                                    array_download1[j] = array_download[Integer.parseInt(array_list_count.get(j))];
                                    array_lat1[j] = array_lat[Integer.parseInt(array_list_count.get(j))];
                                    array_long1[j] = array_long[Integer.parseInt(array_list_count.get(j))];
                                    array_image1[j] = array_image[Integer.parseInt(array_list_count.get(j))];
                                    array_date1[j] = array_date[Integer.parseInt(array_list_count.get(j))];
                                    array_time1[j] = array_time[Integer.parseInt(array_list_count.get(j))];
                                    array_shopname1[j] = array_shopname[Integer.parseInt(array_list_count.get(j))];
                                    array_location1[j] = array_location[Integer.parseInt(array_list_count.get(j))];
                                    array_city1[j] = array_city[Integer.parseInt(array_list_count.get(j))];
                                    array_retailerimage1[j] = array_retailerimage[Integer.parseInt(array_list_count.get(j))];
                                    array_airtelimage1[j] = array_airtelimage[Integer.parseInt(array_list_count.get(j))];
                                    array_jioimage1[j] = array_jioimage[Integer.parseInt(array_list_count.get(j))];
                                    array_ju1[j] = array_ju[Integer.parseInt(array_list_count.get(j))];
                                    array_jd1[j] = array_jd[Integer.parseInt(array_list_count.get(j))];
                                    array_au1[j] = array_au[Integer.parseInt(array_list_count.get(j))];
                                    array_ad1[j] = array_ad[Integer.parseInt(array_list_count.get(j))];
                                }
                                tv_error.setText("");
                                // The adapter is replaced rather than updated, so the ListView
                                // always shows the arrays built just above.
                                ast = new Adapter_apeedtest(Speed_test.this, array_name1, array_mobile1, array_upload1, array_download1, array_lat1, array_long1, array_image1, array_date1, array_time1);
                                lv_speedtest.setAdapter(ast);
                                // With no matches the empty adapter is still set, which clears the
                                // list, and the message explains why it is blank.
                                if (ast.isEmpty()) {
                                    tv_error.setText("No Data Found");
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // Clears any "No Data Found" message and switches clicks back to the full
                    // arrays before rebinding them.
                    tv_error.setText("");
                    click_type = "before_search";

                    ast = new Adapter_apeedtest(Speed_test.this, array_name, array_mobile, array_upload, array_download, array_lat, array_long, array_image, array_date, array_time);
                    lv_speedtest.setAdapter(ast);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so returning from the add screen by any means triggers a
        // reload.
        if (requestCode == 11) {
            try {
                get_data();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void get_data() {
        // The spinner is shown on the UI thread before the worker starts. The success path and the
        // failure path both hide it.
        progress.showProgress(Speed_test.this);
        tv_error.setText("");
        // The request runs off the main thread because Android rejects network access on the UI
        // thread. Every view change happens inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://api.example/AttendanceWebService.asmx/GetSpeedTest");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    // The form fields MobileNo, s_key and CircleName are read through get_spdata
                    // under the keys mobile, session_id and circlename.
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Speed_test.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Speed_test.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Speed_test.this, "circlename")));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // BasicResponseHandler returns the body as a string and throws for a status of
                    // 300 or above. That exception reaches the outermost catch, which shows
                    // "Network Error".
                    String res = httpClient.execute(httpPost, new BasicResponseHandler());
                    try {
                        // the response is a single object; wrap it so it parses as an array
                        JSONArray jsonArray = new JSONArray("[" + res + "]");
                        // Because of the wrapping, this loop runs once for a single-object reply.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            // XCNF1 carries the status code that is compared with "0X1". XCNF2
                            // carries the text shown in tv_error when the status is anything else.
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            // The arrays are rebuilt only on "0X1". Any other status leaves the
                            // previously loaded arrays in place.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // dstlists is read as a string and parsed as its own JSON array of
                                // record objects.
                                String a_res = jsonObject.getString("dstlists");
                                try {
                                    JSONArray a_jsonArray = new JSONArray(a_res);

                                    // Every array gets the same length, the row count, so one
                                    // index addresses one record in all nineteen. An empty
                                    // dstlists gives zero-length arrays and an empty list.
                                    array_name = new String[a_jsonArray.length()];
                                    array_mobile = new String[a_jsonArray.length()];
                                    array_upload = new String[a_jsonArray.length()];
                                    array_download = new String[a_jsonArray.length()];
                                    array_lat = new String[a_jsonArray.length()];
                                    array_long = new String[a_jsonArray.length()];
                                    array_image = new String[a_jsonArray.length()];
                                    array_retailerimage = new String[a_jsonArray.length()];
                                    array_airtelimage = new String[a_jsonArray.length()];
                                    array_jioimage = new String[a_jsonArray.length()];
                                    array_date = new String[a_jsonArray.length()];
                                    array_time = new String[a_jsonArray.length()];
                                    array_shopname = new String[a_jsonArray.length()];
                                    array_location = new String[a_jsonArray.length()];
                                    array_city = new String[a_jsonArray.length()];
                                    array_ju = new String[a_jsonArray.length()];
                                    array_jd = new String[a_jsonArray.length()];
                                    array_au = new String[a_jsonArray.length()];
                                    array_ad = new String[a_jsonArray.length()];

                                    for (int j = 0; j < a_jsonArray.length(); j++) {
                                        JSONObject a_jsonObject = (JSONObject) a_jsonArray.get(j);
                                        // If any row lacks one of these keys, getString throws.
                                        // The rethrows below carry that to the outermost catch, so
                                        // a single bad row clears the list and shows "Network
                                        // Error".
                                        array_name[j] = a_jsonObject.getString("CustomerName");
                                        array_mobile[j] = a_jsonObject.getString("CustomerMobileNo");
                                        array_upload[j] = a_jsonObject.getString("UploadSpeed");
                                        array_download[j] = a_jsonObject.getString("DownloadSpeed");
                                        array_lat[j] = a_jsonObject.getString("Latitude");
                                        array_long[j] = a_jsonObject.getString("Longtitude");
                                        array_image[j] = a_jsonObject.getString("ImagePath");
                                        array_retailerimage[j] = a_jsonObject.getString("RetailerImage");
                                        array_airtelimage[j] = a_jsonObject.getString("ImagePath3");
                                        array_jioimage[j] = a_jsonObject.getString("ImagePath2");
                                        array_date[j] = a_jsonObject.getString("AddedOn");
                                        // No time field is read from the reply. The date array
                                        // takes AddedOn as sent.
                                        array_time[j] = "";
                                        array_shopname[j] = a_jsonObject.getString("RetailerShopName");
                                        array_location[j] = a_jsonObject.getString("Location");
                                        array_city[j] = a_jsonObject.getString("TownCity");
                                        array_ju[j] = a_jsonObject.getString("UploadSpeed2");
                                        array_jd[j] = a_jsonObject.getString("DownloadSpeed2");
                                        array_au[j] = a_jsonObject.getString("UploadSpeed3");
                                        array_ad[j] = a_jsonObject.getString("DownloadSpeed3");
                                    }
                                } catch (Exception e) {
                                    // Passes parse failures outward so that the "Network Error"
                                    // path handles them.
                                    throw e;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Same as the inner rethrow: any JSON error ends this attempt in the
                        // outermost catch.
                        throw e;
                    }

                    // The fields written on the worker thread are read here on the UI thread to
                    // update the views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Putting the constant first keeps the comparison from failing if
                            // string_success is null.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                // Reset because the new adapter shows the full arrays, even if the
                                // search box still holds text.
                                click_type = "before_search";
                                ast = new Adapter_apeedtest(Speed_test.this, array_name, array_mobile, array_upload, array_download, array_lat, array_long, array_image, array_date, array_time);
                                lv_speedtest.setAdapter(ast);
                            } else {
                                // The server's XCNF2 text is shown as sent. The existing adapter
                                // stays bound, so earlier rows remain visible.
                                tv_error.setText(string_message);
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // A null adapter empties the list, so no stale rows remain under the
                            // error message.
                            lv_speedtest.setAdapter(null);
                            tv_error.setText("Network Error");
                        }
                    });
                }
            }
        }).start();
    }
}
