/*
 * Shows a grid of distributors or FOS people fetched from a web service, and lets the user search
 * it, open a record, and approve or decline one. onCreate wires the views and picks the first
 * endpoint from the stored "utype". get_distributor and get_fos post session values on a
 * background thread, parse the reply into eleven parallel arrays, pass them to the UI thread
 * through publish_lists, and then bind a new Adapter_distributor_list. Search copies matching rows
 * into the arrays suffixed 1, and click_type tells every click handler and approve_fos which set a
 * grid position indexes. Activation goes through dialog_for_confirmation, which either opens
 * Add_distributor_timing for a result or calls approve_fos, and both paths end by reloading the
 * list.
 */
package welberia.joshhighsir.activities.tm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.adapter.Adapter_distributor_list;
import welberia.joshhighsir.dialoges.Connection_dialog;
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

/**
 * Relies on members inherited from BaseActivity. frameLayout receives the inflated layout, tv_head
 * shows the title, get_spdata reads a stored value by key, and post_and_close sends the POST and
 * returns the response text that is parsed here.
 */
public class Distributor_list extends BaseActivity {
    GridView gv_bakery;
    TextView tv_error;
    ProgressBar pb_bakery;
    EditText et_search;
    LinearLayout ll_searchpannel,rl_searchby;
    Adapter_distributor_list abl;
    MovableFloatingActionButton fb_add_distributor;
    String string_success,string_message;
    CShowProgress progress;
    /**
     * Eleven parallel arrays for the rows of the unfiltered list, where index k in every array
     * describes the same person. Each load replaces all eleven together in publish_lists, and the
     * adapter and the click handlers read them by grid position, so they must stay the same
     * length. The arrays suffixed 1 hold the same columns for the rows kept by the last search and
     * are rebuilt by the search watcher.
     */
    String[] array_name={"Radhe","Aadhe","fgtdyfdh vbgd","dftydr"},
            array_mobile={"Radhe","Aadhe","",""},
            array_image={"Radhe","Aadhe","",""},
            array_OfficeOpenTime={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"},
            array_OfficeCloseTime={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"},
            array_address={"Radhe","Aadhe","",""},
            array_Latitude={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"},
            array_Longitude={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"},
            array_workinghour={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"},
            array_FosCount={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"},
            array_UserApprovedStatus={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"},

    array_name1={"Radhe","Aadhe","fgtdyfdh vbgd","dftydr"},
            array_mobile1={"Radhe","Aadhe","",""},
            array_image1={"Radhe","Aadhe","",""},
            array_OfficeOpenTime1={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"},
            array_OfficeCloseTime1={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"},
            array_address1={"Radhe","Aadhe","",""},
            array_Latitude1={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"},
            array_Longitude1={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"},
            array_workinghour1={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"},
            array_FosCount1={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"},
            array_UserApprovedStatus1={"Radhe","Aadhe","fghfr fg","fgthfy vcghnrfyf h"};


    /**
     * Holds "before_search" when grid positions index the unfiltered arrays and "after_search"
     * when they index the arrays suffixed 1. Only the search watcher changes it, and the click
     * handlers, dialog_for_confirmation and approve_fos all branch on it.
     */
    String click_type="before_search";
    /**
     * Indexes, stored as text, of the unfiltered rows that matched the current query. The list is
     * cleared and refilled on every non-empty text change, then parsed back to int when the
     * filtered arrays are copied.
     */
    ArrayList<String> array_list_count=new ArrayList<>();

    /**
     * Tab labels. tv_b1 loads distributors and sets str_listtype to "1". tv_b2 loads FOS people
     * and sets it to "2".
     */
    TextView tv_b1,tv_b2;

    /**
     * Request code passed to startActivityForResult for Add_distributor_timing. onActivityResult
     * matches it and reloads the distributor list.
     */
    private static final int TIME_REQUEST = 1999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout is inflated into BaseActivity's frameLayout instead of being set as
        // the whole content view.
        getLayoutInflater().inflate(R.layout.activity_distributor_list, frameLayout);
        // The "heading" extra is read again later. It decides whether the search-by area stays
        // visible and whether a click acts as a picker for Add_fos, so callers must supply it.
        tv_head.setText(getIntent().getStringExtra("heading"));
        gv_bakery=findViewById(R.id.gv_bakery);
        tv_error=findViewById(R.id.tv_error);
        pb_bakery=findViewById(R.id.pb_bakery);
        et_search=findViewById(R.id.et_search);
        ll_searchpannel=findViewById(R.id.ll_searchpannel);
        rl_searchby=findViewById(R.id.rl_searchby);
        fb_add_distributor=findViewById(R.id.fb_add_distributor);
        // Progress indicator used only by approve_fos, which shows it before the request and hides
        // it on both success and network failure.
        progress=new CShowProgress();



        // The add button is hidden for every utype except "D", and the click repeats that check.
        // After starting Add_distributor, finish() removes this list from the back stack.
        fb_add_distributor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(get_spdata(Distributor_list.this,"utype").equalsIgnoreCase("D")){
                    Intent in=new Intent(Distributor_list.this,Add_distributor.class);
                    startActivity(in);
                    finish();
                }
            }
        });

        if(get_spdata(Distributor_list.this,"utype").equalsIgnoreCase("D")){
            fb_add_distributor.setVisibility(View.VISIBLE);
        }else{
            fb_add_distributor.setVisibility(View.GONE);
        }

        tv_b1=findViewById(R.id.tv_b1);
        tv_b2=findViewById(R.id.tv_b2);

        // str_listtype is set before the load so that clicks and dialogs treat the new rows as
        // distributors. Utype "E" uses the RMWise endpoint and every other type uses the TMWise
        // one.
        tv_b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                str_listtype="1";
                tv_b1.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b2.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.black));
                tv_b2.setTextColor(getResources().getColor(R.color.gray));
                if(get_spdata(Distributor_list.this,"utype").equalsIgnoreCase("E")){
                    get_distributor("https://attendance-api.example/JoshAttendanceWebService.asmx/RMWiseTMWiseDistributorListWithFOSCount");
                }else{
                    get_distributor("https://attendance-api.example/JoshAttendanceWebService.asmx/TMWiseDistributorList");
                }

            }
        });

        // Switches to the FOS list ("2"). approve_fos calls performClick on this label after a
        // successful FOS action, so that refresh goes through this same styling and endpoint
        // choice.
        tv_b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                str_listtype="2";
                tv_b2.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b1.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.gray));
                tv_b2.setTextColor(getResources().getColor(R.color.black));
                if(get_spdata(Distributor_list.this,"utype").equalsIgnoreCase("E")){
                    get_fos("https://attendance-api.example/JoshAttendanceWebService.asmx/RMWiseTMWiseFOSList");
                }else{
                    get_fos("https://attendance-api.example/JoshAttendanceWebService.asmx/TMWiseFOSList");
                }

            }
        });



