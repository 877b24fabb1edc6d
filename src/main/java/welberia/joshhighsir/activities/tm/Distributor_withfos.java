/*
 * Shows one distributor's details, which arrive as intent extras, next to the list of FOS linked
 * to that distributor, and lets the user activate, deactivate, inspect, add or map them. onCreate
 * fills the labels, wires the list and button listeners, and starts get_fos. get_fos posts to the
 * list endpoint on a worker thread, fills a set of parallel String arrays, and binds them to
 * Adapter_foslist on the UI thread. Taps and long presses read those arrays by list position, go
 * through dialog_for_confirmation to approve_fos, and approve_fos reloads the list through get_fos
 * when the reply's XCNF1 equals 0X1. The timing screen is opened for result with TIME_REQUEST, and
 * onActivityResult writes the returned times and address back into the labels.
 */
package welberia.joshhighsir.activities.tm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Distributor_profile;
import welberia.joshhighsir.activities.common.MapsActivity;
import welberia.joshhighsir.activities.distributor.Add_holiday;
import welberia.joshhighsir.adapter.Adapter_foslist;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.CShowProgress;
import welberia.joshhighsir.utils.MovableFloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Members used here but not declared, such as frameLayout, tv_head, get_spdata and post_and_close,
 * come from BaseActivity or its ancestors.
 */
public class Distributor_withfos extends BaseActivity {

    ListView lv_fos;
    ProgressBar pb_fos;

    /**
     * These are parallel arrays with one slot per FOS in the last loaded list, and slot j of each
     * one describes the same FOS. The same arrays go to the adapter, so list positions from the
     * click listeners index them directly. Every load replaces them with new arrays sized to the
     * dstlists length. The ci pair holds Latitude/Longitude, the co pair holds
     * LatitudeOut/LongitudeOut, and the dist pair holds the distributor's coordinates.
     * array_status only ever receives empty strings.
     */
    String[] array_name,array_mobile,array_status,array_UserApprovedStatus,array_image,array_ci_lat,array_ci_lng,
            array_co_lat,array_co_lng,array_dist_lat,array_dist_lng ;
    TextView tv_error ,tv_opentime,tv_closetime,tv_namedist,tv_mobile,tv_workinghour,tv_address ;
    /**
     * string_success and string_message hold XCNF1 and XCNF2 of the latest reply from either
     * get_fos or approve_fos, so each reply overwrites the previous one's values.
     */
    String string_success,string_message,string_success1,string_message1 ;
    MovableFloatingActionButton  fb_profile, fb_addfos, fb_holidays , fb_showlocation ;
    /**
     * Blocking progress shown only while approve_fos runs; list loading uses the inline pb_fos
     * instead.
     */
    CShowProgress progress ;

    ImageView iv_edit ;
    /**
     * Request code that links the Add_distributor_timing launches, from iv_edit and from the
     * alert's OK button, to the branch in onActivityResult.
     */
    private  static final int TIME_REQUEST = 1999 ;
    /**
     * Scratch lists rebuilt on each tap of fb_showlocation: check-in, check-out and distributor
     * coordinates, plus FOS names for the first two groups. They are filled in step, so the k-th
     * name matches the k-th point of its group.
     */
    ArrayList<String> send_cilat = new ArrayList<>();
    ArrayList<String> send_cilng = new ArrayList<>();
    ArrayList<String> send_ciname = new ArrayList<>();
    ArrayList<String> send_colat = new ArrayList<>();
    ArrayList<String> send_colng = new ArrayList<>();
    ArrayList<String> send_coname = new ArrayList<>();
    ArrayList<String> send_dstlat = new ArrayList<>();
    ArrayList<String> send_dstlng = new ArrayList<>() ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the screen into the inherited frameLayout instead of calling setContentView.
        getLayoutInflater().inflate(R.layout.activity_distributor_withfos, frameLayout);
        tv_head.setText(getIntent().getStringExtra("name"));
        progress = new CShowProgress() ;

