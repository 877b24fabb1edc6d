/*
 * Distributor home screen: it inflates its layout into the frame supplied by the base activity,
 * wires each dashboard tile to open another screen, and on creation may jump straight to a pending
 * request list or show a holiday result, depending on stored preference values. Two worker threads
 * post the stored mobile number, session key and circle name to the web service. One thread fills
 * the five attendance counters; the other loads banner image names into an auto-scrolling
 * ViewPager. Each thread writes its parse results into instance fields and only then posts a
 * runnable with runOnUiThread, which reads those fields. A local broadcast receiver is registered
 * in onResume and removed in onPause and onDestroy; it shows push messages in a dialog whose OK
 * button may open a request list.
 */
package welberia.joshhighsir.activities.distributor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Enrollment_history;
import welberia.joshhighsir.activities.common.LoginActivity;
import welberia.joshhighsir.activities.common.Message_board;
import welberia.joshhighsir.activities.common.Messages_list;
import welberia.joshhighsir.activities.common.Vartalaap_history;
import welberia.joshhighsir.activities.fos.Speed_test;
import welberia.joshhighsir.activities.fos.Visibility;
import welberia.joshhighsir.activities.tm.Attendance_management;
import welberia.joshhighsir.activities.tm.Distributor_list;
import welberia.joshhighsir.adapter.Adapter_home_banner;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.firebase_classes.NotificationUtils;

import com.github.rtoshiro.secure.SecureSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses frameLayout, tv_head, iv_home and the get_spdata and add_spdata preference helpers, none of
 * which are declared in this class, so they come from its base class chain.
 */
public class Home_distributor extends BaseActivity {

    /**
     * Registered for two actions in onResume, but only intents whose action is pushNotification
     * lead to a dialog, so registrationComplete broadcasts reach it and do nothing.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    LinearLayout ll_messageboard,ll_myteam,ll_fos,ll_present,ll_absent,ll_late,ll_far,ll_attendance,ll_speedtest,ll_enrollmant,ll_visibility,ll_vartalaap;
    LinearLayout ll_attendancemanagement;
    TextView tv_fos,tv_present,tv_absent,tv_late,tv_far;
    /**
     * Written by the get_count worker thread and read by the UI runnable it posts; string_success
     * holds XCNF1 and string_message holds XCNF2 of the last response, and the str_ counts stay
     * null until a list parse succeeds.
     */
    String string_success,string_message,str_fos,str_present,str_absent,str_late,str_far;
    /**
     * Index of the next banner page to show; the scroll runnable wraps it to 0 once it reaches the
     * number of banners.
     */
    int currentPage = 0;
    /**
     * Assigned only when banners load, which is why onDestroy checks it for null before
     * cancelling.
     */
    Timer timer;
    ViewPager viewpager;
    /**
     * Banner-call counterparts of string_success and string_message, kept apart because the two
     * worker threads can run at the same time.
     */
    String string_success1,string_message1;
    /**
     * Banner image names from the last banner response; null when none were loaded or the inner
     * list failed to parse, which makes the UI step skip pager setup.
     */
    String[] array_image=null;
    /**
     * The first auto-scroll tick fires 500 ms after scheduling, then one fires every 3000 ms.
     */
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;

    /**
     * Requested together when the enrollment tile finds fine location missing;
     * checkPermissions_location asks only for the entries not yet granted.
     */
    String [] permissions_location = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this screen's layout into the base activity's container, then collapses the
        // inherited header view to zero size so it takes no space.
        getLayoutInflater().inflate(R.layout.activity_home_distributor, frameLayout);
        tv_head.getLayoutParams().height =0 ;
        tv_head.getLayoutParams().width=0;

