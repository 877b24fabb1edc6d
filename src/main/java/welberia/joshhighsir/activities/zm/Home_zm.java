/*
 * Shows a dashboard screen inside the frame supplied by BaseActivity, wires each tile to the
 * screen it opens, and starts two background requests when created. get_count fetches attendance
 * counts into string fields and get_banner fetches banner image values into array_image. Each
 * request posts the stored mobile, session_id and circlename values, wraps the reply in brackets
 * so it parses as a one-element JSON array, and hands its results to the UI thread through
 * runOnUiThread. A successful banner reply starts a Timer that rotates the ViewPager, and
 * onDestroy cancels it. A failure message containing "Session" clears stored preferences and
 * returns to LoginActivity.
 */
package welberia.joshhighsir.activities.zm;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Enrollment_history;
import welberia.joshhighsir.activities.common.LoginActivity;
import welberia.joshhighsir.activities.common.Message_board;
import welberia.joshhighsir.activities.common.Messages_list;
import welberia.joshhighsir.activities.distributor.Add_holiday;
import welberia.joshhighsir.activities.distributor.Tab_attendance_summary;
import welberia.joshhighsir.activities.fos.Speed_test;
import welberia.joshhighsir.activities.fos.Visibility;
import welberia.joshhighsir.adapter.Adapter_home_banner;
import welberia.joshhighsir.dialoges.Connection_dialog;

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

public class Home_zm extends BaseActivity {
    /**
     * Dashboard tiles; each one found in onCreate gets a click listener that opens another
     * activity.
     */
    LinearLayout ll_messageboard, ll_myteam, ll_attendance, ll_fos, ll_present, ll_absent, ll_late, ll_far, ll_attendancemanagement, ll_speedtest, ll_visibility,ll_enrollmant;
    /**
     * Written by the worker threads and read inside their runOnUiThread blocks; the fields ending
     * in 1 belong to the banner request, so its status cannot overwrite the count request's
     * status.
     */
    String string_success,string_success1, string_message, string_message1, str_fos, str_present, str_absent, str_late, str_far;
    TextView tv_fos, tv_present, tv_absent, tv_late, tv_far, tv_hhh2;
    ViewPager viewpager;
    /**
     * Index of the next banner page to show; it is reset to 0 once it reaches array_image.length.
     */
    int currentPage = 0;
    /**
     * Stays null until a banner reply parses; it is then sized to the number of entries in that
     * reply.
     */
    String array_image[] = null;
    /**
     * Created only when the banner request succeeds, so it can still be null in onDestroy.
     */
    Timer timer;
    /**
     * Milliseconds before the first page change and between later ones, passed to Timer.schedule.
     */
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;

    private static final int RECOGNITION = 2222;

