/*
 * Lets a user write a message, choose its type and audience, and post it to a web service with the
 * stored mobile number, session key and circle name. Choosing "Individual" calls get_csm_list once
 * to fill the distributor spinner sp_csm, and each distributor picked there calls it again to fill
 * the searchable multi-select with that distributor plus its FOS entries. These lookups keep
 * parallel name, mobile and receiver-type arrays in fields. On send, the chosen "Name/- Mobile"
 * texts are matched back to indexes in those arrays, and send_message joins the matches into
 * comma-separated receiver fields. Every request runs on a worker thread and reports back through
 * runOnUiThread, using the shared string_success and string_message fields.
 */
package welberia.joshhighsir.activities.tm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.KeyPairBoolData;
import welberia.joshhighsir.utils.MultiSpinnerSearch;
import welberia.joshhighsir.utils.SpinnerListener;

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

/**
 * The screen is built inside the inherited frameLayout and tv_head. Every request reads the stored
 * mobile, session_id and circlename values through the inherited get_spdata.
 */
public class Create_message_tm extends BaseActivity{

    Spinner sp_messagetype,sp_sendtype,sp_csm;
    LinearLayout ll_contacts;
    EditText et_message;
    TextView tv_send;
    MultiSpinnerSearch searchMultiSpinnerUnlimited;

    /**
     * The selected label is posted unchanged as MessageType.
     */
    String array_messagetype[]={"Message", "Appreciation", "Warning"};
    /**
     * "All Distributor" and "All FOS" are turned into ActionType values without spaces; "All" and
     * "Individual" are posted as their labels.
     */
    String array_sendtype[]={"All", "All Distributor", "All FOS", "Individual"};
    /**
     * array_csmname and array_csmmobile are filled by the distributor lookup and share indexes
     * with sp_csm's positions. The three dst arrays are filled by the FOS lookup, have one shared
     * length and keep the selected distributor at index 0.
     */
    String array_csmname[]=null, array_csmmobile[]=null, array_dstname[]=null, array_dstmobile[]=null, array_receivertype[]=null;
    /**
     * str_moblist holds the multi-select's shown text. It starts as "0" and each lookup resets it
     * to "", so an Individual send is refused until a receiver is picked again. str_rcvr_mno and
     * str_rcvr_type are rebuilt by every send_message call.
     */
    String str_sendertypeee,str_rcvr_mno,str_rcvr_type, str_moblist="0", string_success, string_message;
    /**
     * Indexes into array_dstmobile and array_receivertype that the send button matched from the
     * chosen receivers.
     */
    ArrayList<Integer> list_send_position = new ArrayList<>();
    ProgressBar pb_cm;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is placed in the inherited container, not set with setContentView, so the
        // base screen around it stays.
        getLayoutInflater().inflate(R.layout.activity_create_message_tm, frameLayout);
        tv_head.setText("Create Message");

