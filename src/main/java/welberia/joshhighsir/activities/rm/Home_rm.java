/*
 * Runs a home dashboard screen. It wires each tile to launch another activity, and on creation
 * starts two background HTTP POST requests: one fills the five attendance count views, and the
 * other loads banner images into an auto-scrolling pager. Each request thread stores its parsed
 * values in fields and then posts a runnable to the UI thread that reads those fields, so the
 * writes finish before the UI reads them. A local broadcast receiver, registered between onResume
 * and onPause, turns "pushNotification" broadcasts into alert dialogs. A reply message containing
 * "Session" clears the encrypted preferences and restarts at the login screen in a fresh task.
 */
package welberia.joshhighsir.activities.rm;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import welberia.joshhighsir.activities.distributor.Tab_attendance_summary;
import welberia.joshhighsir.activities.fos.Speed_test;
import welberia.joshhighsir.activities.fos.Visibility;
import welberia.joshhighsir.adapter.Adapter_home_banner;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.firebase_classes.NotificationUtils;

import com.github.rtoshiro.secure.SecureSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds on BaseActivity, whose frameLayout, tv_head, iv_home and get_spdata are used here; the
 * screen's content is inflated into that frame rather than set with setContentView.
 */
public class Home_rm extends BaseActivity {
    LinearLayout ll_messageboard, ll_myteam, ll_attendance, ll_fos, ll_present, ll_absent, ll_late, ll_far, ll_speedtest,
            ll_visibility, ll_vartalaap, ll_attendancemanagement, ll_enrollmant;