        tv_namedist = (TextView) findViewById(R.id.tv_name);
        fb_addfos = (MovableFloatingActionButton) findViewById(R.id.fb_addfos);
        // Only the "D" user type keeps the add button at full size. For other types its width and
        // height become zero, so it takes no space even when later code sets it VISIBLE.
        if (get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("D"))
        {
        }
        else
        {
            fb_addfos.getLayoutParams().height = 0 ;
            fb_addfos.getLayoutParams().width = 0 ;
        }

        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_opentime = (TextView) findViewById(R.id.tv_opentime);
        tv_closetime = (TextView) findViewById(R.id.tv_closetime);
        tv_workinghour = (TextView) findViewById(R.id.tv_workinghour);
        tv_address = (TextView) findViewById(R.id.tv_address);

        fb_holidays = (MovableFloatingActionButton) findViewById(R.id.fb_holidays);
        fb_profile = (MovableFloatingActionButton) findViewById(R.id.fb_profile);

        lv_fos = (ListView) findViewById(R.id.lv_fos);
        pb_fos = (ProgressBar) findViewById(R.id.pb_fos);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        tv_error = (TextView) findViewById(R.id.tv_error);
        fb_showlocation = (MovableFloatingActionButton) findViewById(R.id.fb_showlocation);

        tv_namedist.setText(getIntent().getStringExtra("name"));
        tv_mobile.setText(getIntent().getStringExtra("mobile"));
        tv_opentime.setText( getIntent().getStringExtra("OfficeOpenTime"));
        tv_closetime.setText( getIntent().getStringExtra("OfficeCloseTime"));
        // Working hours are shown with " Hrs" appended; the raw extra is checked again near the
        // end of onCreate.
        tv_workinghour.setText(getIntent().getStringExtra("workinghour")+" Hrs");
        tv_address.setText(getIntent().getStringExtra("address"));
        // The list is requested at once; the list and the map button stay hidden until the reply
        // has been handled.
        get_fos("https://api.attendance.example/AttendanceWebService.asmx/TMWiseDistributorWiseFOSList");