    /**
     * Views are looked up only after the layout is inflated, and the two requests start last so
     * the TextViews their UI callbacks write to are already assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into BaseActivity's frameLayout, which is why findViewById below can
        // find these views.
        getLayoutInflater().inflate(R.layout.activity_home_zm, frameLayout);
        // Collapses the inherited header view to zero size so it takes no space on this screen.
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
        ll_speedtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Speed_test.class);
                startActivity(intent);
            }
        });
        ll_visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Visibility.class);
                startActivity(intent);
            }
        });
        ll_attendancemanagement = (LinearLayout) findViewById(R.id.ll_attendancemanagement);
        ll_fos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                // The "heading" extra carries the label Messages_list receives; the tiles below
                // add inline HTML markup to it for the sub-label.
                intent.putExtra("heading", "FOS:");
                startActivity(intent);
            }
        });
        ll_present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                intent.putExtra("heading", "FOS:<small><font color=#00afc2>Present</small>");
                startActivity(intent);
            }
        });
        ll_absent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                intent.putExtra("heading", "FOS:<small><font color=#00afc2>Absent</small>");
                startActivity(intent);
            }
        });
        ll_late.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                intent.putExtra("heading", "FOS:<small><font color=#00afc2>Late Check-In</small>");
                startActivity(intent);
            }
        });
        ll_enrollmant = (LinearLayout) findViewById(R.id.ll_enrollmant);
        ll_enrollmant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only fine location gates this tile, although the request below asks for the
                // whole permissions_location set.
                if (getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(getApplicationContext(), Enrollment_history.class);
                    startActivity(intent);
                }
                else
                {
                    // Runtime permission requests exist only from Android M; on older versions the
                    // dialog is shown instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        checkPermissions_location(permissions_location);
                    else
                        new Connection_dialog().showAlertDialog(Home_zm.this, "Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app", false);
                }
            }
        });
        ll_far.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                intent.putExtra("heading", "FOS:<small><font color=#00afc2>Far from Office</small>");
                startActivity(intent);
            }
        });
        ll_attendancemanagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attendance management tile opens Add_holiday, and tv_hhh2 below is labelled
                // to match.
                Intent intent = new Intent(getApplicationContext(), Add_holiday.class);
                intent.putExtra("heading", "Holidays");
                startActivity(intent);
            }
        });
        tv_fos = (TextView) findViewById(R.id.tv_fos);
        tv_present = (TextView) findViewById(R.id.tv_present);
        tv_absent = (TextView) findViewById(R.id.tv_absent);
        tv_late = (TextView) findViewById(R.id.tv_late);
        tv_far = (TextView) findViewById(R.id.tv_far);
        tv_hhh2=(TextView)findViewById(R.id.tv_hhh2);
        tv_hhh2.setText("Holidays");
        ll_messageboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Message_board.class);
                startActivity(intent);
            }
        });
        ll_myteam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), My_team_zm.class);
                intent.putExtra("heading", "Distributors");
                startActivity(intent);
            }
        });
        ll_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Tab_attendance_summary.class);
                startActivity(intent);
            }
        });
        // Both requests run on their own threads, so they may finish in either order.
        get_count();
        get_banner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The home button from BaseActivity is disabled while this screen is in front and
        // re-enabled in onPause.
        iv_home.setClickable(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        iv_home.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the TimerTask from posting further page changes once the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * Asks for location, camera and storage permissions together whenever the enrollment tile
     * finds fine location missing.
     */
    String[] permissions_location =    {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // Requests whichever of the given permissions are not yet granted; returns true if all are granted
    private boolean checkPermissions_location(String[] permissions2)
    {
        try
        {
            // Only permissions not yet granted are requested; with request code 100, the result is
            // delivered to onRequestPermissionsResult. Any exception is swallowed and the method
            // then returns true.
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permissions2) {
                int result = ContextCompat.checkSelfPermission(Home_zm.this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(Home_zm.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 100);
                return false;
            }
        }
        catch (Exception e)
        {

        }
        return true;
    }

    /**
     * Runs the network call on a new thread, because a request on the UI thread would block it;
     * all view updates go back through runOnUiThread.
     */
    public void get_count() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    HttpClient httpclient = new DefaultHttpClient();

                    HttpPost httppost = new HttpPost("https://api.example/JoshAttendanceWebService.asmx/ZMDashBoardFosAttendanceCount");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Home_zm.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Home_zm.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Home_zm.this, "circlename")));
                    // ActionType is always sent as the fixed value "ALL".
                    nameValuePairs.add(new BasicNameValuePair("ActionType", "ALL"));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // BasicResponseHandler returns the body as a string and throws for an HTTP
                    // status of 300 or more, which lands in the outer catch and shows the
                    // connectivity dialog.
                    final String response = httpclient.execute(httppost, new BasicResponseHandler());
                    System.out.println("Response : " + response);

                    //this is expecting a response in JSON format

                    try {
                        // For example, a reply of {"XCNF1":"0X1",...} becomes [{...}], a
                        // one-element array, so the loop runs once.
                        JSONArray jArray = new JSONArray("[" + response + "]");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = (JSONObject) jArray.get(i);
                            string_success = json_data.getString("XCNF1");
                            string_message = json_data.getString("XCNF2");

                            // When XCNF1 equals "0X1" (ignoring case) the nested dstlists array is
                            // read; otherwise XCNF2 is later shown as the message.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dist_list = json_data.getString("dstlists");
                                try {
                                    JSONArray jArray_dstlist = new JSONArray(dist_list);
                                    // Every entry overwrites the same five fields, so the values
                                    // shown come from the last entry; a failure parsing dstlists
                                    // is swallowed and leaves those fields unchanged.
                                    for (int ii = 0; ii < jArray_dstlist.length(); ii++) {
                                        JSONObject json_dstdata = (JSONObject) jArray_dstlist.get(ii);
                                        str_fos = json_dstdata.getString("FosCount");
                                        str_present = json_dstdata.getString("TotalPresent");
                                        str_absent = json_dstdata.getString("TotalAbsent");
                                        str_late = json_dstdata.getString("Late");
                                        str_far = json_dstdata.getString("FarFromLocationLate");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Rethrowing sends any parse error on the outer reply to the outer catch,
                        // so it shows the connectivity dialog.
                        throw e;
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Runs on the UI thread, because TextViews may only be changed there.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                tv_fos.setText(str_fos);
                                tv_present.setText(str_present);
                                tv_absent.setText(str_absent);
                                tv_late.setText(str_late);
                                tv_far.setText(str_far);
                            } else {
                                // A message containing "Session" wipes the secure preferences and
                                // restarts at login; the alert below is still shown in both cases.
                                if (string_message.contains("Session")) {
                                    SecureSharedPreferences pref = new SecureSharedPreferences(Home_zm.this);
                                    pref.edit().clear().commit();
                                    Intent returnIntent1 = new Intent(Home_zm.this, LoginActivity.class);
                                    // CLEAR_TASK with NEW_TASK removes the existing activities so
                                    // LoginActivity becomes the only screen in a new task.
                                    returnIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    returnIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(returnIntent1);
                                }
                                new Connection_dialog().showAlertDialog(Home_zm.this, "Oops!!", string_message, false);
                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            new Connection_dialog().showAlertDialog(Home_zm.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Follows the same thread, post and parse steps as get_count, but fills array_image and starts
     * the banner rotation instead of setting counts.
     */
    public void get_banner() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();

                    HttpPost httppost = new HttpPost("https://api.example/JoshAttendanceWebService.asmx/BannerMaster");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Home_zm.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Home_zm.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Home_zm.this, "circlename")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    final String response = httpclient.execute(httppost, new BasicResponseHandler());
                    System.out.println("Response : " + response);

                    //this is expecting a response in JSON format

                    try {
                        JSONArray jArray = new JSONArray("[" + response + "]");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = (JSONObject) jArray.get(i);
                            string_success1 = json_data.getString("XCNF1");
                            string_message1 = json_data.getString("XCNF2");

                            if (string_success1.equalsIgnoreCase("0X1")) {
                                String dist_list = json_data.getString("dstlists");

                                try {

                                    JSONArray jArray_dstlist = new JSONArray(dist_list);
                                    // One slot per dstlists entry, each holding that entry's
                                    // Banner value; with three entries, indexes 0 to 2 are filled.
                                    array_image = new String[jArray_dstlist.length()];
                                    for (int ii = 0; ii < jArray_dstlist.length(); ii++) {

                                        JSONObject json_dstdata = (JSONObject) jArray_dstlist.get(ii);
                                        array_image[ii] = json_dstdata.getString("Banner");

                                    }
                                } catch (Exception e) {
                                    // Clearing the success flag makes the UI step skip the pager
                                    // setup when dstlists cannot be parsed.
                                    string_success1 = "";
                                }
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (string_success1.equalsIgnoreCase("0X1")) {
                                viewpager = (ViewPager) findViewById(R.id.viewpager);
                                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
                                // The TabLayout dots follow the pager's pages, so they match the
                                // number of banners once the adapter is set.
                                tabLayout.setupWithViewPager(viewpager, true);
                                // The same array_image is passed for both adapter arguments.
                                Adapter_home_banner viewPagerAdapter = new Adapter_home_banner(Home_zm.this, array_image, array_image);
                                viewpager.setAdapter(viewPagerAdapter);
                                // The Handler is created inside runOnUiThread, so it is bound to
                                // the main looper; posting Update through it keeps the ViewPager
                                // changes on the UI thread, while the Timer runs on its own
                                // thread.
                                final Handler handler = new Handler();
                                // Advances the banner pager, wrapping back to the first page
                                final Runnable Update = new Runnable() {
                                    public void run() {
                                        // With three banners, successive ticks show pages 0, 1 and
                                        // 2; at the next tick currentPage equals 3, is reset to 0,
                                        // and the cycle repeats.
                                        if (currentPage == array_image.length) {
                                            currentPage = 0;
                                        }
                                        viewpager.setCurrentItem(currentPage++, true);
                                    }
                                };

                                timer = new Timer();
                                // The first tick comes after DELAY_MS (500 ms) and later ticks
                                // every PERIOD_MS (3000 ms).
                                timer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        handler.post(Update);
                                    }
                                }, DELAY_MS, PERIOD_MS);
                            } else {
                                // A failed banner reply shows no dialog; only a message containing
                                // "Session" leads anywhere, back to login.
                                if (string_message1.contains("Session")) {
                                    SecureSharedPreferences pref = new SecureSharedPreferences(Home_zm.this);
                                    pref.edit().clear().commit();
                                    Intent returnIntent1 = new Intent(Home_zm.this, LoginActivity.class);
                                    returnIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    returnIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(returnIntent1);
                                }
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Network or reply failures in the banner request show the same connectivity
                    // alert as the count request.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            new Connection_dialog().showAlertDialog(Home_zm.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        }).start();
    }

}
