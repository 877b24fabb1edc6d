/*
 * Loads FAQ entries from the server and shows them as an expandable list, one question per group
 * with its answer as the only child. get_data_from_server posts the stored mobile, session key,
 * user type and circle name on a worker thread and fills the question and answer arrays. Then, on
 * the UI thread, prepareListData turns them into the header list and the map the adapter needs.
 * Only one group stays expanded at a time. While the screen is resumed, its FAQ entry in the base
 * navigation is shown red and cannot be clicked.
 */
package welberia.joshhighsir.activities.common;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.adapter.ExpandableListAdapterFAQ;
import welberia.joshhighsir.utils.CShowProgress;

import java.util.ArrayList;
import java.util.HashMap;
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

public class Faq extends BaseActivity {
CShowProgress progress;
TextView tv_error;
    ExpandableListAdapterFAQ listAdapter;
    ExpandableListView mListView_faq;
    String string_success,string_message;
    /**
     * Parallel arrays filled on the worker thread: index i holds the i-th question and its answer,
     * each prefixed with an underlined HTML label.
     */
    String[] array_ques=null;
    String[] array_ans=null;
    List<String> listDataHeader;
    /**
     * Maps each question text to a one-element list holding its answer.
     */
    HashMap<String, List<String>> listDataChild;
    /**
     * Group expanded most recently, or -1 before any group has been expanded; collapsing a group
     * does not reset it.
     */
    private int lastExpandedPosition = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_faq, frameLayout);
        tv_head.setText("FAQ");
        progress=new CShowProgress();
        tv_error=(TextView)findViewById(R.id.tv_error);
        mListView_faq = (ExpandableListView) findViewById(R.id.faq_list);

        // ExpandableListView on group click listener
        mListView_faq.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false lets the list run its default expand or collapse on click.
                return false;
            }
        });

        // ExpandableListView Group expanded listener
        mListView_faq.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // ExpandableListView Group collapsed listener
        mListView_faq.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // Keeps only one group expanded at a time
        mListView_faq.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // A view holds one expand listener, so this one replaces the empty listener set
                // above. Example: expanding group 0 records 0; expanding group 4 then collapses 0
                // and records 4.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    mListView_faq.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;

            }
        });
        // Starts loading right away; the list has no adapter until a successful response arrives.
        fill_data();
    }
    public void fill_data(){
String str_apu="https://service.example/JoshAttendanceWebService.asmx/Faq";
        get_data_from_server(str_apu);
    }

    /**
     * Must run only after a successful response has filled both arrays, since it takes the loop
     * bound from array_ques and reads array_ans at the same index. Headers keep server order. If
     * two questions have identical text, the map keeps the later answer for both headers.
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        // Adding header data
        for(int i=0;i<array_ques.length;i++)
        {
            listDataHeader.add(array_ques[i]);
        }
        for (int i = 0; i < array_ques.length; i++) {
            List<String> queAns = new ArrayList<String>();
            queAns.clear();
            queAns.add(array_ans[i]);

            listDataChild.put(listDataHeader.get(i), queAns); // Header, Child data
        }
    }

    /**
     * Clears any earlier error text, then shows progress until the UI-thread block hides it in
     * either outcome.
     */
    public void get_data_from_server(final String str_api) {
        tv_error.setText("");
        progress.showProgress(this);
        new Thread(new Runnable() {
            public void run() {
                try {

                    HttpClient httpclient = new DefaultHttpClient(); // Create HTTP Client
                    HttpPost httppost = new HttpPost(str_api); // Make POST request to the given URL
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Faq.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Faq.this,"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("UserType",get_spdata(Faq.this,"utype")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(Faq.this,"circlename")));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    final String response = httpclient.execute(httppost, responseHandler);
                    try {
                        final JSONArray jsonArray = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            if(string_success.equalsIgnoreCase("0X1")) {

                                // getString returns the dstlists value as text, which is parsed
                                // again as an array. An empty list gives zero-length arrays and an
                                // empty adapter.
                                JSONArray productArray=new JSONArray(jsonObject.getString("dstlists"));
                                array_ques=new String[productArray.length()];
                                array_ans=new String[productArray.length()];

                                for(int j=0;j<productArray.length();j++)
                                {
                                    JSONObject jsonObject1 = (JSONObject) productArray.get(j);
                                    array_ques[j]="<u>Q.</u> "+jsonObject1.getString("Question");
                                    array_ans[j]="<u>Ans.</u> "+jsonObject1.getString("Answer");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a missing key, is shown as Network Error
                        // through the else branch below.
                        string_success = null;
                        string_message = "Network Error";
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            if("0X1".equalsIgnoreCase(string_success)) {
                                // Builds the headers and children on the UI thread just before the
                                // adapter is created, using arrays written by the worker thread.
                                prepareListData();

                                listAdapter = new ExpandableListAdapterFAQ(Faq.this, listDataHeader, listDataChild);

                                // setting list adapter
                                mListView_faq.setAdapter(listAdapter);
                            }
                            else {
                                tv_error.setText(string_message);
                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            progress.hideProgress();
                            // Request failures, such as connection errors or HTTP status 300 and
                            // above, show a fixed message instead of the exception text.
                            tv_error.setText("Network Error");
                        }
                    });
                }
            }
        }).start();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the FAQ navigation entry as the current screen: not clickable, with red text and a
        // red-tinted icon.
        ll_faqs.setClickable(false);
        tv_faqq.setTextColor(getResources().getColor(R.color.red));
        iv_faqq.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.red), PorterDuff.Mode.MULTIPLY);    }

    @Override
    protected void onPause() {
        super.onPause();
        // Restores the entry to clickable with white text and icon once this screen is no longer
        // in front.
        ll_faqs.setClickable(true);
        tv_faqq.setTextColor(getResources().getColor(R.color.white));
        iv_faqq.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.MULTIPLY);    }

}
