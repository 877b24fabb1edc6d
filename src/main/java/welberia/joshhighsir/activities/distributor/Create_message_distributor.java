/*
 * Lets a distributor write a message and send it over HTTP form posts to field staff chosen from a
 * list. On creation the screen fills two fixed spinners, wires the date and time pickers, and
 * calls get_dst_from_server, whose background thread fetches the staff list and fills the
 * multi-select spinner. The text of the spinner's selected item view is copied into str_moblist.
 * The send handler parses that text into mob_list, then calls method_for_post_concern or
 * method_for_post_invitation. These read the form fields and mob_list on a worker thread and
 * report back through dialogs on the UI thread. The result code and message fields are shared
 * between those threads, and each request overwrites them.
 */
package welberia.joshhighsir.activities.distributor;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.CShowProgress;
import welberia.joshhighsir.utils.KeyPairBoolData;
import welberia.joshhighsir.utils.MultiSpinnerSearch;
import welberia.joshhighsir.utils.SpinnerListener;

import java.text.ParseException;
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

/**
 * Content is inflated into the frameLayout of BaseActivity, which also supplies the tv_head title
 * and the get_spdata lookup of stored values used for every request.
 */
public class Create_message_distributor extends BaseActivity {

    Calendar calendar;
    TextView tv_send;
    LinearLayout ll_invitation,ll_warningtype;
    EditText  et_message,et_place;
    TextView tv_from,tv_to,tv_date;
    Calendar myCalendar;

    /**
     * One progress indicator is shown before each network thread starts and hidden in every UI
     * callback that thread posts, whether it succeeded or failed.
     */
    CShowProgress progress;
    String message;
String[] array_messagetype={
        "Message",
        "Appreciation",
        "Warning"
};
String[] array_warningtype={
        "Discipline",
        "Performance",
        "Behaviour",
        "Integrity"
};
    /**
     * str_moblist holds the spinner's display text and keeps the sentinel Select FOS until an item
     * is selected; the send checks compare against that sentinel. string_success and
     * string_message hold the XCNF1 result code and the XCNF2 text of the last staff-list reply.
     */
    String string_success,string_message,str_moblist="Select FOS";
    /**
     * Set to From or To just before a time picker opens, so the shared onStartTimeListener knows
     * which field to fill.
     */
    String str_timetype;
    MultiSpinnerSearch searchMultiSpinnerUnlimited;
    Spinner sp_messagetype,sp_warningtype;

    /**
     * Filled by the staff-list request: array_name holds name:mobile pairs shown in the spinner,
     * array_mob holds the bare mobile numbers. array_name is reset to null when the list cannot be
     * parsed.
     */
    String[] array_name=null;
    String[] array_mob=null;
    /**
     * Mobile numbers of the current selection, rebuilt from str_moblist on each send before either
     * post method reads it on its worker thread.
     */
    ArrayList<String> mob_list=new ArrayList<>();
    String[] array_sendmno=null;
    /**
     * Date text split on slashes into day, month and year parts for the invitation post.
     */
    String[] str_dateee=null;
    /**
     * Sent as ActionType by the concern post and recomputed on every send.
     */
    String str_actiontype="AllFOS";

    /**
     * Size of the full staff list. A send whose selection has this many entries is tagged AllFOS.
     */
    int array_length=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById below, since those views live inside
        // it.
        getLayoutInflater().inflate(R.layout.activity_create_message_distributor, frameLayout);