        // Long press offers deactivation only to utypes "D" and "E", and only for rows whose
        // status is not already "2". Returning true consumes the long press, so the normal click
        // handler does not also fire for it.
        gv_bakery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                if(get_spdata(Distributor_list.this,"utype").equalsIgnoreCase("D") || get_spdata(Distributor_list.this,"utype").equalsIgnoreCase("E")) {
                    // Position is looked up in the filtered arrays once a search has run, because
                    // the grid is then bound to them.
                    if (click_type.equalsIgnoreCase("before_search")) {
                        if(!array_UserApprovedStatus[position].equalsIgnoreCase("2")) {
                            dialog_for_confirmation(Distributor_list.this,position, "Do you want to deactivate this distributor now ?");
                        }
                    } else {
                        if(!array_UserApprovedStatus1[position].equalsIgnoreCase("2")) {
                            dialog_for_confirmation(Distributor_list.this,position, "Do you want to deactivate this distributor now ?");
                        }
                    }
                }

                return true;
            }
        });

        // Routing by row status: "0" and "2" lead to an activation offer for utypes "D" and "E"
        // and to a plain alert for others. Any other status opens a screen chosen by heading and
        // list type. For example, status "1" with heading "Select Distributor" opens Add_fos.
        gv_bakery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> myAdapter, View myView, final int position, long mylng) {

                if (click_type.equalsIgnoreCase("before_search")) {
                    if (array_UserApprovedStatus[position].equalsIgnoreCase("0")) {
                        if (get_spdata(Distributor_list.this, "utype").equalsIgnoreCase("D") || get_spdata(Distributor_list.this, "utype").equalsIgnoreCase("E")) {
                            dialog_for_confirmation(Distributor_list.this,position, "This distributor is not activated yet. Do you want to activate now ?");
                        } else {
                            Connection_dialog cd = new Connection_dialog();
                            cd.showAlertDialog(Distributor_list.this, "Oops!!", "This distributor is not activated yet.", false);
                        }
                    } else if (array_UserApprovedStatus[position].equalsIgnoreCase("2")) {
                        if (get_spdata(Distributor_list.this, "utype").equalsIgnoreCase("D") || get_spdata(Distributor_list.this, "utype").equalsIgnoreCase("E")) {
                            dialog_for_confirmation(Distributor_list.this,position, "This distributor is deactivated . Do you want to activate now ?");
                        } else {
                            Connection_dialog cd = new Connection_dialog();
                            cd.showAlertDialog(Distributor_list.this, "Oops!!", "This distributor is deactivated now.", false);
                        }
                    } else {

                        // A heading containing "Select" turns the grid into a picker. The whole
                        // distributor row is passed to Add_fos with empty fosname and fosmobile.
                        if (getIntent().getStringExtra("heading").contains("Select")) {
                            Intent in = new Intent(Distributor_list.this, Add_fos.class);
                            in.putExtra("name", array_name[position]);
                            in.putExtra("mobile", array_mobile[position]);
                            in.putExtra("image", array_image[position]);
                            in.putExtra("OfficeOpenTime", array_OfficeOpenTime[position]);
                            in.putExtra("OfficeCloseTime", array_OfficeCloseTime[position]);
                            in.putExtra("address", array_address[position]);
                            in.putExtra("Latitude", array_Latitude[position]);
                            in.putExtra("Longitude", array_Longitude[position]);
                            in.putExtra("workinghour", array_workinghour[position]);
                            in.putExtra("FosCount", array_FosCount[position]);
                            in.putExtra("UserApprovedStatus", array_UserApprovedStatus[position]);

                            in.putExtra("fosname", "");
                            in.putExtra("fosmobile", "");
                            startActivity(in);

                            // This list stays on the back stack only when the row has working
                            // hours. For workinghour "null", "" or "0" it finishes after starting
                            // Add_fos.
                            if(array_workinghour[position].equalsIgnoreCase("null") || array_workinghour[position].equalsIgnoreCase("") || array_workinghour[position].equalsIgnoreCase("0")){
                                finish();
                            }
                        } else if (str_listtype.equalsIgnoreCase("2")) {
                            Intent in = new Intent(getApplicationContext(), Single_fos_details.class);
                            in.putExtra("name", array_name[position]);
                            in.putExtra("mobile", array_mobile[position]);
                            startActivity(in);
                        } else {
                            // A distributor row with any other heading opens Distributor_withfos
                            // with every column of that row.
                            Intent in = new Intent(Distributor_list.this, Distributor_withfos.class);
                            in.putExtra("name", array_name[position]);
                            in.putExtra("mobile", array_mobile[position]);
                            in.putExtra("image", array_image[position]);
                            in.putExtra("OfficeOpenTime", array_OfficeOpenTime[position]);
                            in.putExtra("OfficeCloseTime", array_OfficeCloseTime[position]);
                            in.putExtra("address", array_address[position]);
                            in.putExtra("Latitude", array_Latitude[position]);
                            in.putExtra("Longitude", array_Longitude[position]);
                            in.putExtra("workinghour", array_workinghour[position]);
                            in.putExtra("FosCount", array_FosCount[position]);
                            in.putExtra("UserApprovedStatus", array_UserApprovedStatus[position]);
                            startActivity(in);

                            if(array_workinghour[position].equalsIgnoreCase("null") || array_workinghour[position].equalsIgnoreCase("") || array_workinghour[position].equalsIgnoreCase("0")){
                                finish();
                            }
                        }
                    }
                }else{
                    // Same routing as above, but the position indexes the filtered arrays because
                    // click_type is "after_search".
                    if (array_UserApprovedStatus1[position].equalsIgnoreCase("0")) {
                        if (get_spdata(Distributor_list.this, "utype").equalsIgnoreCase("D") || get_spdata(Distributor_list.this, "utype").equalsIgnoreCase("E")) {
                            dialog_for_confirmation(Distributor_list.this,position, "This distributor is not activated yet. Do you want to activate now ?");
                        } else {
                            Connection_dialog cd = new Connection_dialog();
                            cd.showAlertDialog(Distributor_list.this, "Oops!!", "This distributor is not activated yet.", false);
                        }
                    } else if (array_UserApprovedStatus1[position].equalsIgnoreCase("2")) {
                        if (get_spdata(Distributor_list.this, "utype").equalsIgnoreCase("D") || get_spdata(Distributor_list.this, "utype").equalsIgnoreCase("E")) {
                            dialog_for_confirmation(Distributor_list.this,position, "This distributor is deactivated . Do you want to activate now ?");
                        } else {
                            Connection_dialog cd = new Connection_dialog();
                            cd.showAlertDialog(Distributor_list.this, "Oops!!", "This distributor is deactivated now.", false);
                        }
                    } else {
                        // Picker branch for filtered rows; the same finish rule on workinghour
                        // applies.
                        if (getIntent().getStringExtra("heading").contains("Select")) {
                            Intent in = new Intent(Distributor_list.this, Add_fos.class);
                            in.putExtra("name", array_name1[position]);
                            in.putExtra("mobile", array_mobile1[position]);
                            in.putExtra("image", array_image1[position]);
                            in.putExtra("OfficeOpenTime", array_OfficeOpenTime1[position]);
                            in.putExtra("OfficeCloseTime", array_OfficeCloseTime1[position]);
                            in.putExtra("address", array_address1[position]);
                            in.putExtra("Latitude", array_Latitude1[position]);
                            in.putExtra("Longitude", array_Longitude1[position]);
                            in.putExtra("workinghour", array_workinghour1[position]);
                            in.putExtra("FosCount", array_FosCount1[position]);
                            in.putExtra("UserApprovedStatus", array_UserApprovedStatus1[position]);

                            in.putExtra("fosname", "");
                            in.putExtra("fosmobile", "");
                            startActivity(in);
                            if(array_workinghour1[position].equalsIgnoreCase("null") || array_workinghour1[position].equalsIgnoreCase("") || array_workinghour1[position].equalsIgnoreCase("0")){
                                finish();
                            }
                        } else if (str_listtype.equalsIgnoreCase("2")) {
                            Intent in = new Intent(getApplicationContext(), Single_fos_details.class);
                            in.putExtra("name", array_name1[position]);
                            in.putExtra("mobile", array_mobile1[position]);
                            startActivity(in);
                        } else {
                            Intent in = new Intent(Distributor_list.this, Distributor_withfos.class);
                            in.putExtra("name", array_name1[position]);
                            in.putExtra("mobile", array_mobile1[position]);
                            in.putExtra("image", array_image1[position]);
                            in.putExtra("OfficeOpenTime", array_OfficeOpenTime1[position]);
                            in.putExtra("OfficeCloseTime", array_OfficeCloseTime1[position]);
                            in.putExtra("address", array_address1[position]);
                            in.putExtra("Latitude", array_Latitude1[position]);
                            in.putExtra("Longitude", array_Longitude1[position]);
                            in.putExtra("workinghour", array_workinghour1[position]);
                            in.putExtra("FosCount", array_FosCount1[position]);
                            in.putExtra("UserApprovedStatus", array_UserApprovedStatus1[position]);
                            startActivity(in);
                        }
                    }
                }
            }
        });

        // Filters the unfiltered rows on every keystroke and rebinds the grid, either to the
        // matches or back to the full list.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A non-empty query switches click_type first, so clicks on the rebuilt grid index
                // the filtered arrays.
                if (charSequence.length() > 0) {
                    click_type="after_search";
                    // Old matches are dropped so the index list reflects only the current query.
                    array_list_count.clear();
                    try {
                        // collect indexes whose name or mobile matches, then copy them into the *1 arrays
                        for (int kk = 0; kk < array_OfficeOpenTime.length; kk++) {
                            // Case-insensitive substring match on name or mobile, skipping null
                            // entries. For example, query "98" against mobiles {"9812", "7700",
                            // "5598"} with no name matching adds "0" and "2", giving filtered
                            // arrays of length 2.
                            if ((array_name[kk] != null && array_name[kk].toLowerCase().contains(et_search.getText().toString().toLowerCase())) || (array_mobile[kk] != null && array_mobile[kk].toLowerCase().contains(et_search.getText().toString().toLowerCase()))) {
                                array_list_count.add("" + kk);
                            }

                            // The filtered arrays are built only on the last pass, after every row
                            // has been checked. With an empty unfiltered list the loop body never
                            // runs, so the previous filtered arrays and adapter remain.
                            if (kk == array_OfficeOpenTime.length - 1) {
                                array_name1 = new String[array_list_count.size()];
                                array_mobile1 = new String[array_list_count.size()];
                                array_image1 = new String[array_list_count.size()];
                                array_OfficeOpenTime1 = new String[array_list_count.size()];
                                array_OfficeCloseTime1 = new String[array_list_count.size()];
                                array_address1 = new String[array_list_count.size()];
                                array_Latitude1 = new String[array_list_count.size()];
                                array_Longitude1 = new String[array_list_count.size()];
                                array_workinghour1 = new String[array_list_count.size()];
                                array_FosCount1 = new String[array_list_count.size()];
                                array_UserApprovedStatus1 = new String[array_list_count.size()];
                                // lm walks the matches in source order, so filtered row lm is the
                                // source row whose index is entry lm. In the example above,
                                // filtered row 1 is source row 2.
                                for (int lm = 0; lm < array_list_count.size(); lm++) {
                                    array_name1[lm] = array_name[Integer.parseInt(array_list_count.get(lm))];

                                    array_workinghour1[lm] = array_workinghour[Integer.parseInt(array_list_count.get(lm))];
                                    array_FosCount1[lm] = array_FosCount[Integer.parseInt(array_list_count.get(lm))];
                                    array_UserApprovedStatus1[lm] = array_UserApprovedStatus[Integer.parseInt(array_list_count.get(lm))];

                                    array_mobile1[lm] = array_mobile[Integer.parseInt(array_list_count.get(lm))];
                                    array_image1[lm] = array_image[Integer.parseInt(array_list_count.get(lm))];
                                    array_OfficeOpenTime1[lm] = array_OfficeOpenTime[Integer.parseInt(array_list_count.get(lm))];
                                    array_OfficeCloseTime1[lm] = array_OfficeCloseTime[Integer.parseInt(array_list_count.get(lm))];
                                    array_address1[lm] = array_address[Integer.parseInt(array_list_count.get(lm))];
                                    array_Latitude1[lm] = array_Latitude[Integer.parseInt(array_list_count.get(lm))];
                                    array_Longitude1[lm] = array_Longitude[Integer.parseInt(array_list_count.get(lm))];
                                }
                                tv_error.setText("");
                                // A fresh adapter over the filtered arrays. When nothing matched,
                                // the grid is empty and the not-found text is shown.
                                abl = new Adapter_distributor_list(Distributor_list.this, array_image1, array_name1, array_mobile1, array_FosCount1, array_UserApprovedStatus1);
                                gv_bakery.setAdapter(abl);
                                if (abl.isEmpty()) {
                                    tv_error.setText("This distributor not found");
                                }
                            }

                        }
                    } catch (Exception e) {


                    }
                }else{
                    // An empty query restores the unfiltered rows and sets click_type back so
                    // positions index them again.
                    tv_error.setText("");
                    click_type="before_search";
                    abl=new Adapter_distributor_list(Distributor_list.this,array_image,array_name,array_mobile,array_FosCount,array_UserApprovedStatus);
                    gv_bakery.setAdapter(abl);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Utype "C" goes straight to the FOS list from DistributorWiseFosList and collapses the
        // search-by area. Other types keep that area only when the heading equals "Distributors"
        // and load distributors from the endpoint chosen for "E", "F" or any other type.
        if(get_spdata(this,"utype").equalsIgnoreCase("C")){
            str_listtype="2";
            // Zero width and height collapse the area. This is done in onCreate, before the first
            // layout pass.
            rl_searchby.getLayoutParams().height=0;
            rl_searchby.getLayoutParams().width=0;
            get_fos("https://attendance-api.example/JoshAttendanceWebService.asmx/DistributorWiseFosList");
        }else{
            if(!getIntent().getStringExtra("heading").equalsIgnoreCase("Distributors")){
                rl_searchby.getLayoutParams().height=0;
                rl_searchby.getLayoutParams().width=0;
            }

            if(get_spdata(this,"utype").equalsIgnoreCase("E")){
                get_distributor("https://attendance-api.example/JoshAttendanceWebService.asmx/RMWiseTMWiseDistributorListWithFOSCount");

            }else if(get_spdata(this,"utype").equalsIgnoreCase("F")){
                get_distributor("https://attendance-api.example/JoshAttendanceWebService.asmx/ZMWiseRMWiseTMWiseDistributorListWithFOSCount");

            }else{
                get_distributor("https://attendance-api.example/JoshAttendanceWebService.asmx/TMWiseDistributorList");
            }
        }
    }

    /**
     * "1" while the grid shows distributors and "2" while it shows FOS rows. The click routing,
     * dialog text, action choice and post-approval refresh all branch on it.
     */
    String str_listtype="1";
    /**
     * Loads distributors from str_api and rebinds the grid. The flow is: hide the list, POST on a
     * worker thread, parse into local arrays, publish them, then show either the grid or an error
     * text on the UI thread.
     */
    public void get_distributor(final String str_api){
        // The grid and search panel stay hidden until a reply with success "0X1". On any failure
        // they stay hidden and only tv_error explains.
        gv_bakery.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        pb_bakery.setVisibility(View.VISIBLE);
        ll_searchpannel.setVisibility(View.INVISIBLE);
        // The HTTP call runs off the main thread, because Android rejects network access on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(str_api);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Distributor_list.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Distributor_list.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(Distributor_list.this, "circlename")));
                    // TMMobileNo comes from the "tmmno" extra of the opening intent.
                    nameValuePairs.add(new BasicNameValuePair("TMMobileNo",getIntent().getStringExtra("tmmno")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    final String response = post_and_close(httpClient, httppost);

                    try {
                        // the service answers with a single object, wrapped here into an array
                        JSONArray jsonArray = new JSONArray("[" + response + "]");
                        // The wrapped array holds one object, so this loop runs once per reply.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                            // XCNF1 is compared with "0X1" to decide success, and XCNF2 is the
                            // text shown when it fails. A missing key throws and ends in "Invalid
                            // response from server".
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // The dstlists value is parsed again as its own JSON array, one
                                // object per distributor.
                                final String str_dstlists = jsonObject.getString("dstlists");

                                try {

                                    JSONArray jsonArray_data = new JSONArray(str_dstlists);
                                    // Local arrays shadow the fields, so parsing never alters the
                                    // arrays the grid is reading until publish_lists swaps them in
                                    // on the UI thread.
                                    final String[] array_mobile=new String[jsonArray_data.length()];
                                    final String[] array_name=new String[jsonArray_data.length()];
                                    final String[] array_image=new String[jsonArray_data.length()];
                                    final String[] array_OfficeOpenTime=new String[jsonArray_data.length()];
                                    final String[] array_OfficeCloseTime=new String[jsonArray_data.length()];
                                    final String[] array_address=new String[jsonArray_data.length()];
                                    final String[] array_Latitude=new String[jsonArray_data.length()];
                                    final String[] array_Longitude=new String[jsonArray_data.length()];
                                    final String[] array_workinghour=new String[jsonArray_data.length()];
                                    final String[] array_FosCount=new String[jsonArray_data.length()];
                                    final String[] array_UserApprovedStatus=new String[jsonArray_data.length()];
                                    for (int k = 0; k < jsonArray_data.length(); k++) {
                                        JSONObject jsonObject_data = (JSONObject) jsonArray_data.get(k);
                                        array_name[k] = jsonObject_data.getString("DistributorName");
                                        array_mobile[k] = jsonObject_data.getString("DistributorNo");
                                        array_image[k] = jsonObject_data.getString("imagepath");

                                        // The address column is filled from OfficeWeeklyOff, and
                                        // that value is what later reaches the detail screens as
                                        // "address".
                                        array_address[k] = jsonObject_data.getString("OfficeWeeklyOff");
                                        array_OfficeOpenTime[k] = jsonObject_data.getString("OfficeOpenTime");
                                        array_OfficeCloseTime[k] = jsonObject_data.getString("OfficeCloseTime");
                                        array_Latitude[k] = jsonObject_data.getString("Latitude");
                                        array_Longitude[k] = jsonObject_data.getString("Longitude");
                                        array_workinghour[k] = jsonObject_data.getString("WorkingHours");
                                        array_FosCount[k] = jsonObject_data.getString("FosCount");
                                        array_UserApprovedStatus[k] = jsonObject_data.getString("UserApprovedStatus");
                                    }
                                    publish_lists(array_mobile, array_name, array_image, array_OfficeOpenTime, array_OfficeCloseTime, array_address,
                                            array_Latitude, array_Longitude, array_workinghour, array_FosCount, array_UserApprovedStatus);
                                }catch (Exception e){
                                    // A malformed list turns the outcome into a failure, so the UI
                                    // shows the message and leaves the previous arrays in place.
                                    string_success = "";
                                    string_message = "Invalid response from server";
                                }
                            }
                        }
                    }catch (Exception e){
                        string_success = "";
                        string_message = "Invalid response from server";
                    }

                    // Posted from the same worker thread after publish_lists' task, so it runs
                    // after that task. The unqualified array names here refer to the fields, which
                    // by then hold the new rows.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_bakery.setVisibility(View.INVISIBLE);
                            if (string_success.equalsIgnoreCase("0X1")) {
                                gv_bakery.setVisibility(View.VISIBLE);
                                ll_searchpannel.setVisibility(View.VISIBLE);

                                // A new adapter is built over the fields, and the query text is
                                // not re-applied.
                                abl=new Adapter_distributor_list(Distributor_list.this,array_image,array_name,array_mobile,array_FosCount,array_UserApprovedStatus);
                                gv_bakery.setAdapter(abl);
                            }else{
                                tv_error.setText(string_message);
                            }
                        }
                    });

                }catch (Exception e){

                    // Transport failures end here. The spinner goes away, "Network Error" is
                    // shown, and the grid and search panel stay hidden.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_bakery.setVisibility(View.INVISIBLE);
                            tv_error.setText("Network Error");
                        }
                    });
                }

            }
        }).start();
    }

    /** Hands the lists parsed on a loading thread to the UI thread together, so the screen never sees them half replaced. */
    private void publish_lists(final String[] array_mobile, final String[] array_name, final String[] array_image,
                               final String[] array_OfficeOpenTime, final String[] array_OfficeCloseTime, final String[] array_address,
                               final String[] array_Latitude, final String[] array_Longitude, final String[] array_workinghour,
                               final String[] array_FosCount, final String[] array_UserApprovedStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Distributor_list.this.array_mobile=array_mobile;
                Distributor_list.this.array_name=array_name;
                Distributor_list.this.array_image=array_image;
                Distributor_list.this.array_OfficeOpenTime=array_OfficeOpenTime;
                Distributor_list.this.array_OfficeCloseTime=array_OfficeCloseTime;
                Distributor_list.this.array_address=array_address;
                Distributor_list.this.array_Latitude=array_Latitude;
                Distributor_list.this.array_Longitude=array_Longitude;
                Distributor_list.this.array_workinghour=array_workinghour;
                Distributor_list.this.array_FosCount=array_FosCount;
                Distributor_list.this.array_UserApprovedStatus=array_UserApprovedStatus;
            }
        });
    }

    /**
     * Loads FOS people from str_api along the same path as get_distributor. It sends TMNo instead
     * of TMMobileNo and fills only name, mobile, image and status.
     */
    public void get_fos(final String str_api){
        gv_bakery.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        pb_bakery.setVisibility(View.VISIBLE);
        ll_searchpannel.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(str_api);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Distributor_list.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Distributor_list.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(Distributor_list.this, "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("TMNo",getIntent().getStringExtra("tmmno")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    final String response = post_and_close(httpClient, httppost);
                    try {
                        JSONArray jsonArray = new JSONArray("[" + response + "]");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                final String str_dstlists = jsonObject.getString("dstlists");

                                try {

                                    JSONArray jsonArray_data = new JSONArray(str_dstlists);


                                    final String[] array_mobile=new String[jsonArray_data.length()];
                                    final String[] array_name=new String[jsonArray_data.length()];
                                    final String[] array_image=new String[jsonArray_data.length()];
                                    final String[] array_OfficeOpenTime=new String[jsonArray_data.length()];
                                    final String[] array_OfficeCloseTime=new String[jsonArray_data.length()];
                                    final String[] array_address=new String[jsonArray_data.length()];
                                    final String[] array_Latitude=new String[jsonArray_data.length()];
                                    final String[] array_Longitude=new String[jsonArray_data.length()];
                                    final String[] array_workinghour=new String[jsonArray_data.length()];
                                    final String[] array_FosCount=new String[jsonArray_data.length()];
                                    final String[] array_UserApprovedStatus=new String[jsonArray_data.length()];
                                    for (int k = 0; k < jsonArray_data.length(); k++) {
                                        JSONObject jsonObject_data = (JSONObject) jsonArray_data.get(k);
                                        // Utype "C" reads the name from RetailerName, and every
                                        // other type reads it from Name.
                                        if(get_spdata(Distributor_list.this,"utype").equalsIgnoreCase("C")) {
                                            array_name[k] = jsonObject_data.getString("RetailerName");
                                        }else{
                                            array_name[k] = jsonObject_data.getString("Name");
                                        }
                                        array_mobile[k] = jsonObject_data.getString("MobileNo");
                                        array_image[k] = jsonObject_data.getString("imagepath");

                                        // Columns that FOS rows lack are filled with "" so all
                                        // eleven arrays keep one entry per row and the click
                                        // handlers can read any column.
                                        array_address[k] = "";
                                        array_OfficeOpenTime[k] = "";
                                        array_OfficeCloseTime[k] = "";
                                        array_Latitude[k] = "";
                                        array_Longitude[k] = "";
                                        array_workinghour[k] = "";
                                        array_FosCount[k] = "";
                                        array_UserApprovedStatus[k] = jsonObject_data.getString("UserApprovedStatus");
                                    }
                                    // Publishing happens before the binding task below is posted,
                                    // just as in get_distributor.
                                    publish_lists(array_mobile, array_name, array_image, array_OfficeOpenTime, array_OfficeCloseTime, array_address,
                                            array_Latitude, array_Longitude, array_workinghour, array_FosCount, array_UserApprovedStatus);
                                }catch (Exception e){
                                    string_success = "";
                                    string_message = "Invalid response from server";
                                }
                            }
                        }
                    }catch (Exception e){
                        string_success = "";
                        string_message = "Invalid response from server";
                    }

                    // Shows the new FOS rows on success, or the server or parse message otherwise.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_bakery.setVisibility(View.INVISIBLE);
                            if (string_success.equalsIgnoreCase("0X1")) {
                                gv_bakery.setVisibility(View.VISIBLE);
                                ll_searchpannel.setVisibility(View.VISIBLE);
                                abl=new Adapter_distributor_list(Distributor_list.this,array_image,array_name,array_mobile,array_FosCount,array_UserApprovedStatus);
                                gv_bakery.setAdapter(abl);
                            }else{
                                tv_error.setText(string_message);
                            }
                        }
                    });

                }catch (Exception e){

                    // Network failure: spinner hidden, "Network Error" shown, grid left hidden.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_bakery.setVisibility(View.INVISIBLE);
                            tv_error.setText("Network Error");
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Any result from Add_distributor_timing, including a cancelled one, triggers a reload of the
     * distributor list. Exceptions during the reload call are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TIME_REQUEST) {
            try {
                // Utype "E" reloads from the RMWise endpoint and every other type reloads from the
                // TMWise one.
                if (get_spdata(Distributor_list.this, "utype").equalsIgnoreCase("E")) {
                    get_distributor("https://attendance-api.example/JoshAttendanceWebService.asmx/RMWiseTMWiseDistributorListWithFOSCount");
                } else {
                    get_distributor("https://attendance-api.example/JoshAttendanceWebService.asmx/TMWiseDistributorList");
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Asks for confirmation and, on YES, chooses the action from the wording of message. The
     * message text therefore acts as the command and must keep the phrases tested below.
     */
    public void dialog_for_confirmation(Context context, final int position, final String message){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // On the FOS list "distributor" becomes "FOS" only in the displayed text. The listener
            // still tests the original message.
            builder.setTitle("Alert")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(str_listtype.equals("2") ? message.replace("distributor", "FOS") : message)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // "Do you want to activate" on the distributor list opens the timing
                            // screen instead of calling the service. The deactivation prompt reads
                            // "Do you want to deactivate", which does not contain that phrase, so
                            // it takes the else branch.
                            if (message.contains("Do you want to activate") && !str_listtype.equals("2")) {
                                // position refers to the filtered arrays while a search is active
                                boolean searched = !click_type.equalsIgnoreCase("before_search");
                                // The timing screen is opened for a result, so its return reaches
                                // onActivityResult with TIME_REQUEST and reloads the list.
                                Intent in = new Intent(getApplicationContext(), Add_distributor_timing.class);
                                in.putExtra("name", searched ? array_name1[position] : array_name[position]);
                                in.putExtra("mobile", searched ? array_mobile1[position] : array_mobile[position]);
                                Distributor_list.this.startActivityForResult(in, TIME_REQUEST);
                            } else {
                                // Example: "This distributor is deactivated . Do you want to
                                // activate now ?" on the FOS list sends "Approve", and the
                                // long-press prompt sends "Decline".
                                String action = message.contains("Do you want to activate") ? "Approve" : "Decline";
                                // Utype "E" posts to the RM approval endpoint and every other type
                                // posts to the TM one.
                                if (get_spdata(Distributor_list.this, "utype").equalsIgnoreCase("E")) {
                                    approve_fos(position, action, "https://attendance-api.example/JoshAttendanceWebService.asmx/ApproveDistributorAndDSTByRM");
                                } else {
                                    approve_fos(position, action, "https://attendance-api.example/JoshAttendanceWebService.asmx/ApproveDistributorAndDSTByTM");
                                }
                            }
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            // The dialog is shown first and then restyled. getIdentifier looks up the platform's
            // title divider and title views by name. If either is absent, the exception lands in
            // the empty catch after the dialog is already visible.
            Dialog alertDialog = builder.show();
            int dividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = alertDialog.findViewById(dividerId);
            divider.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            int textViewId = alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            TextView tv = (TextView) alertDialog.findViewById(textViewId);
            tv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }catch (Exception e){

        }
    }

    /**
     * Sends an Approve or Decline for the row at position, shows the result in an alert, and
     * refreshes the current list on success.
     */
    public void approve_fos(final int position, final String actiontype, final String str_api){
        // The progress indicator is hidden again in both the success and failure paths below.
        progress.showProgress(Distributor_list.this);
        // position refers to the filtered arrays while a search is active
        final String[] mobiles = click_type.equalsIgnoreCase("before_search") ? array_mobile : array_mobile1;
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(str_api);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Distributor_list.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Distributor_list.this, "session_id")));
                    // EmployeeId is the row's mobile number, read from the array chosen before the
                    // thread started. A search typed meanwhile does not change which row is sent.
                    nameValuePairs.add(new BasicNameValuePair("EmployeeId",mobiles[position]));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(Distributor_list.this, "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("ActionType",actiontype));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    final String response = post_and_close(httpClient, httppost);
                    try {
                        JSONArray jsonArray = new JSONArray("[" + response + "]");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            // Only the status and message are read from the reply; no list data
                            // comes back.
                            JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");

                        }
                    }catch (Exception e){
                        string_success = "";
                        string_message = "Invalid response from server";
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // On success the list is refreshed. The FOS list refreshes through
                            // tv_b2.performClick, which reapplies tab styling, and distributors
                            // refresh through the endpoint chosen by utype.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                Connection_dialog cd = new Connection_dialog();
                                cd.showAlertDialog(Distributor_list.this, "Success!!", string_message, true);
                                if (str_listtype.equals("2")) {
                                    tv_b2.performClick();
                                } else if (get_spdata(Distributor_list.this, "utype").equalsIgnoreCase("E")) {
                                    get_distributor("https://attendance-api.example/JoshAttendanceWebService.asmx/RMWiseTMWiseDistributorListWithFOSCount");
                                } else {
                                    get_distributor("https://attendance-api.example/JoshAttendanceWebService.asmx/TMWiseDistributorList");
                                }
                            }else{
                                // Failure shows the server's XCNF2 text, or the parse-error text,
                                // and leaves the list unchanged.
                                Connection_dialog cd = new Connection_dialog();
                                cd.showAlertDialog(Distributor_list.this, "Oops!!", string_message, false);
                            }
                        }
                    });

                }catch (Exception e){
                    // A network error is reported in tv_error under the grid, which keeps showing
                    // its current rows.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("Network Error");
                        }
                    });
                }

            }
        }).start();
    }

}