        // A long press offers deactivation for any FOS whose status is not "2", and does nothing
        // for status "2". The message lacks the text "Do you want to activate", so YES in the
        // dialog sends Decline. Returning true consumes the press, so the normal item click does
        // not fire as well.
        lv_fos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (array_UserApprovedStatus[i].equalsIgnoreCase("2"))
                {
                    // deactiveated= 2

                }
                else
                {
                    dialog_for_confirmation(Distributor_withfos.this,i,"Do you want to deactivate this FOS now ?");
                }
                return true ;
            }
        });

        lv_fos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Taps branch on UserApprovedStatus. "0" offers activation to "D" and "E" users
                // and only warns others. "2" offers reactivation. Any other value leads to the
                // details screen.
                if (array_UserApprovedStatus[i].equalsIgnoreCase("0"))
                {
                    // non-approved =0
                    if (get_spdata(Distributor_withfos.this,"utype").equalsIgnoreCase("D")  || get_spdata(Distributor_withfos.this,"utype").equalsIgnoreCase("E"))

                    {
                        // This wording contains "Do you want to activate", which makes the
                        // dialog's YES send Approve. The status-"2" message below works the same
                        // way.
                        dialog_for_confirmation(Distributor_withfos.this,i, "This FOS is not activated yet. Do you want to activate now ?");
                    }
                    else
                    {
                        Connection_dialog cn = new Connection_dialog();
                        cn.showAlertDialog(Distributor_withfos.this, "Oops!!", "This FOS is not activated yet.", false);
                    }
                }
                else if(array_UserApprovedStatus[i].equalsIgnoreCase("2"))
                {
                    // deactiveated= 2
                    dialog_for_confirmation(Distributor_withfos.this,i,"This FOS is deactivated . Do you want to activate now ?");
                }
                else
                {
                    // The image path arrives as text, so both the literal word null and an empty
                    // string count as a profile that was never filled in. Such a FOS gets an alert
                    // instead of the details screen.
                    if (array_image[i].equalsIgnoreCase("null")|| array_image[i].equalsIgnoreCase(""))
                    {
                        // fos not updated his/her profile
                        Connection_dialog cn = new Connection_dialog();
                        cn.showAlertDialog(Distributor_withfos.this, "Alert", "FOS not updated his profile ,so you can not get any information about him", false);
                    }
                    else
                    {
                        // The details screen receives only the name and mobile from the arrays at
                        // the tapped position.
                        Intent intent = new Intent(getApplicationContext(), Single_fos_details.class);
                        intent.putExtra("name", array_name[i]);
                        intent.putExtra("mobile", array_mobile[i]);
                        startActivity(intent);
                        //show details
                    }
                }
            }
        });


        fb_holidays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holidays screen gets the distributor's mobile from this screen's extras, not
                // the logged-in user's mobile.
                Intent intent = new Intent(getApplicationContext(), Add_holiday.class);
                intent.putExtra("heading", "Holidays");
                intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
                startActivity(intent);
            }
        });

        fb_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open time, close time and working hours come from the labels rather than the
                // original extras, so values updated in onActivityResult are passed on.
                Intent intent = new Intent(Distributor_withfos.this, Distributor_profile.class);
                intent.putExtra("name", getIntent().getStringExtra("name"));
                intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
                intent.putExtra("image", getIntent().getStringExtra("image"));
                intent.putExtra("OfficeOpenTime",tv_opentime.getText().toString() );
                intent.putExtra("OfficeCloseTime",tv_closetime.getText().toString());
                intent.putExtra("address", getIntent().getStringExtra("address"));
                intent.putExtra("Latitude", getIntent().getStringExtra("Latitude"));
                intent.putExtra("Longitude", getIntent().getStringExtra("Longitude"));
                intent.putExtra("workinghour", tv_workinghour.getText().toString());
                intent.putExtra("FosCount", getIntent().getStringExtra("FosCount"));
                startActivity(intent);
            }
        });

        fb_addfos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Carries the same extras as the profile launch plus empty fosname and fosmobile.
                // This screen then finishes, so it does not stay in the back stack behind Add_fos.
                Intent intent = new Intent(Distributor_withfos.this, Add_fos.class);
                intent.putExtra("name", getIntent().getStringExtra("name"));
                intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
                intent.putExtra("image", getIntent().getStringExtra("image"));
                intent.putExtra("OfficeOpenTime",tv_opentime.getText().toString() );
                intent.putExtra("OfficeCloseTime",tv_closetime.getText().toString());
                intent.putExtra("address", getIntent().getStringExtra("address"));
                intent.putExtra("Latitude", getIntent().getStringExtra("Latitude"));
                intent.putExtra("Longitude", getIntent().getStringExtra("Longitude"));
                intent.putExtra("workinghour", tv_workinghour.getText().toString());
                intent.putExtra("FosCount", getIntent().getStringExtra("FosCount"));

                intent.putExtra("fosname", "");
                intent.putExtra("fosmobile", "");
                startActivity(intent);
                finish();
            }
        });


        fb_showlocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All eight lists are cleared first so repeated taps do not accumulate entries
                // from earlier taps.
                send_cilat.clear();
                send_cilng.clear();
                send_colat.clear();
                send_colng.clear();

                send_dstlat.clear();
                send_dstlng.clear();

                send_ciname.clear();
                send_coname.clear();

                try
                {
                    for(int i=0 ; i<array_ci_lat.length ;i++ )
                    {

                        // A check-in point is kept when either coordinate string is longer than
                        // three characters and neither one is the word null. For example
                        // "22.57"/"88.36" is kept, while "0"/"0" is skipped. The name is added in
                        // the same step so names and points stay aligned.
                        if ((array_ci_lat[i].length()>3|| array_ci_lng[i].length()>3) && !array_ci_lat[i].equalsIgnoreCase("null") && !array_ci_lng[i].equalsIgnoreCase("null"))
                        {
                            send_cilat.add(array_ci_lat[i]);
                            send_cilng.add(array_ci_lng[i]);
                            send_ciname.add(array_name[i]);
                        }

                        // Check-out points follow the same rule and get their own name list.
                        if ((array_co_lat[i].length()>3|| array_co_lng[i].length()>3) && !array_co_lat[i].equalsIgnoreCase("null") && !array_co_lng[i].equalsIgnoreCase("null"))
                        {
                            send_colat.add(array_co_lat[i]);
                            send_colng.add(array_co_lng[i]);
                            send_coname.add(array_name[i]);
                        }

                        // Distributor points use only the length test, with no "null" check and no
                        // name list.
                        if (array_dist_lat[i].length()>3|| array_dist_lng[i].length()>3)
                        {
                            send_dstlat.add(array_dist_lat[i]);
                            send_dstlng.add(array_dist_lng[i]);
                        }

                    }


                    Intent in_location =new Intent(Distributor_withfos.this , MapsActivity.class);
                    // Each list is sent as its toString text, such as "[22.57, 23.10]", so
                    // MapsActivity receives plain strings. Any exception while building or
                    // starting the launch is shown as a short toast with its message.
                    in_location.putExtra("send_cilat",""+send_cilat);
                    in_location.putExtra("send_cilng",""+send_cilng);

                    in_location.putExtra("send_colat",""+send_colat);
                    in_location.putExtra("send_colng",""+send_colng);

                    in_location.putExtra("send_distlat",""+send_dstlat);
                    in_location.putExtra("send_distlng",""+send_dstlng);
                    in_location.putExtra("ciname",""+send_ciname);

                    in_location.putExtra("coname",""+send_coname);
                    in_location.putExtra("type","Multiple");
                    startActivity(in_location);


                }catch (Exception e){Toast.makeText(Distributor_withfos.this, ""+e.getMessage(), Toast.LENGTH_SHORT).show();}

            }
        });
        // A working-hours extra of "null", "" or "0" is treated as missing distributor timings.
        // The edit icon is then shown, the add button hidden, and the alert whose OK button opens
        // the timing screen is raised.
        if (getIntent().getStringExtra("workinghour").equalsIgnoreCase("null")|| getIntent().getStringExtra("workinghour").equalsIgnoreCase("") || getIntent().getStringExtra("workinghour").equalsIgnoreCase("0"))
        {
            iv_edit.setVisibility(View.VISIBLE);
            fb_addfos.setVisibility(View.INVISIBLE);

            // dialog that distributor's location and timings are mandatory for FOS
            showAlertDialog(Distributor_withfos.this,"Oops!!","Distributor's open time , close time and location not available, please add this befor add FOS.",false);

        }
        else
        {
            iv_edit.setVisibility(View.INVISIBLE);
            fb_addfos.setVisibility(View.VISIBLE);
        }

        // The edit icon opens the timing screen for result, and the reply is handled in
        // onActivityResult.
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Add_distributor_timing.class);
                intent.putExtra("name", getIntent().getStringExtra("name"));
                intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
                startActivityForResult(intent,TIME_REQUEST);
            }
        });
    }


    /**
     * Loads the FOS list for the distributor whose mobile came in the "mobile" extra. The first
     * view changes run on the calling thread before the worker starts, so the method is called
     * from the UI thread (onCreate and approve_fos's UI callback). The request, parsing and array
     * filling run on the worker thread, and view updates are posted back with runOnUiThread.
     */
    public void get_fos( final String str_api)
    {

        // The list, the error text and the map button are reset, so a reload triggered by
        // approve_fos starts from an empty screen.
        lv_fos.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        fb_showlocation.setVisibility(View.INVISIBLE);

        pb_fos.setVisibility(View.VISIBLE);
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    HttpClient client=new DefaultHttpClient();
                    HttpPost post=new HttpPost(str_api);
                    // The form holds four fields: the logged-in user's mobile and session key from
                    // get_spdata, the distributor's mobile from the intent, and the circle name.
                    List<BasicNameValuePair> list=new ArrayList<>(4);

                    list.add(new BasicNameValuePair("MobileNo",get_spdata(Distributor_withfos.this,"mobile")));
                    list.add(new BasicNameValuePair("s_key",get_spdata(Distributor_withfos.this,"session_id")));
                    list.add(new BasicNameValuePair("DistributorNo",getIntent().getStringExtra("mobile")));
                    list.add(new BasicNameValuePair("CircleName",get_spdata(Distributor_withfos.this,"circlename")));

                    post.setEntity(new UrlEncodedFormEntity(list));
                    String response = post_and_close(client, post);
                    try
                    {
                        // The reply is one JSON object. Wrapping it in brackets lets it be read as
                        // a one-element array, so the loop runs once. Parse errors are swallowed
                        // by the outer catch, and the UI step below runs either way.
                        JSONArray j2=new JSONArray("["+response+"]");
                        for(int i=0;i<j2.length();i++)
                        {
                            JSONObject ob=(JSONObject)j2.get(i);
                            string_success =ob.getString("XCNF1");
                            string_message =ob.getString("XCNF2");

                            // The dstlists field is read only when XCNF1 equals 0X1, ignoring
                            // case.
                            if (string_success.equalsIgnoreCase("0X1"))
                            {

                                // dstlists is itself a JSON array. Every array is allocated at its
                                // length before the loop, so an empty list gives zero-length
                                // arrays and an empty adapter.
                                String str_list =ob.getString("dstlists");
                                try
                                {
                                    JSONArray j1=new JSONArray(str_list);
                                    array_mobile = new String[j1.length()];
                                    array_name = new String[j1.length()];
                                    array_image = new String[j1.length()];

                                    array_ci_lat = new String[j1.length()];
                                    array_ci_lng = new String[j1.length()];

                                    array_co_lat = new String[j1.length()];
                                    array_co_lng = new String[j1.length()];

                                    array_dist_lat = new String[j1.length()];
                                    array_dist_lng = new String[j1.length()];


                                    array_status = new String[j1.length()];
                                    array_UserApprovedStatus = new String[j1.length()];

                                    // Each object fills slot j of every array. A missing key
                                    // throws, and the empty catch below ends the loop at that
                                    // entry.
                                    for(int j=0;j<j1.length();j++)
                                    {
                                        JSONObject ob1=(JSONObject)j1.get(j);
                                        array_name[j] =ob1.getString("Name");
                                        array_mobile[j] =ob1.getString("MobileNo");
                                        array_image[j] =ob1.getString("imagepath");


                                        array_ci_lat[j] =ob1.getString("Latitude");
                                        array_ci_lng[j] =ob1.getString("Longitude");

                                        array_co_lat[j] =ob1.getString("LatitudeOut");
                                        array_co_lng[j] =ob1.getString("LongitudeOut");

                                        array_dist_lat[j] =ob1.getString("DistributorLatitude");
                                        array_dist_lng[j] =ob1.getString("DistributorLongitude");


                                        array_UserApprovedStatus[j] =ob1.getString("UserApprovedStatus");
                                        // The status slot is always an empty string here; the
                                        // adapter receives it next to the approval status.
                                        array_status[j] ="";
                                    }

                                }
                                catch (Exception e)
                                {}

                            }
                        }
                    }
                    catch(Exception e){}
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run()
                        {
                            pb_fos.setVisibility(View.INVISIBLE);
                            // Comparing from the constant side keeps this check from throwing when
                            // string_success is still null. On success the map button and list
                            // appear, and a new adapter over the fresh arrays replaces the old
                            // one. Otherwise XCNF2 is shown in tv_error.
                            if ("0X1".equalsIgnoreCase(string_success))
                            {
                                fb_showlocation.setVisibility(View.VISIBLE);

                                lv_fos.setVisibility(View.VISIBLE);
                                Adapter_foslist adaptor  = new Adapter_foslist(Distributor_withfos.this,array_image,array_name,array_mobile,array_status,array_UserApprovedStatus,"change");
                                lv_fos.setAdapter(adaptor);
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

                    // Any exception from building the request or from the network call ends up
                    // here: the spinner stops and "Network Error" is shown in place of the list.
                    runOnUiThread( new Runnable() {
                                   @Override
                                   public void run()
                                   {
                                       pb_fos.setVisibility(View.INVISIBLE);
                                       tv_error.setText("Network Error");
                                   }
                               });
                }
            }
        });
        t.start();
    }

    /**
     * Builds an untitled dialog from dialog_alert with a transparent window, so only the layout's
     * own shape shows. status picks the success or the error icon. Whatever the title, OK opens
     * Add_distributor_timing for result and then cancels the dialog, which suits the
     * missing-timings case in onCreate. Exceptions while building are swallowed, and no dialog
     * appears in that case.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status)
    {
       try {
           final Dialog dialog = new Dialog(context);
           dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
           dialog.setContentView(R.layout.dialog_alert);
           dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
           ImageView iv_alert = (ImageView) dialog.findViewById(R.id.iv_alert);
           TextView tv_heading = (TextView) dialog.findViewById(R.id.tv_heading);
           TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);

           tv_heading.setText(title);
           tv_message.setText(message);
           TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
           if (status) {
               iv_alert.setImageResource(R.drawable.icon_successful);
           } else {
               iv_alert.setImageResource(R.drawable.icon_error);
           }

           tv_ok.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Intent intent = new Intent(getApplicationContext(), Add_distributor_timing.class);
                   intent.putExtra("name", getIntent().getStringExtra("name"));
                   intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
                   startActivityForResult(intent,TIME_REQUEST);
                   dialog.cancel();
               }
           });
           dialog.show();
       }
       catch (Exception e)
       {}
    }

    /**
     * Only TIME_REQUEST replies are handled. The "time" extra is split on "/" into open time,
     * close time and address, so "09:00/18:30/Main Road" sets 09:00, 18:30 and Main Road. A null
     * intent or fewer than three parts throws, the trace is printed, and the method returns before
     * the working hours are recomputed. Labels set before the failing part keep their new text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TIME_REQUEST) {
            try {
                String str_data = data.getStringExtra("time");
                String[] array_data = str_data.split("/");
                tv_opentime.setText(array_data[0]);
                tv_closetime.setText(array_data[1]);
                tv_address.setText(array_data[2]);
                // Timings now exist, so the add button is shown and the edit icon hidden, the
                // reverse of what onCreate does when timings are missing.
                fb_addfos.setVisibility(View.VISIBLE);
                iv_edit.setVisibility(View.INVISIBLE);


            }
            catch (Exception e)
            {
                e.printStackTrace();
                return ;
            }
            try {

                // Both times are parsed with "HH:mm" after spaces are removed, so "09 : 00" reads
                // as 09:00.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                String currentDateandTime = simpleDateFormat.format(Calendar.getInstance().getTime());

                Date date1 = simpleDateFormat.parse(tv_opentime.getText().toString().replaceAll(" ",""));
                Date date2 = simpleDateFormat.parse(tv_closetime.getText().toString().replaceAll(" ",""));
                // abs makes the order of the two times irrelevant. Example: 09:00 and 18:30 differ
                // by 34,200,000 ms, which is 9 whole hours, and 570 minutes % 60 = 30, so the
                // label shows "9:30 Hrs.". Minutes are not padded, so 09:00 to 17:05 shows "8:5
                // Hrs.". On a parse failure the previous working-hours text stays.
                long difference = Math.abs(date2.getTime() - date1.getTime());
                int differenceHours = (int) (difference / (60 * 60 * 1000));

                int differenceMinutes = ((int) (difference / (60 * 1000))) % 60;
                int differenceSeconds = ((int) (difference / 1000)) % 60;

                tv_workinghour.setText(differenceHours + ":"+differenceMinutes+" Hrs.");
            } catch (Exception e) {
            }




        }
    }

    /**
     * YES picks Approve or Decline by whether the message contains "Do you want to activate", so
     * the caller's wording decides the action. User type "E" posts to the ByRM endpoint and every
     * other type to the ByTM endpoint. NO just cancels.
     */
    public  void dialog_for_confirmation(Context context , final int position , final  String message)
    {
        try {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Alert").setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(message)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                                        @Override
                            public void onClick(DialogInterface dialog, int which) {

                            if (message.contains("Do you want to activate"))
                            {

                                if(get_spdata(Distributor_withfos.this,"utype").equalsIgnoreCase("E"))
                                {
                                    approve_fos(position,"Approve","https://api.attendance.example/AttendanceWebService.asmx/ApproveDistributorAndDSTByRM");
                                }
                                else
                                {
                                    approve_fos(position,"Approve","https://api.attendance.example/AttendanceWebService.asmx/ApproveDistributorAndDSTByTM");
                                }
                                //approve the fos
                            }
                            else
                            {

                                if(get_spdata(Distributor_withfos.this,"utype").equalsIgnoreCase("E"))
                                {
                                    approve_fos(position,"Decline","https://api.attendance.example/AttendanceWebService.asmx/ApproveDistributorAndDSTByRM");
                                }
                                else
                                {
                                    approve_fos(position,"Decline","https://api.attendance.example/AttendanceWebService.asmx/ApproveDistributorAndDSTByTM");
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
                // show() runs before the styling, and then the title divider and title text are
                // found by framework id name and tinted colorPrimary. If either view is not found,
                // the exception is swallowed and the dialog stays up without the tint.
                Dialog dialog = alertDialogBuilder.show();
               int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                divider.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
               int textViewId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                TextView tv = (TextView) dialog.findViewById(textViewId);
                tv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
            catch (Exception e)
            {
            }
        }

        /**
         * Posts actiontype, either "Approve" or "Decline", for the FOS at position. EmployeeId is
         * read from array_mobile[position] when the worker runs, so it uses whatever arrays are
         * loaded at that moment. The progress overlay appears before the thread starts, and both
         * UI-thread callbacks hide it first.
         */
        public void approve_fos(final int position ,final String actiontype ,final  String str_api)
        {
            progress.showProgress(Distributor_withfos.this);
            Thread t=new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        HttpClient client=new DefaultHttpClient();
                        HttpPost post=new HttpPost(str_api);
                        List<BasicNameValuePair> list=new ArrayList<>(5);

                        list.add(new BasicNameValuePair("MobileNo",get_spdata(Distributor_withfos.this,"mobile")));
                        list.add(new BasicNameValuePair("s_key",get_spdata(Distributor_withfos.this,"session_id")));
                        list.add(new BasicNameValuePair("EmployeeId",array_mobile[position]));
                        list.add(new BasicNameValuePair("CircleName",get_spdata(Distributor_withfos.this,"circlename")));
                        list.add(new BasicNameValuePair("ActionType",actiontype));

                        post.setEntity(new UrlEncodedFormEntity(list));
                        String response = post_and_close(client, post);
                        try
                        {
                            // Uses the same one-object wrapping as get_fos; only XCNF1 and XCNF2
                            // are read from the reply.
                            JSONArray j2=new JSONArray("["+response+"]");
                            for(int i=0;i<j2.length();i++)
                            {
                                JSONObject ob=(JSONObject)j2.get(i);
                                string_success =ob.getString("XCNF1");
                                string_message =ob.getString("XCNF2");
                            }
                        }
                        catch(Exception e){}
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run()
                            {
                                progress.hideProgress();

                                // On success the server's message appears in a success dialog, and
                                // get_fos reloads the list so the new status shows. Otherwise
                                // XCNF2 appears in an error dialog.
                                if (string_success.equalsIgnoreCase("0X1"))
                                {
                                    Connection_dialog cn = new Connection_dialog();
                                    cn.showAlertDialog(Distributor_withfos.this, "Success!!", string_message,  true);
                                    get_fos("https://api.attendance.example/AttendanceWebService.asmx/TMWiseDistributorWiseFOSList");

                                }
                                else
                                {
                                    Connection_dialog cn = new Connection_dialog();
                                    cn.showAlertDialog(Distributor_withfos.this, "Oops!!", string_message, false);

                                }
                            }
                        });
                    }
                    catch (Exception e)
                    {

                        // A failure before the UI step shows "Network Error" in tv_error and
                        // leaves the current list in place.
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run()
                            {
                                progress.hideProgress();
                                tv_error.setText("Network Error");
                            }
                        });
                    }
                }
            });
            t.start();
        }



}
