/*
 * Lets the user compose a message of one of three types and send it to a whole group, or to chosen
 * contacts, through form-encoded HTTP POSTs to a web service. Choosing "Individual" starts a
 * cascade: get_asm fills sp_asm; choosing a row there runs get_csm, which fills sp_csm; choosing a
 * row there runs get_dst, which fills the multi-select list with that distributor followed by its
 * FOS. Each request runs on a new background thread and hands its result back with runOnUiThread.
 * The parsed name and mobile arrays are fields shared by both threads, and their indexes line up
 * with the spinner rows. On send, the checked entries' text is matched back to positions in
 * array_dstmobile, and send_message joins those mobiles and receiver types into comma-separated
 * fields.
 */
package welberia.joshhighsir.activities.rm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Create_message_rm extends BaseActivity {
    /**
     * sp_asm and sp_csm rows line up with array_asmname/array_asmmobile and
     * array_csmname/array_csmmobile, so a selected position is used directly as an index into the
     * mobile arrays.
     */
    Spinner sp_messagetype, sp_sendtype, sp_asm, sp_csm;
    EditText et_message;
    ProgressDialog pd;
    TextView tv_send;
    LinearLayout ll_contacts;
    ProgressBar pb_cm;
    MultiSpinnerSearch searchMultiSpinnerUnlimited;
    /**
     * str_sendertypeee is the ActionType value posted by send_message. str_moblist holds the text
     * last reported by the multi-select spinner and is parsed on send; get_dst resets it to ""
     * whenever a new FOS list is requested.
     */
    String str_sendertypeee, str_moblist = "0";
    /**
     * Written by the background threads of get_asm, get_csm and get_dst, then read by their UI
     * runnables. The three calls share these two fields rather than keeping their own.
     */
    String string_success, string_message;
    /**
     * Parallel arrays filled from TMName/TMNo: index i holds the name and mobile of the same
     * entry.
     */
    String[] array_asmname, array_asmmobile;
    /**
     * Parallel arrays filled from DistributorName/DistributorNo in get_csm. They stay null until
     * the first successful get_csm.
     */
    String[] array_csmname = null, array_csmmobile = null;
    /**
     * Indexes into array_dstmobile and array_receivertype for the chosen individual receivers,
     * collected by the send click and read by send_message.
     */
    ArrayList<Integer> list_send_position = new ArrayList<Integer>();
    String[] array_messagetype = {"Message", "Appreciation", "Warning"};
    /**
     * These labels are compared as text in the send-type listener and in send_message, so renaming
     * an entry changes which branch runs.
     */
    String[] array_sendtype = {"All", "All TM", "All Distributors", "All FOS", "Individual"};
    /**
     * Comma-joined receiver mobiles and their matching types built by send_message. Both stay
     * empty for group sends.
     */
    String str_rcvr_mno, str_rcvr_type;
    /**
     * Three parallel arrays built by get_dst. Index 0 is the selected distributor with type "C",
     * and every later index is one of its FOS with type "B".
     */
    String[] array_dstname = null, array_dstmobile = null, array_receivertype = null;

    /**
     * Inflates the screen, sets up the two fixed spinners and wires the listeners that drive the
     * TM → distributor → FOS cascade and the send button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into frameLayout, a container inherited from BaseActivity, instead of
        // being set with setContentView.
        getLayoutInflater().inflate(R.layout.activity_create_message_rm, frameLayout);

        sp_messagetype = (Spinner) findViewById(R.id.sp_messagetype);
        sp_sendtype = (Spinner) findViewById(R.id.sp_sendtype);
        et_message = (EditText) findViewById(R.id.et_message);

        ll_contacts = (LinearLayout) findViewById(R.id.ll_contacts);
        pb_cm = (ProgressBar) findViewById(R.id.pb_cm);
        tv_send = (TextView) findViewById(R.id.tv_send);
        sp_asm = (Spinner) findViewById(R.id.sp_asm);
        // One dialog is shared by send_message, get_asm and get_csm. Each shows it before starting
        // its thread and cancels it on the UI thread in every outcome; get_dst uses pb_cm instead.
        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait...");
        searchMultiSpinnerUnlimited = (MultiSpinnerSearch) findViewById(R.id.searchMultiSpinnerUnlimited);

        sp_csm = (Spinner) findViewById(R.id.sp_csm);

        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_messagetype);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_messagetype.setAdapter(aa);

        ArrayAdapter<String> aat = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_sendtype);
        aat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_sendtype.setAdapter(aat);
        // Maps the chosen label to the ActionType code. For example, "All Distributors" becomes
        // "AllDistributor", "Individual" keeps its label, and anything unmatched (here "All")
        // falls to the final branch as "All".
        sp_sendtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (sp_sendtype.getSelectedItem().toString().equalsIgnoreCase("Individual")) {
                    str_sendertypeee = sp_sendtype.getSelectedItem().toString();
                    // The contacts panel is shown by giving it full width and wrap-content height.
                    // The other branches collapse it to 0×0 layout params rather than changing its
                    // visibility.
                    ll_contacts.setLayoutParams(new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The TM list is fetched again every time "Individual" is chosen, which
                    // restarts the whole cascade.
                    get_asm();
                } else if (sp_sendtype.getSelectedItem().toString().equalsIgnoreCase("All TM")) {
                    str_sendertypeee = "AllTM";
                    ll_contacts.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                } else if (sp_sendtype.getSelectedItem().toString().equalsIgnoreCase("All Distributors")) {
                    str_sendertypeee = "AllDistributor";
                    ll_contacts.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                } else if (sp_sendtype.getSelectedItem().toString().equalsIgnoreCase("All FOS")) {
                    str_sendertypeee = "AllFOS";
                    ll_contacts.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                } else {
                    str_sendertypeee = "All";
                    ll_contacts.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        // Choosing a TM runs get_csm, which uses sp_asm's selected position to pick the TM mobile
        // out of array_asmmobile.
        sp_asm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                get_csm();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        // Choosing a distributor runs get_dst, which uses sp_csm's selected position to pick the
        // distributor mobile out of array_csmmobile.
        sp_csm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                get_dst();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        // Only the text of the reported row is kept, and it overwrites any earlier value. The send
        // click later splits this text on commas and "/-" to recover mobile numbers.
        searchMultiSpinnerUnlimited.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id1) {
                TextView checkedTextView = (TextView) selectedView.findViewById(R.id.listTextViewSpinner);
                str_moblist = checkedTextView.getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on every click so positions from an earlier click are not sent again.
                list_send_position.clear();
                if (sp_messagetype.getSelectedItem().toString().equalsIgnoreCase("Invitation")) {
                    Toast.makeText(Create_message_rm.this, "Coming Soon...", Toast.LENGTH_SHORT).show();
                } else {
                    if (sp_sendtype.getSelectedItem().toString().equalsIgnoreCase("Individual")) {
                        // An empty string means get_dst has reset the selection and nothing has
                        // been picked since; "Select FOS" is treated the same way as no receiver.
                        if (!str_moblist.equalsIgnoreCase("") &&
                                !str_moblist.equalsIgnoreCase("Select FOS") && et_message.length() > 0) {
                            // Selected entries look like "Name/- Mobile", separated by commas
                            try {
                                // Example: "A/- 111 222,B(Distributor)/- 333" splits into two
                                // entries. For the first, part [1] is " 111 222", which becomes
                                // "111222" once spaces are removed, and every array_dstmobile slot
                                // equal to it (ignoring case) adds its index. A number that
                                // appears twice in the array adds both indexes.
                                if (str_moblist.contains(",")) {
                                    String array[] = str_moblist.split(",");
                                    for (int i = 0; i < array.length; i++) {
                                        String s = array[i];
                                        String array_parts[] = s.split("/-");
                                        for (int j = 0; j < array_dstmobile.length; j++) {
                                            if (array_dstmobile[j].equalsIgnoreCase(array_parts[1].replace(" ", ""))) {
                                                list_send_position.add(j);
                                            }
                                        }
                                    }
                                } else {
                                    String array_parts[] = str_moblist.split("/-");

                                    for (int j = 0; j < array_dstmobile.length; j++) {
                                        if (array_dstmobile[j].equalsIgnoreCase(array_parts[1].replace(" ", ""))) {
                                            list_send_position.add(j);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Reached when an entry has no "/-" (so part [1] is out of bounds)
                                // or when array_dstmobile is still null. The send is abandoned
                                // with a prompt to pick a receiver.
                                Toast.makeText(Create_message_rm.this, "Select Receiver", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            send_message();
                        } else {
                            // Both checks run on their own, so a missing message and a missing
                            // receiver can be reported together.
                            if (et_message.length() == 0) {
                                et_message.setError("Fill Message");
                            }
                            if (str_moblist.equalsIgnoreCase("") || str_moblist.equalsIgnoreCase("Select FOS")) {
                                Toast.makeText(Create_message_rm.this, "Select Receiver", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Group sends need only the message text; send_message leaves the receiver
                        // fields empty for them.
                        if (et_message.length() > 0) {
                            send_message();
                        } else {
                            et_message.setError("Fill Message");
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the receiver fields for individual sends, then posts the message on a background
     * thread and shows a success or failure dialog from the server's reply.
     */
    public void send_message() {
        pd.show();
        // Reset first so receivers from an earlier individual send are never carried into a later
        // send.
        str_rcvr_mno = "";
        str_rcvr_type = "";
        if (sp_sendtype.getSelectedItem().toString().equalsIgnoreCase("Individual")) {
            for (int i = 0; i < list_send_position.size(); i++) {
                // A non-empty type string marks that one receiver is already present. Example:
                // positions [0, 2] with mobiles m0, m2 and types C, B give "m0,m2" and "C,B".
                if (str_rcvr_type.length() > 0) {
                    str_rcvr_mno = str_rcvr_mno + "," + array_dstmobile[list_send_position.get(i)];
                    str_rcvr_type = str_rcvr_type + "," + array_receivertype[list_send_position.get(i)];
                } else {
                    str_rcvr_mno = array_dstmobile[list_send_position.get(i)];
                    str_rcvr_type = array_receivertype[list_send_position.get(i)];
                }
            }
        }

        // The request runs off the main thread because Android does not allow network calls there;
        // results go back through runOnUiThread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://attendance-service.example/JoshAttendanceWebService.asmx/InsertMessageByRM");
                    List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>(9);
                    // The sender's mobile, session key, circle and user type come from get_spdata,
                    // a helper this class inherits.
                    parameters.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    parameters.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));
                    parameters.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                    parameters.add(new BasicNameValuePair("ActionType", str_sendertypeee));
                    parameters.add(new BasicNameValuePair("MessageData", et_message.getText().toString()));
                    parameters.add(new BasicNameValuePair("SenderType", get_spdata(getApplicationContext(), "utype")));
                    parameters.add(new BasicNameValuePair("MessageType", sp_messagetype.getSelectedItem().toString()));
                    parameters.add(new BasicNameValuePair("ReceiverMobileNo", str_rcvr_mno));
                    parameters.add(new BasicNameValuePair("ReceiverType", str_rcvr_type));

                    httpPost.setEntity(new UrlEncodedFormEntity(parameters));
                    // BasicResponseHandler returns the body as a string and throws for any status
                    // of 300 or above. That throw lands in the outer catch and is shown as a
                    // connectivity error.
                    String response = httpClient.execute(httpPost, new BasicResponseHandler());
                    System.out.println("Response : " + response);

                    // These defaults stand if the reply cannot be parsed: success stays "" and the
                    // generic message is shown.
                    String success = "", message = "Something went wrong. Please try again.";
                    try {
                        // Wrapping the body in brackets lets a single JSON object be read as a
                        // one-element array. If several elements are present, the last one's
                        // values win.
                        JSONArray jArray = new JSONArray("[" + response + "]");
                        JSONObject json_data = null;
                        for (int i = 0; i < jArray.length(); i++) {
                            json_data = (JSONObject) jArray.get(i);
                            success = json_data.getString("XCNF1");
                            message = json_data.getString("XCNF2");
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a missing XCNF1 or XCNF2, forces the
                        // failure branch. The message then keeps whatever value it had reached.
                        success = "";
                    }
                    // Final copies are needed so the anonymous UI Runnable can capture them.
                    final String str_success = success, str_message = message;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.cancel();
                            // "0X1" is the only code treated as success, and only then is the
                            // typed message cleared.
                            if (str_success.equalsIgnoreCase("0X1")) {
                                et_message.setText("");
                                Connection_dialog cd = new Connection_dialog();
                                cd.showAlertDialog(Create_message_rm.this, "Success!!", str_message, true);
                            } else {
                                Connection_dialog cd = new Connection_dialog();
                                cd.showAlertDialog(Create_message_rm.this, "Oops!!", str_message, false);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure while building, sending or reading the request ends here,
                    // including an HTTP error status.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.cancel();
                            Connection_dialog cd = new Connection_dialog();
                            cd.showAlertDialog(Create_message_rm.this, "Error!!",
                                    "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Fetches the TM list for this user and circle, then fills sp_asm from array_asmname on
     * success or shows the server's message on failure.
     */
    public void get_asm() {
        pd.show();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://attendance-service.example/JoshAttendanceWebService.asmx/RMWiseTMList");
                    List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>(3);
                    parameters.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    parameters.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                    parameters.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));

                    httpPost.setEntity(new UrlEncodedFormEntity(parameters));
                    String response = httpClient.execute(httpPost, new BasicResponseHandler());
                    System.out.println("Response : " + response);

                    try {
                        // Same response handling as send_message, except the results go into the
                        // shared string_success/string_message fields that the UI runnable reads.
                        JSONArray jArray = new JSONArray("[" + response + "]");
                        JSONObject json_data = null;
                        for (int i = 0; i < jArray.length(); i++) {
                            json_data = (JSONObject) jArray.get(i);
                            string_success = json_data.getString("XCNF1");
                            string_message = json_data.getString("XCNF2");
                            // The arrays are replaced only on a success code. A failure inside the
                            // inner try is swallowed and leaves string_success as "0X1".
                            if (string_success.equalsIgnoreCase("0X1")) {
                                try {
                                    JSONArray dstlists = new JSONArray(json_data.getString("dstlists"));
                                    array_asmname = new String[dstlists.length()];
                                    array_asmmobile = new String[dstlists.length()];

                                    for (int j = 0; j < dstlists.length(); j++) {
                                        // json_data is reused for list items. This does no harm to
                                        // the outer loop because it fetches a fresh element from
                                        // jArray on each pass.
                                        json_data = (JSONObject) dstlists.get(j);
                                        array_asmname[j] = json_data.getString("TMName");
                                        array_asmmobile[j] = json_data.getString("TMNo");
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    } catch (Exception e) {
                        string_success = "";
                        string_message = "Something went wrong. Please try again.";
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.cancel();
                            // Setting the adapter gives sp_asm fresh rows. The sp_asm listener
                            // wired in onCreate then runs get_csm when a row is selected.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                ArrayAdapter<String> aad = new ArrayAdapter<String>(Create_message_rm.this, android.R.layout.simple_spinner_item, array_asmname);
                                aad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp_asm.setAdapter(aad);
                            } else {
                                Toast.makeText(Create_message_rm.this, string_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.cancel();
                            Connection_dialog cd = new Connection_dialog();
                            cd.showAlertDialog(Create_message_rm.this, "Error!!",
                                    "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Fetches the distributors under the selected TM and fills sp_csm on success, keeping
     * array_csmmobile aligned with the rows.
     */
    public void get_csm() {
        pd.show();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://attendance-service.example/JoshAttendanceWebService.asmx/RMWiseTMWiseDistributorListWithFOSCount");
                    List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>(4);
                    parameters.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    parameters.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                    parameters.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));
                    // The TM mobile is taken by sp_asm's position. This relies on sp_asm's rows
                    // having been built from the same get_asm response as array_asmmobile.
                    parameters.add(new BasicNameValuePair("TMMobileNo", array_asmmobile[sp_asm.getSelectedItemPosition()]));

                    httpPost.setEntity(new UrlEncodedFormEntity(parameters));
                    String response = httpClient.execute(httpPost, new BasicResponseHandler());
                    System.out.println("Response : " + response);

                    try {
                        JSONArray jArray = new JSONArray("[" + response + "]");
                        JSONObject json_data = null;
                        for (int i = 0; i < jArray.length(); i++) {
                            json_data = (JSONObject) jArray.get(i);
                            string_success = json_data.getString("XCNF1");
                            string_message = json_data.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                try {
                                    JSONArray dstlists = new JSONArray(json_data.getString("dstlists"));
                                    array_csmname = new String[dstlists.length()];
                                    array_csmmobile = new String[dstlists.length()];

                                    for (int j = 0; j < dstlists.length(); j++) {
                                        json_data = (JSONObject) dstlists.get(j);
                                        array_csmname[j] = json_data.getString("DistributorName");
                                        array_csmmobile[j] = json_data.getString("DistributorNo");

                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    } catch (Exception e) {
                        string_success = "";
                        string_message = "Something went wrong. Please try again.";
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.cancel();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // Filling sp_csm leads, through its listener, to get_dst for the
                                // selected distributor.
                                ArrayAdapter<String> aad = new ArrayAdapter<String>(Create_message_rm.this, android.R.layout.simple_spinner_item, array_csmname);
                                aad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp_csm.setAdapter(aad);
                            } else {
                                Toast.makeText(Create_message_rm.this, string_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.cancel();
                            Connection_dialog cd = new Connection_dialog();
                            cd.showAlertDialog(Create_message_rm.this, "Error!!",
                                    "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Fetches the FOS under the selected distributor and rebuilds the multi-select list, always
     * putting the distributor itself first.
     */
    public void get_dst() {
        // The list is hidden while loading, and str_moblist is reset so the send check rejects
        // sends until a fresh entry is picked.
        pb_cm.setVisibility(View.VISIBLE);
        searchMultiSpinnerUnlimited.setVisibility(View.INVISIBLE);
        str_moblist = "";
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://attendance-service.example/JoshAttendanceWebService.asmx/RMWiseDistributorWiseFOSList");
                    List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>(4);
                    parameters.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    parameters.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                    parameters.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));
                    // The distributor mobile is chosen by sp_csm's position, so array_csmmobile
                    // must come from the same response that built sp_csm's rows.
                    parameters.add(new BasicNameValuePair("DistributorNo", array_csmmobile[sp_csm.getSelectedItemPosition()]));

                    httpPost.setEntity(new UrlEncodedFormEntity(parameters));
                    String response = httpClient.execute(httpPost, new BasicResponseHandler());
                    System.out.println("Response : " + response);

                    try {
                        JSONArray jArray = new JSONArray("[" + response + "]");
                        JSONObject json_data = null;
                        for (int i = 0; i < jArray.length(); i++) {
                            json_data = (JSONObject) jArray.get(i);
                            string_success = json_data.getString("XCNF1");
                            string_message = json_data.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                try {
                                    JSONArray dstlists = new JSONArray(json_data.getString("dstlists"));
                                    // Each array is one slot longer than dstlists so that index 0
                                    // can hold the distributor.
                                    array_dstname = new String[dstlists.length() + 1];
                                    array_dstmobile = new String[dstlists.length() + 1];
                                    array_receivertype = new String[dstlists.length() + 1];

                                    // First entry is the distributor itself, followed by its FOS
                                    array_dstname[0] = sp_csm.getSelectedItem().toString() + "(Distributor)/- " + array_csmmobile[sp_csm.getSelectedItemPosition()];
                                    // The label at index 0 follows the same "name/- mobile" form
                                    // the send click parses. For distributor "S" with mobile "M"
                                    // it reads "S(Distributor)/- M", and the mobile stored here is
                                    // "M".
                                    array_dstmobile[0] = array_csmmobile[sp_csm.getSelectedItemPosition()];
                                    array_receivertype[0] = "C";
                                    for (int j = 0; j < dstlists.length(); j++) {
                                        json_data = (JSONObject) dstlists.get(j);
                                        // Each FOS label is "Name/- MobileNo", so the text after
                                        // "/-", once spaces are removed, matches array_dstmobile[j
                                        // + 1].
                                        array_dstname[j + 1] = json_data.getString("Name") + "/- " + json_data.getString("MobileNo");
                                        array_dstmobile[j + 1] = json_data.getString("MobileNo");
                                        // send_message posts these types in ReceiverType: "C" for
                                        // the distributor slot and "B" for each FOS.
                                        array_receivertype[j + 1] = "B";
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    } catch (Exception e) {
                        string_success = "";
                        string_message = "Something went wrong. Please try again.";
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            pb_cm.setVisibility(View.INVISIBLE);
                            if (string_success.equalsIgnoreCase("0X1")) {
                                List<KeyPairBoolData> listArray2 = new ArrayList<>();
                                searchMultiSpinnerUnlimited.setVisibility(View.VISIBLE);
                                for (int i = 0; i < array_dstname.length; i++) {
                                    KeyPairBoolData h = new KeyPairBoolData();
                                    // Ids start at 1, so an item's id is its array index plus 1.
                                    h.setId(i + 1);
                                    h.setName(array_dstname[i]);
                                    h.setSelected(false);
                                    listArray2.add(h);
                                }
                                // The chosen entries reach the send check through str_moblist,
                                // which is set by the OnItemSelectedListener wired in onCreate.
                                searchMultiSpinnerUnlimited.setItems(listArray2, -1, new SpinnerListener() {
                                    @Override
                                    public void onItemsSelected(List<KeyPairBoolData> items) {
                                        for (int i = 0; i < items.size(); i++) {
                                            if (items.get(i).isSelected()) {
                                            }
                                        }
                                    }
                                });
                            } else {
                                // On any non-success reply, for example a distributor with no FOS,
                                // the list still offers the distributor alone.
                                searchMultiSpinnerUnlimited.setVisibility(View.VISIBLE);

                                // The three arrays are rebuilt with a single distributor entry, so
                                // a later send matches only index 0 with type "C".
                                array_dstname = new String[1];
                                array_dstmobile = new String[1];
                                array_receivertype = new String[1];

                                array_dstname[0] = sp_csm.getSelectedItem().toString() + "(Distributor)/- " + array_csmmobile[sp_csm.getSelectedItemPosition()];
                                array_dstmobile[0] = array_csmmobile[sp_csm.getSelectedItemPosition()];
                                array_receivertype[0] = "C";

                                List<KeyPairBoolData> listArray2 = new ArrayList<>();
                                for (int i = 0; i < array_dstname.length; i++) {
                                    KeyPairBoolData h = new KeyPairBoolData();
                                    h.setId(i + 1);
                                    h.setName(array_dstname[i]);
                                    h.setSelected(false);
                                    listArray2.add(h);
                                }
                                searchMultiSpinnerUnlimited.setItems(listArray2, -1, new SpinnerListener() {
                                    @Override
                                    public void onItemsSelected(List<KeyPairBoolData> items) {
                                        for (int i = 0; i < items.size(); i++) {
                                            if (items.get(i).isSelected()) {
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // After a request failure the list stays invisible, so no receiver can
                            // be picked until another distributor selection runs get_dst again.
                            pb_cm.setVisibility(View.INVISIBLE);
                            Connection_dialog cd = new Connection_dialog();
                            cd.showAlertDialog(Create_message_rm.this, "Error!!",
                                    "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        });
        t.start();
    }
}