    TextView tv_fos, tv_present, tv_absent, tv_late, tv_far, tv_hhh2;
    /**
     * Filled by the get_count worker thread and read on the UI thread; str_fos through str_far
     * hold the counts as text, exactly as the server sent them.
     */
    String string_success, string_message, str_fos, str_present, str_absent, str_late, str_far;
    /**
     * Status and message of the banner request, kept apart from the count request's fields because
     * both requests run on separate threads at the same time and would otherwise overwrite each
     * other's status.
     */
    String string_message1, string_success1;
    ViewPager viewpager;
    /**
     * Index of the next banner page the carousel shows; only the Update runnable on the UI thread
     * reads and advances it.
     */
    int currentPage = 0;
    /**
     * Created only when the banner request takes its 0X1 branch, so it can still be null when
     * onDestroy runs.
     */
    Timer timer;
    /**
     * Banner strings from the "Banner" field of each dstlists entry, in server order; its length
     * sets where the carousel wraps back to the first page.
     */
    String[] array_image = null;
    /**
     * The carousel waits DELAY_MS before its first tick and then ticks every PERIOD_MS, both in
     * milliseconds.
     */
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    /**
     * Requested together when the enrollment tile is tapped without fine location; only those not
     * already granted are asked for.
     */
    String[] permissions_location = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Built in onCreate, registered for two actions in onResume and unregistered in onPause, so
     * its dialogs appear only while this screen is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_home_distributor, frameLayout);

        // Zero width and height hide the header view inherited from BaseActivity without removing
        // it from the layout.
        tv_head.getLayoutParams().height = 0;
        tv_head.getLayoutParams().width = 0;

        ll_messageboard = (LinearLayout) findViewById(R.id.ll_messageboard);
        ll_myteam = (LinearLayout) findViewById(R.id.ll_myteam);
        ll_attendance = (LinearLayout) findViewById(R.id.ll_attendance);
        ll_fos = (LinearLayout) findViewById(R.id.ll_fos);

        ll_present = (LinearLayout) findViewById(R.id.ll_present);
        ll_absent = (LinearLayout) findViewById(R.id.ll_absent);
        ll_late = (LinearLayout) findViewById(R.id.ll_late);
        ll_far = (LinearLayout) findViewById(R.id.ll_far);
        ll_speedtest = (LinearLayout) findViewById(R.id.ll_speedtest);
        ll_visibility = (LinearLayout) findViewById(R.id.ll_visibility);
        ll_vartalaap = (LinearLayout) findViewById(R.id.ll_vartalaap);

        ll_speedtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(getApplicationContext(), Speed_test.class);
                startActivity(myintent);
            }
        });

        ll_visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(getApplicationContext(), Visibility.class);
                startActivity(myintent);
            }
        });

        ll_attendancemanagement = (LinearLayout) findViewById(R.id.ll_attendancemanagement);

        // Each FOS tile opens the same Messages_list screen, and only the "heading" extra differs;
        // the status tiles pass an HTML string whose small coloured part names the status.
        ll_fos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(getApplicationContext(), Messages_list.class);
                myintent.putExtra("heading", "FOS:");
                startActivity(myintent);
            }
        });
        ll_present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(getApplicationContext(), Messages_list.class);
                myintent.putExtra("heading", "FOS:<small><font color=#00afc2>Present</small>");
                startActivity(myintent);
            }
        });
        ll_absent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(getApplicationContext(), Messages_list.class);
                myintent.putExtra("heading", "FOS:<small><font color=#00afc2>Absent</small>");
                startActivity(myintent);
            }
        });
        ll_late.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(getApplicationContext(), Messages_list.class);
                myintent.putExtra("heading", "FOS:<small><font color=#00afc2>Late Check-In</small>");
                startActivity(myintent);
            }
        });
        ll_far.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(getApplicationContext(), Messages_list.class);
                myintent.putExtra("heading", "FOS:<small><font color=#00afc2>Far from Office</small>");
                startActivity(myintent);
            }
        });

        // This tile opens Holiday_management_rm, and tv_hhh2 further down relabels it as holiday
        // management on two lines.
        ll_attendancemanagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(getApplicationContext(), Holiday_management_rm.class);
                myintent.putExtra("heading", "Holiday management");
                startActivity(myintent);
            }
        });

        ll_enrollmant = (LinearLayout) findViewById(R.id.ll_enrollmant);
        ll_enrollmant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only fine location is checked here, through PackageManager for this package;
                // when it is granted, the enrollment history screen opens straight away.
                PackageManager pm = getPackageManager();
                if (pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED) {

                    Intent myintent = new Intent(getApplicationContext(), Enrollment_history.class);
                    startActivity(myintent);

                } else {
                    // From API 23 the permissions that are not yet granted are requested at
                    // runtime; below that level an alert says the location is unavailable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermissions_location(permissions_location);
                    } else {
                        Connection_dialog cd = new Connection_dialog();
                        cd.showAlertDialog(Home_rm.this, "Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app", false);
                    }
                }

            }
        });
        tv_fos = (TextView) findViewById(R.id.tv_fos);
        tv_present = (TextView) findViewById(R.id.tv_present);
        tv_absent = (TextView) findViewById(R.id.tv_absent);
        tv_late = (TextView) findViewById(R.id.tv_late);
        tv_far = (TextView) findViewById(R.id.tv_far);
        tv_hhh2= (TextView) findViewById(R.id.tv_hhh2);
        tv_hhh2.setText("Holiday\nManagement");

        ll_messageboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(getApplicationContext(), Message_board.class);
                startActivity(myintent);
            }
        });

        ll_myteam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(getApplicationContext(), My_team_rm.class);
                myintent.putExtra("heading", "Distributors");
                myintent.putExtra("rmmno", "");
                myintent.putExtra("tmname", "");
                startActivity(myintent);
            }
        });

        ll_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myintent = new Intent(getApplicationContext(), Tab_attendance_summary.class);
                startActivity(myintent);
            }
        });

        ll_vartalaap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent = new Intent(getApplicationContext(), Vartalaap_history.class);
                startActivity(myintent);
            }
        });

        // The receiver acts only on "pushNotification"; a "registrationComplete" broadcast reaches
        // it through the second filter and falls through without any action.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("pushNotification")) {

                    // showsuccessDialog renders the message as HTML, and a message containing
                    // "Holiday Approval" makes that dialog's OK button open holiday management.
                    String message = intent.getStringExtra("message");
                    showsuccessDialog(Home_rm.this, "Alert", message, false);
                }
            }
        };
        // A stored "rmholidayapproval" value containing "Holiday Approval" opens holiday
        // management immediately, on top of this screen.
        String str_holidayapproval = get_spdata(getApplication(), "rmholidayapproval");
        if (str_holidayapproval.contains("Holiday Approval")) {
            Intent myintent = new Intent(getApplicationContext(), Holiday_management_rm.class);
            myintent.putExtra("heading", "Holiday management");
            startActivity(myintent);
        }
        // Both requests start together on their own threads, so the counts and the banners may
        // arrive in either order.
        get_count();
        get_banner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The home icon is disabled while this screen is showing and made clickable again in
        // onPause.
        iv_home.setClickable(false);
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        iv_home.setClickable(true);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }
    /**
     * Collects the entries of permissions that are not yet granted and, if there are any, requests
     * them with request code 100 and returns false. It returns true when all are granted or when
     * the check throws. For example, with both location permissions granted but camera and storage
     * not, three permissions are requested.
     */
    private boolean checkPermissions_location(String[] permissions) {
        try {
            //Initialize the empty list with permissions not granted
            List<String> permissionsList = new ArrayList<>();

            //Check if permissions are granted or not
            for (String per : permissions) {
                if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(per);
                }
            }

            //Ask for permissions
            if (!permissionsList.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                        100);
                return false;
            }

            //Already granted
            return true;
        } catch (Exception e) {

            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only after a banner load that took the 0X1 branch; cancelling it stops
        // the Timer thread from posting more page changes to this finished activity.
        if (timer != null) {
            timer.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /**
     * Posts the mobile number, stored session key, circle name and ActionType ALL as a form. On a
     * reply whose XCNF1 equals 0X1, ignoring case, it writes the five counts into their views;
     * otherwise it shows XCNF2 in an alert.
     */
    public void get_count() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://webservice.example/JoshAttendanceWebService.asmx/RMDashBoardFosAttendanceCount");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Home_rm.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Home_rm.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Home_rm.this, "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("ActionType", "ALL"));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    String response = httpclient.execute(httppost, new BasicResponseHandler());
                    System.out.println("Response : " + response);
                    // Wrapping the reply in brackets turns a single JSON object into a one-element
                    // array, so {"XCNF1":"0X1",...} is parsed as [{"XCNF1":"0X1",...}].
                    response = "[" + response + "]";
                    try {
                        JSONArray json = new JSONArray(response);
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject e = json.getJSONObject(i);
                            string_success = e.getString("XCNF1");
                            string_message = e.getString("XCNF2");

                            if (string_success.equalsIgnoreCase("0X1")) {
                                // dstlists arrives as a string holding a JSON array, so it is
                                // parsed a second time. With several entries, each one overwrites
                                // the counts and the last entry's values are shown. A failure in
                                // this inner parse is swallowed, leaving the count fields as they
                                // were.
                                String str_semi = e.getString("dstlists");
                                try {
                                    JSONArray json_semi = new JSONArray(str_semi);
                                    for (int semi = 0; semi < json_semi.length(); semi++) {
                                        JSONObject e_semi = json_semi.getJSONObject(semi);

                                        str_fos = e_semi.getString("FosCount");
                                        str_present = e_semi.getString("TotalPresent");
                                        str_absent = e_semi.getString("TotalAbsent");
                                        str_late = e_semi.getString("Late");
                                        str_far = e_semi.getString("FarFromLocationLate");

                                    }
                                } catch (Exception j) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Rethrowing hands any outer parse failure to the outer catch, which shows
                        // the same no-connectivity dialog as a network error.
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (string_success.equalsIgnoreCase("0X1")) {

                                tv_fos.setText(str_fos);
                                tv_present.setText(str_present);
                                tv_absent.setText(str_absent);
                                tv_late.setText(str_late);
                                tv_far.setText(str_far);
                            } else {
                                // A message mentioning "Session" wipes the encrypted preferences
                                // and starts LoginActivity with CLEAR_TASK and NEW_TASK, which
                                // clears the existing task; the alert below is still shown after
                                // that call.
                                if (string_message.contains("Session")) {
                                    SecureSharedPreferences myPrefCrypted = new SecureSharedPreferences(Home_rm.this);
                                    myPrefCrypted.edit().clear().commit();
                                    Intent myintent = new Intent(Home_rm.this, LoginActivity.class);
                                    myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(myintent);
                                }
                                Connection_dialog cd = new Connection_dialog();
                                cd.showAlertDialog(Home_rm.this, "Oops!!", string_message, false);
                            }
                        }
                    });

                } catch (final Exception e) {
                    // Any failure in the request lands here and shows the generic connectivity
                    // alert on the UI thread. That includes an HTTP error status, which
                    // BasicResponseHandler throws as an exception, and a malformed reply.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Connection_dialog cd = new Connection_dialog();
                            cd.showAlertDialog(Home_rm.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        });
        thread.start();     //Start the thread.
    }

    /**
     * The message is rendered with Html.fromHtml, so tags in it format the text. The OK button
     * opens holiday management when the raw message contains "Holiday Approval" and then cancels
     * the dialog.
     */
    public void showsuccessDialog(Context context, String title, final String message, Boolean status) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(Html.fromHtml(message));
            // Setting alert dialog icon
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (message.contains("Holiday Approval")) {
                        Intent myintent = new Intent(getApplicationContext(), Holiday_management_rm.class);
                        myintent.putExtra("heading", "Holiday management");
                        startActivity(myintent);
                    }
                    dialog.cancel();
                }
            });
            alertDialog.show();
            alertDialog.getWindow().getAttributes();
            // The message view exists only after show() has built the dialog, so the font size is
            // set last; any exception in building or styling the dialog is swallowed here.
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setTextSize(12.0f);
        } catch (Exception e) {

        }
    }

    /**
     * Posts the same credentials as get_count, without ActionType. On the 0X1 branch it fills
     * array_image from the Banner field of each dstlists entry and starts the carousel.
     */
    public void get_banner() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://webservice.example/JoshAttendanceWebService.asmx/BannerMaster");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Home_rm.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Home_rm.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Home_rm.this, "circlename")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    String response = httpclient.execute(httppost, new BasicResponseHandler());
                    System.out.println("Response : " + response);
                    response = "[" + response + "]";
                    try {
                        JSONArray json = new JSONArray(response);
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject e = json.getJSONObject(i);
                            string_success1 = e.getString("XCNF1");
                            string_message1 = e.getString("XCNF2");

                            if (string_success1.equalsIgnoreCase("0X1")) {
                                String str_semi = e.getString("dstlists");
                                try {
                                    JSONArray json_semi = new JSONArray(str_semi);
                                    // The array is sized from the parsed list before it is filled,
                                    // so an empty dstlists gives a zero-length array.
                                    array_image = new String[json_semi.length()];
                                    for (int semi = 0; semi < json_semi.length(); semi++) {
                                        JSONObject e_semi = json_semi.getJSONObject(semi);

                                        array_image[semi] = e_semi.getString("Banner");

                                    }
                                } catch (Exception j) {
                                    // Clearing the status sends the UI step to its else branch, so
                                    // no carousel is built after the inner parse fails.
                                    string_success1 = "";
                                }
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (string_success1.equalsIgnoreCase("0X1")) {

                                // The pager and its dot indicator are looked up only here, after
                                // the reply, and the adapter receives array_image for both of its
                                // array arguments.
                                viewpager = (ViewPager) findViewById(R.id.viewpager);
                                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
                                tabLayout.setupWithViewPager(viewpager, true);

                                Adapter_home_banner mCustomPagerAdapter = new Adapter_home_banner(Home_rm.this, array_image, array_image);
                                viewpager.setAdapter(mCustomPagerAdapter);

                                // The Handler is created on the UI thread inside runOnUiThread, so
                                // the runnable posted from the Timer thread changes pages on the
                                // UI thread.
                                final Handler handler = new Handler();
                                final Runnable Update = new Runnable() {
                                    public void run() {
                                        // Wraps before moving. With three banners the pages shown
                                        // are 0, 1 and 2; then currentPage reaches 3, is reset to
                                        // 0, and the cycle repeats.
                                        if (currentPage == array_image.length) {
                                            currentPage = 0;
                                        }
                                        viewpager.setCurrentItem(currentPage++, true);
                                    }
                                };

                                // The first tick fires after DELAY_MS (500 ms) and shows page 0,
                                // then ticks follow every PERIOD_MS (3000 ms), so page 1 appears
                                // about 3.5 s after the carousel starts.
                                timer = new Timer(); // This will create a new Thread
                                timer.schedule(new TimerTask() { // task to be scheduled

                                    @Override
                                    public void run() {
                                        handler.post(Update);
                                    }
                                }, DELAY_MS, PERIOD_MS);
                            } else {
                                // Unlike get_count, a reply without 0X1 shows no alert here, and
                                // the banner pager is left without an adapter.
                                if (string_message1.contains("Session")) {
                                    SecureSharedPreferences myPrefCrypted = new SecureSharedPreferences(Home_rm.this);
                                    myPrefCrypted.edit().clear().commit();
                                    Intent myintent = new Intent(Home_rm.this, LoginActivity.class);
                                    myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(myintent);
                                }
                            }
                        }
                    });

                } catch (final Exception e) {
                    // Network or parse failures of the banner request show the same connectivity
                    // alert as the count request, so two such alerts can appear when both requests
                    // fail.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Connection_dialog cd = new Connection_dialog();
                            cd.showAlertDialog(Home_rm.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        });
        thread.start();     //Start the thread.
    }
}