        sp_messagetype=(Spinner)findViewById(R.id.sp_messagetype);
        ArrayAdapter aa=new ArrayAdapter(this,android.R.layout.simple_spinner_item,array_messagetype);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        tv_head.setText("Create Message");
        et_message=(EditText)findViewById(R.id.et_message);
        progress=new CShowProgress();
        ll_invitation=(LinearLayout)findViewById(R.id.ll_invitation);
        tv_date=(TextView)findViewById(R.id.tv_date);
        // Tapping the date field opens the custom date dialog instead of taking typed input.
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Month_dialog();
            }
        });
        tv_from=(TextView)findViewById(R.id.tv_from);
        tv_to=(TextView)findViewById(R.id.tv_to);
        et_place=(EditText)findViewById(R.id.et_place);
        ll_warningtype=(LinearLayout)findViewById(R.id.ll_warningtype);
         // myCalendar seeds the date picker and calendar seeds both time pickers, so the pickers
         // open at the moment the screen was created, not at the current time or the last choice.
         myCalendar = Calendar.getInstance();
        calendar = Calendar.getInstance();

        sp_warningtype=(Spinner)findViewById(R.id.sp_warningtype);
        ArrayAdapter adapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item,array_warningtype);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_warningtype.setAdapter(adapter);



        sp_messagetype.setAdapter(aa);
        tv_send=(TextView)findViewById(R.id.tv_send);
        // Both time fields share one listener, so str_timetype is set first and the callback
        // writes into the field that was tapped.
        tv_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                str_timetype="From";
                new TimePickerDialog(Create_message_distributor.this, onStartTimeListener,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();;
            }
        });
        tv_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                str_timetype="To";
                new TimePickerDialog(Create_message_distributor.this, onStartTimeListener,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();;
            }
        });
        searchMultiSpinnerUnlimited = (MultiSpinnerSearch) findViewById(R.id.searchMultiSpinnerUnlimited);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Branches on the selected type text. An Invitation also needs place, date and
                // both times, while any other type needs only message text and a selection.
                if(sp_messagetype.getSelectedItem().toString().equalsIgnoreCase("Invitation")){
                    // Every condition must hold before posting. Otherwise the else block marks
                    // each missing item separately, so all problems show at once.
                    if(et_message.length()>0 && !str_moblist.equalsIgnoreCase("Select FOS") && et_place.length()>0 && tv_date.length()>0 && tv_from.length()>0 && tv_to.length()>0){
                        mob_list.clear();

                        // Selection text is comma-separated name:mobile entries. For example,
                        // A:111,B:222 splits into entries, and element 1 of each colon split is
                        // kept, giving mob_list [111, 222].
                        array_sendmno=str_moblist.split(",");

                        for(int i=0;i<array_sendmno.length;i++){

                            String[] array_parts = array_sendmno[i].split(":");

                            mob_list.add(array_parts[1]);

                        }

                        method_for_post_invitation();
                    }else{
                        if(et_message.length()==0){
                            et_message.setError("Fill Message");
                        }
                        if(str_moblist.equalsIgnoreCase("Select FOS")){
                            Toast.makeText(Create_message_distributor.this, "Select FOS", Toast.LENGTH_SHORT).show();
                        }
                        if(et_place.length()==0){
                            et_place.setError("Fill Place");
                        }
                        if(tv_date.length()==0){
                            tv_date.setError("Select Date");
                        }
                        if(tv_from.length()==0){
                            tv_from.setError("Start Time");
                        }
                        if(tv_to.length()==0){
                            tv_to.setError("End Time");
                        }
                    }

                }else{

                    if(et_message.length()>0 && !str_moblist.equalsIgnoreCase("Select FOS")){
                        mob_list.clear();
                        array_sendmno=str_moblist.split(",");

                        for(int i=0;i<array_sendmno.length;i++){

                            String[] array_parts = array_sendmno[i].split(":");

                            mob_list.add(array_parts[1]);
                        }
                        // When the selection count equals array_length, the whole list was picked
                        // and the request goes out as AllFOS; any smaller selection is Individual.
                        // For example, three of three gives AllFOS and two of three gives
                        // Individual.
                        if(array_length==mob_list.size()){
                            str_actiontype="AllFOS";
                        }
                        else{
                            str_actiontype="Individual";
                        }
                        method_for_post_concern();
                    }else{
                        if(et_message.length()==0){
                            et_message.setError("Fill Message");
                        }
                        if(str_moblist.equalsIgnoreCase("Select FOS")){
                            Toast.makeText(Create_message_distributor.this, "Select FOS", Toast.LENGTH_SHORT).show();
                        }

                    }

                }

            }
        });
        // Started after the send handler is wired; the spinner stays hidden until the list
        // arrives.
        get_dst_from_server();
        searchMultiSpinnerUnlimited.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen text is read from the item's own view rather than the adapter data,
                // so str_moblist is whatever listTextViewSpinner currently displays.
                TextView textView=(TextView)view.findViewById(R.id.listTextViewSpinner);
                str_moblist=textView.getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Sections are shown or hidden by giving them match-parent or zero-by-zero layout params
        // rather than by changing visibility. Invitation opens the place, date and time section,
        // Appreciation and Warning open the warning-type section, and any other type closes both.
        sp_messagetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (sp_messagetype.getSelectedItem().toString().equalsIgnoreCase("Invitation")){
                    ll_warningtype.setLayoutParams(new LinearLayout.LayoutParams(0,0));
                    ll_invitation.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                else if(sp_messagetype.getSelectedItem().toString().equalsIgnoreCase("Appreciation") || sp_messagetype.getSelectedItem().toString().equalsIgnoreCase("Warning")){
                    ll_warningtype.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    ll_invitation.setLayoutParams(new LinearLayout.LayoutParams(0,0));
                }
                else{
                    ll_invitation.setLayoutParams(new LinearLayout.LayoutParams(0,0));
                    ll_warningtype.setLayoutParams(new LinearLayout.LayoutParams(0,0));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }







    /**
     * Fetches the distributor's staff list for the stored mobile and circle on a background
     * thread, because network work cannot run on the UI thread. It fills array_name, array_mob and
     * array_length, and only afterwards fills the spinner on the UI thread.
     */
    public void get_dst_from_server(){

        progress.showProgress(Create_message_distributor.this);
        // Hidden while loading so no selection can be made from an empty list; it is made visible
        // again only on success.
        searchMultiSpinnerUnlimited.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            public void run(){


                try{


                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://backend.example/JoshAttendanceWebService.asmx/DistributorWiseFosList");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(getApplicationContext(),"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(getApplicationContext(), "circlename")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a string and throws on an HTTP
                    // error status. That lands in the outer catch and shows the connectivity
                    // dialog.
                    final String response = httpClient.execute(httppost, responseHandler);
                    System.out.println("Response : " + response);

                    try{

                        // The reply is one JSON object; wrapping it in brackets lets it be read as
                        // an array of length one, so the loop runs once.
                        JSONArray jsonMainArr = new JSONArray("["+response+"]");
                        for (int i = 0; i < jsonMainArr.length(); i++) {
                            JSONObject c = (JSONObject) jsonMainArr.get(i);
                            string_success=c.getString("XCNF1");
                            string_message=c.getString("XCNF2");
                            // An XCNF1 of 0X1 marks success. Only then is dstlists parsed, a JSON
                            // array held as text.
                            if(string_success.equalsIgnoreCase("0X1")){
                                String string_distributor = c.getString("dstlists");
                                try{

                                    JSONArray dst_lists=new JSONArray(string_distributor);
                                    array_length=dst_lists.length();
                                    array_name=new String[dst_lists.length()];
                                    array_mob=new String[dst_lists.length()];

                                    for(int j=0;j<dst_lists.length();j++){
                                        JSONObject object=(JSONObject)dst_lists.get(j);

                                        // Each spinner entry is RetailerName:MobileNo, the format
                                        // the send handler later splits on the colon.
                                        array_name[j]=object.getString("RetailerName")+":"+object.getString("MobileNo");
                                        array_mob[j]=object.getString("MobileNo")+"";


                                    }
                                }catch (Exception e){
                                    // A malformed list leaves array_name null, which the UI step
                                    // below treats as failure.
                                    array_name=null;
                                }
                            }

                        }
                    }catch (Exception e){

                    }


                    runOnUiThread(new Runnable() {

                        public void run() {

                            progress.hideProgress();

                            final List<KeyPairBoolData> listArray1 = new ArrayList<>();
                            // Putting the constant first keeps a null string_success from
                            // throwing; it stays null when the reply could not be parsed. In that
                            // case the error dialog shows whatever string_message holds.
                            if("0X1".equalsIgnoreCase(string_success) && array_name!=null){
                            searchMultiSpinnerUnlimited.setVisibility(View.VISIBLE);
                            for(int i =0; i<array_name.length;i++){
                                KeyPairBoolData h = new KeyPairBoolData();
                                // Ids start at 1 and every item starts unselected.
                                h.setId(i+1);
                                h.setName(array_name[i]);
                                h.setSelected(false);
                                listArray1.add(h);
                            }
                            // Selection tracking is left to the item-selected callback set in
                            // onCreate, which records the displayed text.
                            searchMultiSpinnerUnlimited.setItems(listArray1, -1, new SpinnerListener() {

                                @Override
                                public void onItemsSelected(List<KeyPairBoolData> items) {

                                    for(int i=0; i<items.size(); i++) {
                                        if(items.get(i).isSelected()) {

                                        }
                                    }

                                }
                            });
                            }else{
                                new Connection_dialog().showAlertDialog(Create_message_distributor.this, "OOps!!", string_message, false);
                            }
                        }
                    });

                }catch (Exception e){
                    runOnUiThread(new Runnable() {

                        public void run() {
                            progress.hideProgress();
                            // Any exception from building or executing the request, including an
                            // HTTP error status, is reported as lost connectivity.
                            new Connection_dialog().showAlertDialog(Create_message_distributor.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        }).start();

    }



    /**
     * Posts the message with ReceiverType B to InsertMessageByDistributor on a worker thread,
     * reading the message text, spinner type and mob_list straight from the activity. The send
     * handler rebuilds mob_list and str_actiontype before calling it.
     */
    public void method_for_post_concern(){



        progress.showProgress(Create_message_distributor.this);
        new Thread(new Runnable() {
            public void run(){


                try{


                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://backend.example/JoshAttendanceWebService.asmx/InsertMessageByDistributor");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("MessageData", et_message.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(getApplicationContext(), "session_id")));
                    // list text without its surrounding brackets
                    String st = mob_list+"";
                    // The list's text form drops its brackets and spaces: [111, 222] becomes 111,
                    // 222 and then 111,222. An empty list gives an empty string.
                    String mnoo=st.substring(1, st.length() -1);
                    nameValuePairs.add(new BasicNameValuePair("ReceiverMobileNo",mnoo.replace(" ","")));
                    nameValuePairs.add(new BasicNameValuePair("SenderType",get_spdata(getApplicationContext(), "utype")));
                    nameValuePairs.add(new BasicNameValuePair("ReceiverType","B"));
                    nameValuePairs.add(new BasicNameValuePair("MessageType", sp_messagetype.getSelectedItem().toString()));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(getApplicationContext(), "circlename")));
                    // AllFOS or Individual, as decided by the send handler.
                    nameValuePairs.add(new BasicNameValuePair("ActionType",str_actiontype));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                     String response = httpClient.execute(httppost, responseHandler);
                    System.out.println("Response : " + response);

                    try{

                        // Same one-element wrapping as the staff-list reply; only XCNF1 and XCNF2
                        // are read.
                        JSONArray jsonMainArr = new JSONArray("["+response+"]");
                        for (int i = 0; i < jsonMainArr.length(); i++) {
                            JSONObject object = (JSONObject) jsonMainArr.get(i);
                            string_success=object.getString("XCNF1");
                            message=object.getString("XCNF2");


                        }

                    }catch (Exception e){
                        // A reply that is not the expected JSON sets an empty code, so the UI step
                        // reports failure. message then keeps whatever text it held before.
                        string_success="";


                    }

                    runOnUiThread(new Runnable() {

                        public void run() {
                            progress.hideProgress();

                            // On success only the message text is cleared; the staff selection
                            // stays for a follow-up send.
                            if(string_success.equalsIgnoreCase("0X1")){
                                et_message.setText("");
                                new Connection_dialog().showAlertDialog(Create_message_distributor.this, "Success!!", message, true);


                            }else{
                                new Connection_dialog().showAlertDialog(Create_message_distributor.this, "OOps!!", message, false);
                            }

                        }
                    });




                }catch (Exception e){
                    runOnUiThread(new Runnable() {

                        public void run() {
                            progress.hideProgress();

                            new Connection_dialog().showAlertDialog(Create_message_distributor.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });

                }
            }
        }).start();

    }


    /**
     * Posts a schedule with ReceiverType D to InsertSchedule on a worker thread. Besides the
     * concern fields it adds the place, one date sent as both schedule and expiry date, and the
     * two times. The date text is split here on the UI thread before the worker starts.
     */
    public void method_for_post_invitation(){

        // tv_date holds day/month/year without padding, so 5/3/YYYY splits into 5, 3 and YYYY.
        str_dateee=tv_date.getText().toString().split("/");

        progress.showProgress(Create_message_distributor.this);
        new Thread(new Runnable() {
            public void run(){


                try{


                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://backend.example/JoshAttendanceWebService.asmx/InsertSchedule");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("MessageData", et_message.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(getApplicationContext(), "session_id")));
                    // list text without its surrounding brackets
                    String st = mob_list+"";
                    String mnoo=st.substring(1, st.length() -1);
                    nameValuePairs.add(new BasicNameValuePair("ReceiverMobileNo",mnoo.replace(" ","")));
                    nameValuePairs.add(new BasicNameValuePair("SenderType",get_spdata(getApplicationContext(), "utype")));
                    nameValuePairs.add(new BasicNameValuePair("ReceiverType","D"));
                    nameValuePairs.add(new BasicNameValuePair("MessageType", sp_messagetype.getSelectedItem().toString()));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(getApplicationContext(), "circlename")));

                    nameValuePairs.add(new BasicNameValuePair("Place",et_place.getText().toString()+""));
                    // Parts are reordered as year-month-day, so 5/3/YYYY is sent as YYYY-3-5,
                    // still unpadded.
                    nameValuePairs.add(new BasicNameValuePair("ScheduleDate",str_dateee[2]+"-"+str_dateee[1]+"-"+str_dateee[0]+""));
                    nameValuePairs.add(new BasicNameValuePair("ExpiryDate",str_dateee[2]+"-"+str_dateee[1]+"-"+str_dateee[0]+""));
                    // Times are sent exactly as displayed, in the hh:mm a form that
                    // onStartTimeListener writes.
                    nameValuePairs.add(new BasicNameValuePair("FromTime",tv_from.getText().toString()+""));
                    nameValuePairs.add(new BasicNameValuePair("ToTime",tv_to.getText().toString()+""));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String response = httpClient.execute(httppost, responseHandler);
                    System.out.println("Response : " + response);

                    try{

                        JSONArray jsonMainArr = new JSONArray("["+response+"]");
                        for (int i = 0; i < jsonMainArr.length(); i++) {
                            JSONObject object = (JSONObject) jsonMainArr.get(i);
                            string_success=object.getString("XCNF1");
                            message=object.getString("XCNF2");



                        }

                    }catch (Exception e){
                        string_success="";


                    }

                    runOnUiThread(new Runnable() {

                        public void run() {
                            progress.hideProgress();

                            // On success every invitation field is cleared so the next one starts
                            // empty; the staff selection stays.
                            if(string_success.equalsIgnoreCase("0X1")){
                                et_message.setText("");
                                new Connection_dialog().showAlertDialog(Create_message_distributor.this, "Success!!", message, true);

                                et_place.setText("");
                                tv_date.setText("");
                                tv_from.setText("");
                                tv_to.setText("");

                            }else{
                                new Connection_dialog().showAlertDialog(Create_message_distributor.this, "Oops!!", message, false);
                            }

                        }
                    });




                }catch (Exception e){
                    runOnUiThread(new Runnable() {

                        public void run() {
                            progress.hideProgress();

                            new Connection_dialog().showAlertDialog(Create_message_distributor.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });

                }
            }
        }).start();

    }







    /**
     * Turns the picked 24-hour time into 12-hour text. Hour 14 and minute 5 build 14:5, which
     * HH:mm parses; hh:mm a then formats it as 02:05 PM under an English locale. The result goes
     * to tv_from or tv_to according to str_timetype.
     */
    TimePickerDialog.OnTimeSetListener onStartTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            try {
                String startTimeValue = hourOfDay + ":" + minute;
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                SimpleDateFormat outputformat = new SimpleDateFormat("hh:mm a");
                Date date = null;


                date = df.parse(startTimeValue);
                System.out.println(date);
                String output = outputformat.format(date);

                System.out.println(output);
                if (str_timetype.equalsIgnoreCase("From")){
                    tv_from.setText(output);
                }
                else{
                    tv_to.setText(output);

                }

            } catch (final Exception e) {
                // A parse failure leaves both time fields unchanged.
                e.printStackTrace();

            }


        }
    };
    /**
     * Shows a title-less dialog whose date picker starts at myCalendar's date. Set writes the
     * chosen date into tv_date, and Cancel closes the dialog without changing anything.
     */
    private void Month_dialog() {
        System.out.println("Inside Dialog Box");
        final Dialog dialog = new Dialog(Create_message_distributor.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.show();
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
        Button set = (Button) dialog.findViewById(R.id.date_time_set);
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        datePicker.init(myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH),
                null);
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -18);
        c.add(Calendar.DATE, -1);
        Date newDate = c.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy");
        System.out.println(dateFormat.format(newDate));
        String date_ = dateFormat.format(newDate);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");
        try {
            Date mDate = sdf.parse(date_);
            long timeInMilliseconds = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The minimum is the current moment, so days before today cannot be picked.
        datePicker.setMinDate(System.currentTimeMillis());

        set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // DatePicker months run from 0 to 11, so one is added. The unpadded day and month
                // go into tv_date as in 5/3/YYYY, the form method_for_post_invitation splits on
                // slashes.
                Integer month = datePicker.getMonth() + 1;
                Integer year = datePicker.getYear();
                Integer days = datePicker.getDayOfMonth();
                String monthString = month.toString();
                if (monthString.length() == 1) {
                    monthString = "0" + monthString;
                }
                String yearString = year.toString();

                tv_date.setText(days + "/" + month + "/" + year);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });
    }
}