        sp_messagetype = (Spinner)findViewById(R.id.sp_messagetype);
        sp_sendtype= (Spinner)findViewById(R.id.sp_sendtype);
        et_message = (EditText)findViewById(R.id.et_message);
        ll_contacts = (LinearLayout)findViewById(R.id.ll_contacts);
        pb_cm = (ProgressBar)findViewById(R.id.pb_cm);
        tv_send = (TextView)findViewById(R.id.tv_send);
        // This dialog covers only send_message; the two list lookups show pb_cm instead.
        pd =new ProgressDialog(Create_message_tm.this);
        pd.setMessage("Please Wait...");
        searchMultiSpinnerUnlimited = (MultiSpinnerSearch) findViewById(R.id.searchMultiSpinnerUnlimited);
        sp_csm= (Spinner)findViewById(R.id.sp_csm);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Create_message_tm.this,android.R.layout.simple_spinner_item, array_messagetype);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_messagetype.setAdapter(dataAdapter);

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(Create_message_tm.this,android.R.layout.simple_spinner_item, array_sendtype);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_sendtype.setAdapter(dataAdapter1);

        sp_sendtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (sp_sendtype.getSelectedItem().toString().equalsIgnoreCase("Individual")){
                    str_sendertypeee = sp_sendtype.getSelectedItem().toString();
                    // Only "Individual" gives the contacts area a wrapping size. Every other
                    // choice shrinks it to 0 by 0, which hides the distributor and FOS pickers.
                    ll_contacts.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The "TL1" lookup with an empty distributor number loads the distributor list
                    // into sp_csm. Choosing the send type again repeats the request.
                    get_csm_list( "TL1","","https://service.example/JoshAttendanceWebService.asmx/TMWiseDistributorList");
                }
                else if (sp_sendtype.getSelectedItem().toString().equalsIgnoreCase("All Distributor")){
                    str_sendertypeee = "AllDistributor";
                    ll_contacts.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                }
                else if (sp_sendtype.getSelectedItem().toString().equalsIgnoreCase("All FOS")){
                    str_sendertypeee = "AllFOS";
                    ll_contacts.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                }
                else {
                    // This branch is reached only by "All", since the three other labels are
                    // caught above, so "All" is posted unchanged as ActionType.
                    str_sendertypeee = sp_sendtype.getSelectedItem().toString();
                    ll_contacts.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_csm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position in sp_csm indexes array_csmmobile because sp_csm's adapter is built
                // from array_csmname, which has the same length and order. Each new distributor
                // selection starts a new FOS request.
                get_csm_list("Fos",array_csmmobile[sp_csm.getSelectedItemPosition()], "https://service.example/JoshAttendanceWebService.asmx/TMWiseDistributorWiseFOSList");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        searchMultiSpinnerUnlimited.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The shown text is the spinner's selection summary. The send button splits it on
                // commas and then on "/-" to get each mobile number, and treats "" or "Select FOS"
                // as nothing chosen.
                TextView listTextViewSpinner = (TextView) view.findViewById(R.id.listTextViewSpinner);
               str_moblist=listTextViewSpinner.getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on every tap so that indexes matched on an earlier tap are not sent
                // again.
                list_send_position.clear();
                if (sp_messagetype.getSelectedItem().toString().equalsIgnoreCase("Invitation")){
                    Toast.makeText(Create_message_tm.this, "Coming Soon...", Toast.LENGTH_SHORT).show();
                }
                else {
                    if (sp_sendtype.getSelectedItem().toString().equalsIgnoreCase("Individual")){
                        // Individual sends need a chosen receiver and a non-empty message; when
                        // both are missing, both errors are shown at once.
                        if ((str_moblist.equalsIgnoreCase("") || str_moblist.equalsIgnoreCase("Select FOS")) || et_message.length()<=0){
                            if (et_message.length()==0){
                                et_message.setError("Fill Message");
                            }
                            if (str_moblist.equalsIgnoreCase("") || str_moblist.equalsIgnoreCase("Select FOS")){
                                Toast.makeText(Create_message_tm.this, "Select Receiver", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            try{
                                // Entries look like "Name/- MobileNo"; match each mobile against the receiver list
                                if (str_moblist.contains(",")){
                                    // Example: "A/- 111,B/- 222" splits into "A/- 111" and "B/-
                                    // 222". Each of those split on "/-" gives a second part such
                                    // as " 111", and removing its spaces leaves "111".
                                    String array_entries[] =  str_moblist.split(",");
                                    for (int a=0; a<array_entries.length; a++){
                                        String s_name_mobile[] = array_entries[a].split("/-");
                                        // Every mobile in array_dstmobile is compared, so if one
                                        // number appears at two indexes, both indexes are added.
                                        for (int i=0; i< array_dstmobile.length; i++){
                                            if (array_dstmobile[i].equalsIgnoreCase(s_name_mobile[1].replace(" ",""))){
                                                list_send_position.add(i);
                                            }
                                        }
                                    }
                                }
                                else {
                                    // A single chosen entry has no comma, so it is split directly.
                                    // The second part again holds the mobile number with a leading
                                    // space.
                                    String s_name_mobile[] = str_moblist.split("/-");
                                    for (int i=0; i< array_dstmobile.length; i++){
                                        if (array_dstmobile[i].equalsIgnoreCase(s_name_mobile[1].replace(" ",""))){
                                            list_send_position.add(i);
                                        }
                                    }
                                }
                            }catch (Exception e){}
                            send_message();
                        }
                    }
                    else {
                        // The audience-wide types need only message text, because the server is
                        // told the audience through ActionType.
                        if (et_message.length()>0){
                            send_message();
                        }
                        else {
                            et_message.setError("Fill Message"); }
                    }
                }
            }
        });
    }

    /**
     * Loads one of two lists from str_api. actiontype "Fos" with a distributor mobile fills the
     * dst arrays and the multi-select. Any other actiontype fills the csm arrays and sp_csm. The
     * progress bar stays visible until the UI-thread callback hides it.
     */
    public void get_csm_list( final  String str_actiontype, final String str_tl1mobile, final String str_api){
        pb_cm.setVisibility(View.VISIBLE);
        // The multi-select is hidden while loading and shown again only by the FOS branches of the
        // callback.
        searchMultiSpinnerUnlimited.setVisibility(View.INVISIBLE);
        // Clearing the pick here stops a receiver chosen from the previous list from passing the
        // send check against the new list.
        str_moblist="";

            new Thread(new Runnable() {
                @Override
                public void run() {

                    try{
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(str_api);
                        // The capacity of 4 matches the four form fields added below.
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                        nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                        nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));
                        nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                        // This is empty for the distributor lookup and holds the selected
                        // distributor's mobile for the FOS lookup.
                        nameValuePairs.add(new BasicNameValuePair("DistributorNo", str_tl1mobile));
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        ResponseHandler<String> responseHandler = new BasicResponseHandler();
                        // BasicResponseHandler returns the body as text and throws for a status of
                        // 300 or above. That jumps to the outer catch, which shows the
                        // connectivity alert.
                        final String response = httpClient.execute(httpPost, responseHandler);
                        System.out.println("Response : " + response);

                        // Reset first so that a response which cannot be parsed counts as a
                        // failure in the UI callback.
                        string_success="";
                        try {
                            // The body is one JSON object. Wrapping it in brackets lets it parse
                            // as a one-element array, so the loop runs once.
                            JSONArray jsonarray = new JSONArray("["+response+"]");

                            for (int i = 0; i < jsonarray.length(); i++) {

                                JSONObject jsonobj = (JSONObject) jsonarray.get(i);
                                // These fields are shared by both requests and read later on the
                                // UI thread. If parsing fails, the success field stays empty and
                                // the message keeps the value from the previous request.
                                string_success=jsonobj.getString("XCNF1");
                                string_message=jsonobj.getString("XCNF2");

                                // The list is read only when XCNF1 equals "0X1". "dstlists" holds
                                // the JSON array as a string, so it is parsed a second time.
                                if (string_success.equalsIgnoreCase("0X1")){
                                    try {
                                        JSONArray array = new JSONArray(jsonobj.getString("dstlists"));

                                        if (str_actiontype.equalsIgnoreCase("Fos")){
                                            // First entry is the selected distributor itself
                                            array_dstname = new String[array.length()+1];
                                            array_dstmobile = new String[array.length()+1];
                                            array_receivertype= new String[array.length()+1];
                                            // The "/- " separator and the mobile number are added
                                            // here so the send parser can read the distributor's
                                            // number back from the shown text, the same way it
                                            // reads FOS entries.
                                            array_dstname[0] = sp_csm.getSelectedItem().toString()+"(Distributor)/- "+array_csmmobile[sp_csm.getSelectedItemPosition()];
                                            array_dstmobile[0] = array_csmmobile[sp_csm.getSelectedItemPosition()];
                                            array_receivertype[0] = "C";

                                        }
                                        else {
                                            // The distributor arrays have exactly one slot per
                                            // list item, so adapter positions match array indexes.
                                            array_csmname = new String[array.length()];
                                            array_csmmobile = new String[array.length()];
                                        }

                                        for (int a = 0; a < array.length(); a++) {

                                            JSONObject json = (JSONObject) array.get(a);

                                            if (str_actiontype.equalsIgnoreCase("Fos")){
                                                // FOS items are stored at a+1 because slot 0 is
                                                // already taken by the distributor. For example, two
                                                // FOS items fill slots 1 and 2 of a length-3 array.
                                                array_dstname[a+1] = json.getString("Name")+"/- "+json.getString("MobileNo");
                                                array_dstmobile[a+1] = json.getString("MobileNo");
                                                array_receivertype[a+1] = "B";
                                            }
                                            else {
                                                array_csmname[a] = json.getString("DistributorName");
                                                array_csmmobile[a] = json.getString("DistributorNo");
                                            }
                                        }
                                    }catch (Exception e){}

                                }
                            }
                        }catch (Exception e){}


                        // Views may only be changed on the main thread, so all results are applied
                        // inside this Runnable.
                        runOnUiThread(new Runnable() {
                            public void run() {

                                pb_cm.setVisibility(View.INVISIBLE);
                                if (string_success.equalsIgnoreCase("0X1")){

                                    // Items get ids from 1 upward in array order and start
                                    // unselected. Their names are the "Name/- Mobile" texts that
                                    // the send parser later splits.
                                    final List<KeyPairBoolData> listArray1 = new ArrayList<KeyPairBoolData>();
                                    if (str_actiontype.equalsIgnoreCase("Fos")){
                                        searchMultiSpinnerUnlimited.setVisibility(View.VISIBLE);
                                            for (int i=0; i< array_dstname.length; i++){
                                                KeyPairBoolData h = new KeyPairBoolData();
                                                h.setId(i + 1);
                                                h.setName(array_dstname[i]);
                                                h.setSelected(false);
                                                listArray1.add(h);
                                            }

                                            searchMultiSpinnerUnlimited.setItems(listArray1, -1, new SpinnerListener() {

                                                @Override
                                                public void onItemsSelected(List<KeyPairBoolData> items) {
                                                    for (int i = 0; i < items.size(); i++) {
                                                        if (items.get(i).isSelected()) {

                                                        }
                                                    }
                                                }
                                            });

                                    }
                                    else {
                                        // The distributor spinner shows names from array_csmname.
                                        // Selecting one of them starts the FOS lookup through
                                        // sp_csm's listener.
                                        ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(Create_message_tm.this,android.R.layout.simple_spinner_item, array_csmname);
                                        dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        sp_csm.setAdapter(dataAdapter3);
                                    }
                                }
                                else {
                                    if (str_actiontype.equalsIgnoreCase("Fos")){
                                        searchMultiSpinnerUnlimited.setVisibility(View.VISIBLE);

                                        // When the FOS lookup is not successful, the list still
                                        // offers the selected distributor alone, with receiver
                                        // type "C".
                                        array_dstname = new String[1];
                                        array_dstmobile = new String[1];
                                        array_receivertype= new String[1];
                                        array_dstname[0] = sp_csm.getSelectedItem().toString()+"(Distributor)/- "+array_csmmobile[sp_csm.getSelectedItemPosition()];
                                        array_dstmobile[0] = array_csmmobile[sp_csm.getSelectedItemPosition()];
                                        array_receivertype[0] = "C";

                                        final List<KeyPairBoolData> listArray1 = new ArrayList<KeyPairBoolData>();

                                        for (int i=0; i< array_dstname.length; i++){
                                            KeyPairBoolData h = new KeyPairBoolData();
                                            h.setId(i + 1);
                                            h.setName(array_dstname[i]);
                                            h.setSelected(false);
                                            listArray1.add(h);
                                        }

                                        searchMultiSpinnerUnlimited.setItems(listArray1, -1, new SpinnerListener() {

                                            @Override
                                            public void onItemsSelected(List<KeyPairBoolData> items) {
                                                for (int i = 0; i < items.size(); i++) {
                                                    if (items.get(i).isSelected()) {

                                                    }
                                                }
                                            }
                                        });

                                    }
                                    else {
                                        // A failed distributor lookup shows the server's XCNF2
                                        // text.
                                        Connection_dialog cd = new Connection_dialog();
                                        cd.showAlertDialog(Create_message_tm.this,"Oops!!", string_message, false);
                                    }
                                }}
                        });
                    }catch (Exception e){
                        // Any failure of the request itself, including an error status, hides the
                        // progress bar and shows the same connectivity alert.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                pb_cm.setVisibility(View.INVISIBLE);
                                Connection_dialog cd = new Connection_dialog();
                                cd.showAlertDialog(Create_message_tm.this,"Error!!", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                            }
                        });
                    }
                }
            }).start();
    }

    /**
     * Shows the wait dialog, builds the receiver fields and posts the message on a worker thread.
     * Only Individual sends fill the receiver fields; every other send type posts them as empty
     * strings.
     */
    public void send_message(){
        pd.show();
        str_rcvr_mno="";
        str_rcvr_type="";

        if (sp_sendtype.getSelectedItem().toString().equalsIgnoreCase("Individual")){
            for (int b=0; b<list_send_position.size(); b++){
                // The first match sets the values without a comma, and later matches add ",value".
                // For example, indexes [0,2] with mobiles m0 and m2 and types C and B give "m0,m2"
                // and "C,B".
                if (str_rcvr_type.length()>0){
                    str_rcvr_mno=str_rcvr_mno+","+array_dstmobile[list_send_position.get(b)];
                    str_rcvr_type=str_rcvr_type+","+array_receivertype[list_send_position.get(b)];
                }
                else {  str_rcvr_mno=array_dstmobile[list_send_position.get(b)];
                        str_rcvr_type=array_receivertype[list_send_position.get(b)];
                    }
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                try{
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://service.example/JoshAttendanceWebService.asmx/InsertMessageByTM");
                    // The capacity of 9 matches the nine form fields below.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                    // str_sendertypeee was set by the send-type listener when the send type was
                    // last chosen.
                    nameValuePairs.add(new BasicNameValuePair("ActionType", str_sendertypeee));
                    nameValuePairs.add(new BasicNameValuePair("MessageData", et_message.getText().toString()));
                    // SenderType comes from the stored "utype" value, not from anything on this
                    // screen.
                    nameValuePairs.add(new BasicNameValuePair("SenderType", get_spdata(getApplicationContext(), "utype")));
                    nameValuePairs.add(new BasicNameValuePair("MessageType", sp_messagetype.getSelectedItem().toString()));
                    nameValuePairs.add(new BasicNameValuePair("ReceiverMobileNo", str_rcvr_mno));
                    nameValuePairs.add(new BasicNameValuePair("ReceiverType", str_rcvr_type));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    final String response = httpClient.execute(httpPost, responseHandler);
                    System.out.println("Response : " + response);

                    // Reset so that a response which cannot be parsed shows the failure dialog.
                    string_success="";
                    try {
                        // As in the lookup, the single response object is wrapped so that it
                        // parses as a one-element array.
                        JSONArray jsonarray = new JSONArray("["+response+"]");
                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject jsonobj = (JSONObject) jsonarray.get(i);
                            string_success=jsonobj.getString("XCNF1");
                            string_message=jsonobj.getString("XCNF2");

                        }
                    }catch (Exception e){}

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The wait dialog is closed before either result dialog is shown.
                            pd.cancel();
                            if (string_success.equalsIgnoreCase("0X1")){
                                // The message text is cleared only after a confirmed success, so
                                // after a failure the user can send again without retyping.
                                et_message.setText("");
                                Connection_dialog cd = new Connection_dialog();
                                cd.showAlertDialog(Create_message_tm.this,"Success!!", string_message, true);
                            }
                            else {
                                Connection_dialog cd = new Connection_dialog();
                                cd.showAlertDialog(Create_message_tm.this,"Oops!!", string_message, false);
                            }
                            }
                    });
                }catch (Exception e){
                    // A transport failure or an error status closes the wait dialog and shows the
                    // connectivity alert.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.cancel();
                            Connection_dialog cd = new Connection_dialog();
                            cd.showAlertDialog(Create_message_tm.this,"Error!!", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        }).start();
    }

}