        ll_messageboard=(LinearLayout)findViewById(R.id.ll_messageboard);
        ll_myteam=(LinearLayout)findViewById(R.id.ll_myteam);
        tv_fos=(TextView)findViewById(R.id.tv_fos);
        tv_present=(TextView)findViewById(R.id.tv_present);
        tv_absent=(TextView)findViewById(R.id.tv_absent);
        tv_late=(TextView)findViewById(R.id.tv_late);
        tv_far=(TextView)findViewById(R.id.tv_far);
        ll_fos=(LinearLayout)findViewById(R.id.ll_fos);
        ll_present=(LinearLayout)findViewById(R.id.ll_present);
        ll_absent=(LinearLayout)findViewById(R.id.ll_absent);
        ll_late=(LinearLayout)findViewById(R.id.ll_late);
        ll_far=(LinearLayout)findViewById(R.id.ll_far);
        ll_attendance=(LinearLayout)findViewById(R.id.ll_attendance);
        ll_speedtest=(LinearLayout)findViewById(R.id.ll_speedtest);
        ll_visibility=(LinearLayout)findViewById(R.id.ll_visibility);
        ll_vartalaap=(LinearLayout)findViewById(R.id.ll_vartalaap);
        ll_vartalaap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Vartalaap_history.class);
                startActivity(i);
            }
        });
        ll_speedtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Speed_test.class);
                startActivity(i);
            }
        });

        ll_visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Visibility.class);
                startActivity(i);
            }
        });

        ll_attendancemanagement=(LinearLayout)findViewById(R.id.ll_attendancemanagement);
        // Opens the shared message-list screen; only the heading extra separates this FOS list
        // from the present, absent, late and far variants below.
        ll_fos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Messages_list.class);
                i.putExtra("heading", "FOS:");
                startActivity(i);
            }
        });
        ll_enrollmant=(LinearLayout)findViewById(R.id.ll_enrollmant);
        ll_enrollmant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only fine location is checked. If it is granted, the tap opens the history;
                // otherwise it opens nothing and either requests permissions (API 23 and up, where
                // runtime requests exist) or shows the location dialog.
                if (getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                        getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(getApplicationContext(), Enrollment_history.class);
                    startActivity(i);
                }else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermissions_location(permissions_location);
                    } else {
                        new Connection_dialog().showAlertDialog(Home_distributor.this,"Oops!!","Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app",false);
                    }
                }
            }
        });

        ll_present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Messages_list.class);
                // Same list screen as the FOS tile; the heading carries an HTML small/font
                // fragment naming the subset.
                i.putExtra("heading", "FOS:<small><font color=#00afc2>Present</small>");
                startActivity(i);
            }
        });

        ll_absent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Messages_list.class);
                i.putExtra("heading", "FOS:<small><font color=#00afc2>Absent</small>");
                startActivity(i);
            }
        });

        ll_late.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Messages_list.class);
                i.putExtra("heading", "FOS:<small><font color=#00afc2>Late Check-In</small>");
                startActivity(i);
            }
        });

        ll_far.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Messages_list.class);
                i.putExtra("heading", "FOS:<small><font color=#00afc2>Far from Office</small>");
                startActivity(i);
            }
        });

        ll_messageboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Message_board.class);
                startActivity(i);
            }
        });

        ll_myteam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the distributor list with empty tmmno and tmname extras alongside the FOS
                // heading.
                Intent i = new Intent(getApplicationContext(), Distributor_list.class);
                i.putExtra("heading", "FOS:");
                i.putExtra("tmmno", "");
                i.putExtra("tmname", "");
                startActivity(i);

            }
        });

        ll_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Tab_attendance_summary.class);
                startActivity(i);

            }
        });

        ll_attendancemanagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), Attendance_management.class);
                startActivity(i);

            }
        });



        // Notification Broadcast Receiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action check matters because the same receiver also gets
                // registrationComplete broadcasts. The text then goes through showsuccessDialog,
                // so it is rendered as HTML and its wording decides where OK leads.
                if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    showsuccessDialog(Home_distributor.this,"Alert",message,false);
                }
            }
        };

        // Startup routing from stored flags, checked in order so at most one branch runs. Example:
        // if distleaverequest contains Leave Request, the leave list opens even when a holiday
        // result is also stored.
        if(get_spdata(getApplication(),"distleaverequest").contains("Leave Request")) {
            Intent intent = new Intent(getApplicationContext(), Messages_list.class);
            intent.putExtra("heading", "Attendance Management: <small><font color=#00afc2>Leave requests</small>");
            startActivity(intent);
        }else if(get_spdata(getApplication(),"distattendancerequest").contains("Attendance Approval Request")){
            Intent intent = new Intent(getApplicationContext(), Messages_list.class);
            intent.putExtra("heading", "Attendance Management: <small><font color=#00afc2>Attendance requests</small>");
            startActivity(intent);
        }else if(get_spdata(getApplication(),"distholidayapproval").contains("Holiday Approve")){
            // The holiday flag is emptied before the dialog so the same result is not shown again
            // on the next onCreate; the leave and attendance flags are not cleared here.
            add_spdata(Home_distributor.this,"distholidayapproval","");
            showsuccessDialog(Home_distributor.this,"Alert","Holiday Approved by RM .",false);
        }else if(get_spdata(getApplication(),"distholidayapproval").contains("Holiday Decline")){
            add_spdata(Home_distributor.this,"distholidayapproval","");
            showsuccessDialog(Home_distributor.this,"Alert","Holiday Declined by RM .",false);
        }
        //call services
        get_count();
        get_banner();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The home icon stays unclickable while this screen is in front; onPause makes it
        // clickable again.
        iv_home.setClickable(false);
        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }
    private boolean checkPermissions_location(String[] permissions) {
        try {
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permissions) {
                int result = ContextCompat.checkSelfPermission(this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
                return false;
            }
        }catch (Exception e){
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        iv_home.setClickable(true);
        // Pairs with the registration in onResume, so broadcasts sent while the screen is paused
        // are not delivered to it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);

    }

    /**
     * Runs the request on a new thread, as Android forbids network access on the UI thread. It
     * posts the form fields plus ActionType ALL, then either fills the five counters or handles
     * the error on the UI thread.
     */
    public void get_count(){

        new Thread(new Runnable() {
            public void run() {
                try {

                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://service.example/JoshAttendanceWebService.asmx/DistributorDashBoardFosAttendanceCount");
                    List nameValuePairs = new ArrayList(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Home_distributor.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Home_distributor.this,"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(Home_distributor.this,"circlename")));
                    nameValuePairs.add(new BasicNameValuePair("ActionType","ALL"));

                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // BasicResponseHandler returns the body as a string and throws for status
                    // codes of 300 or more, which lands in the outer catch.
                    String response = client.execute(post,
                            new BasicResponseHandler());
                    System.out.println("Response : " + response);

                    try {
                        // Wrapping the body in brackets turns a single JSON object reply into a
                        // one-element array, so the loop body runs once for that object.
                        JSONArray ar_success = new JSONArray("["+response+"]");
                        for (int i = 0; i < ar_success.length(); i++) {
                            JSONObject jobj_success = (JSONObject) ar_success.get(i);
                            string_success=jobj_success.getString("XCNF1");
                            string_message=jobj_success.getString("XCNF2");
                            if(string_success.equalsIgnoreCase("0X1"))
                            {
                                // dstlists holds a JSON array encoded as a string, so it is parsed
                                // a second time. Each element overwrites the five str_ fields, so
                                // with three elements only the third one's counts are shown. A
                                // failure here is swallowed, leaving earlier values in place.
                                String json_dst=jobj_success.getString("dstlists");
                                try {
                                    JSONArray ar_dst = new JSONArray(json_dst);
                                    for (int i1 = 0; i1 < ar_dst.length(); i1++) {
                                        JSONObject jobj_dst = (JSONObject) ar_dst.get(i1);
                                                str_fos=jobj_dst.getString("FosCount");
                                                str_present=jobj_dst.getString("TotalPresent");
                                                str_absent=jobj_dst.getString("TotalAbsent");
                                                str_late=jobj_dst.getString("Late");
                                                str_far=jobj_dst.getString("FarFromLocationLate");

                                    }
                                } catch (Exception e) {
                                }

                            }

                        }
                    }
                    catch (Exception e) {
                        // Rethrowing sends a malformed body or a missing XCNF key to the outer
                        // catch, so it produces the same connectivity message as a network
                        // failure.
                        throw e;
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Runs after the parse loop has finished, so the fields it reads were
                            // all set on the worker thread before posting.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                tv_fos.setText(str_fos);
                                tv_present.setText(str_present);
                                tv_absent.setText(str_absent);
                                tv_late.setText(str_late);
                                tv_far.setText(str_far);
                            }else
                            {if(string_message.contains("Session")) {
                                SharedPreferences.Editor edit = new SecureSharedPreferences(Home_distributor.this).edit();
                                edit.clear().commit();
                                Intent i1 = new Intent(Home_distributor.this, LoginActivity.class);
                                i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i1);
                            }
                                new Connection_dialog().showAlertDialog(Home_distributor.this,"Oops!!",string_message,false);
                            }
                        }
                    });


                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            new Connection_dialog().showAlertDialog(Home_distributor.this,"Error","We can not detect any internet connectivity. Please check your internet connection and try again.",false);

                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows an alert whose message is parsed as HTML. The OK handler picks a follow-up by
     * substring of the message: leave and attendance requests open the matching list, while
     * holiday results and anything else just close the dialog.
     */
    public void showsuccessDialog(Context context, String title, final String message, final Boolean issuccess){
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(Html.fromHtml(message));
            if(issuccess){
            }else{
            }
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(message.contains("Leave Request")) {
                        Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                        intent.putExtra("heading", "Attendance Management: <small><font color=#00afc2>Leave requests</small>");
                        startActivity(intent);
                    }else if(message.contains("Attendance Approval Request"))
                    {
                        Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                        intent.putExtra("heading", "Attendance Management: <small><font color=#00afc2>Attendance requests</small>");
                        startActivity(intent);
                    }else if(message.contains("Holiday Approve"))
                    {

                    }else if(message.contains("Holiday Decline"))
                    {

                    }
                    dialog.cancel();

                }
            });
            alertDialog.show();
            // The message TextView exists only after show() has built the dialog, so the text size
            // is set afterwards; any exception here is swallowed, and by then the dialog may
            // already be visible.
            TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            messageText.setTextSize(12);
        } catch (Exception e) {

        }
    }

    /**
     * Same request pattern as get_count, aimed at the banner endpoint and sent without ActionType.
     * On a good reply it sets up the pager with dot indicators and starts the auto-scroll timer.
     */
    public void get_banner() {

        new Thread(new Runnable() {
            public void run() {
                try {

                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://service.example/JoshAttendanceWebService.asmx/BannerMaster");
                    List nameValuePairs = new ArrayList(3);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Home_distributor.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Home_distributor.this,"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(Home_distributor.this,"circlename")));

                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    String response = client.execute(post,
                            new BasicResponseHandler());
                    System.out.println("Response : " + response);

                    try {
                        JSONArray ar_success = new JSONArray("["+response+"]");
                        for (int i = 0; i < ar_success.length(); i++) {
                            JSONObject jobj_success = (JSONObject) ar_success.get(i);
                            string_success1=jobj_success.getString("XCNF1");
                            string_message1=jobj_success.getString("XCNF2");
                            if(string_success1.equalsIgnoreCase("0X1"))
                            {
                                String json_dst=jobj_success.getString("dstlists");
                                try {
                                    JSONArray ar_dst = new JSONArray(json_dst);
                                    // The array is sized to the list length so each element's
                                    // Banner value lands at the same index. On an inner parse
                                    // error array_image is set back to null so the UI step skips
                                    // the pager.
                                    array_image=new String[ar_dst.length()];
                                    for (int i1 = 0; i1 < ar_dst.length(); i1++) {
                                        JSONObject jobj_dst = (JSONObject) ar_dst.get(i1);
                                        array_image[i1]=jobj_dst.getString("Banner");

                                    }
                                } catch (Exception e) {
                                    array_image = null;
                                }

                            }

                        }
                    }
                    catch (Exception e) {
                        throw e;
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Both tests are needed: a matching XCNF1 with a broken dstlists
                            // leaves array_image null, and then the else branch runs, showing no
                            // dialog unless the message contains Session.
                            if (string_success1.equalsIgnoreCase("0X1") && array_image != null) {
                                viewpager =(ViewPager)findViewById(R.id.viewpager);
                                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
                                // Linking the TabLayout to the pager makes it draw one dot per
                                // banner page.
                                tabLayout.setupWithViewPager(viewpager, true);

                                // The same names array is passed as both constructor arguments.
                                final Adapter_home_banner adapter_ad = new Adapter_home_banner(Home_distributor.this,array_image,array_image);
                                viewpager.setAdapter(adapter_ad);


                                // Created inside this UI-thread runnable, so the Handler is bound
                                // to the main looper and page changes run on the UI thread even
                                // though the Timer fires on its own thread.
                                final Handler handler = new Handler();

                                final Runnable Update = new Runnable() {
                                    public void run() {

                                        // Wraps before advancing. Example with 3 banners: ticks
                                        // show pages 0, 1 and 2, then currentPage equals 3, is
                                        // reset to 0, and page 0 shows again. The post-increment
                                        // keeps currentPage one ahead of the visible page.
                                        if (currentPage == array_image.length) {
                                            currentPage = 0;
                                        }
                                        viewpager.setCurrentItem(currentPage++, true);
                                    }
                                };

                                // The timer thread only posts Update to the handler; all view
                                // changes are left to the main thread.
                                timer = new Timer(); // This will create a new Thread
                                timer .schedule(new TimerTask() { // task to be scheduled

                                    @Override
                                    public void run() {
                                        handler.post(Update);
                                    }
                                }, DELAY_MS, PERIOD_MS);

                            }else
                            {if(string_message1.contains("Session")) {
                                SharedPreferences.Editor edit = new SecureSharedPreferences(Home_distributor.this).edit();
                                edit.clear().commit();
                                Intent i1 = new Intent(Home_distributor.this, LoginActivity.class);
                                i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i1);
                            }
                            }
                        }
                    });


                } catch (Exception e) {
                    // Any exception from the request, the status check or the outer parse ends up
                    // here and is reported as a connectivity problem.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            new Connection_dialog().showAlertDialog(Home_distributor.this,"Error","We can not detect any internet connectivity. Please check your internet connection and try again.",false);

                        }
                    });
                }
            }
        }).start();
    }
}
