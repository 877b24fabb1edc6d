/*
 * Builds the FOS home screen: tiles that open other screens, the check-in and check-out flow, a
 * rotating banner and this month's counts. Every server call goes through post, which adds the
 * stored mobile, session key and circle, and each call runs on its own thread and reports back
 * through runOnUiThread using shared fields. The banner loads once in onCreate, and counts and the
 * cookies total are fetched again on every resume. A failure message containing "Session" clears
 * the preferences and restarts at login. Push broadcasts are only received between onResume and
 * onPause.
 */
package welberia.joshhighsir.activities.fos;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.LoginActivity;
import welberia.joshhighsir.activities.common.Message_board;
import welberia.joshhighsir.activities.common.Messages_list;
import welberia.joshhighsir.activities.distributor.Add_holiday;
import welberia.joshhighsir.activities.tm.Attendance_management;
import welberia.joshhighsir.adapter.Adapter_home_banner;
import welberia.joshhighsir.constants.Apis;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.face_recognition.LoadingActivity;
import welberia.joshhighsir.firebase_classes.NotificationUtils;

import com.github.rtoshiro.secure.SecureSharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * Home of a FOS (utype B): banners, the month's counts, check-in / check-out through
 * LoadingActivity, and the FOS screens. Also keeps the frame's cookies badge up to date.
 */
public class Home_fos extends BaseActivity {
    /**
     * Request code that ties LoadingActivity's reply to onActivityResult.
     */
    private static final int CHECK_IN_OUT=3333;
    TextView tv_present,tv_absent,tv_late,tv_far;
    String string_success,string_message,str_present,str_absent,str_late,str_far;
    /**
     * The banner (1) and cookies (2) requests have their own status fields, so these requests,
     * which can run at the same time as get_count, don't overwrite its status.
     */
    String string_success1,string_message1,string_success2;
    int total_cookies;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    ViewPager viewpager;
    Timer timer;
    /**
     * Index of the next banner page; Update resets it to 0 once it reaches the banner count.
     */
    int currentPage = 0;
    String[] array_image=null;
    /**
     * The banner timer first fires after 500 ms, then every 3000 ms.
     */
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    String[] permissions_location= new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_home_fos, frameLayout);
        // A zero-size heading hides the frame's title on this screen.
        tv_head.getLayoutParams().height=0;
        tv_head.getLayoutParams().width=0;

        tv_present=(TextView)findViewById(R.id.tv_present);
        tv_absent=(TextView)findViewById(R.id.tv_absent);
        tv_late=(TextView)findViewById(R.id.tv_late);
        tv_far=(TextView)findViewById(R.id.tv_far);

        // Each Intent is built once here and started again on every click of its tile.
        tile(R.id.ll_present, details("Present:"));
        tile(R.id.ll_absent, details("Absent:"));
        tile(R.id.ll_late, details("Late Check-In:"));
        tile(R.id.ll_far, details("Far from Office:"));
        Intent summary=new Intent(getApplicationContext(), Attendance_summary_fos.class);
        summary.putExtra("name",get_spdata(Home_fos.this,"retailername"));
        summary.putExtra("mobile",get_spdata(Home_fos.this,"mobile"));
        tile(R.id.ll_summary, summary);
        tile(R.id.ll_pass, new Intent(getApplicationContext(), Create_pass.class));
        tile(R.id.ll_speedtest, new Intent(getApplicationContext(), Speed_test.class));
        tile(R.id.ll_visibility, new Intent(getApplicationContext(), Visibility.class));
        tile(R.id.ll_messageboard, new Intent(getApplicationContext(), Message_board.class));
        tile(R.id.ll_attendancemanagement, new Intent(getApplicationContext(), Attendance_management.class));
        Intent holidays=new Intent(getApplicationContext(), Add_holiday.class);
        holidays.putExtra("heading","Holidays");
        tile(R.id.ll_holidays, holidays);

        findViewById(R.id.ll_checkin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_in_out("Check In");
            }
        });
        findViewById(R.id.ll_checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_in_out("Check Out");
            }
        });

        // Shows the text of a local "pushNotification" broadcast as an HTML alert.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    showsuccessDialog(Home_fos.this,"Alert",message);
                }
            }
        };

        // When the stored flag mentions "Leave", the leave-request list opens as soon as the home
        // screen is created.
        if(get_spdata(getApplication(),"fosleaverequest").contains("Leave")) {
            open_leave_requests();
        }

        get_banner();
    }

    private void tile(int id, final Intent intent){
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }

    private Intent details(String heading){
        Intent intent=new Intent(getApplicationContext(), Fos_details.class);
        intent.putExtra("heading",heading);
        return intent;
    }

    private void open_leave_requests(){
        Intent intent = new Intent(getApplicationContext(), Messages_list.class);
        // The heading carries HTML font markup for the screen it is passed to.
        intent.putExtra("heading", "Attendance Management: <small><font color=#00afc2>Leave requests</small>");
        startActivity(intent);
    }

    /**
     * Check-in and check-out need the location; LoadingActivity checks the face, takes the
     * location and posts, and answers with "heading" and "message".
     */
    public void check_in_out(String type){
        // Only fine location is checked. If it is missing, both location permissions are requested
        // and the tap ends there, so check-in starts on a later tap once permission is granted.
        if(getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,getPackageName())==PackageManager.PERMISSION_GRANTED){
            Intent intent=new Intent(getApplicationContext(), LoadingActivity.class);
            intent.putExtra("type",type);
            startActivityForResult(intent,CHECK_IN_OUT);
        }else{
            ActivityCompat.requestPermissions(this, permissions_location, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; a null data Intent, as when LoadingActivity returns
        // without a reply, shows no dialog.
        if(requestCode==CHECK_IN_OUT&&data!=null){
            // Only the heading "Success!!", in any case, selects the success form of the dialog.
            boolean success="Success!!".equalsIgnoreCase(data.getStringExtra("heading"));
            new Connection_dialog().showAlertDialog(Home_fos.this,data.getStringExtra("heading"),data.getStringExtra("message"),success);
        }
    }

    public void showsuccessDialog(Context context, String title, final String message){
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(Html.fromHtml(message));
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A message containing "Leave" also opens the leave-request list when OK is
                // tapped.
                if(message.contains("Leave")){
                    open_leave_requests();
                }
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        iv_home.setClickable(false);
        // Registered here and unregistered in onPause, so the two calls must stay paired and
        // pushes show only while this screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        NotificationUtils.clearNotifications(getApplicationContext());
        // Refreshed on every resume, so counts reflect a check-in made in LoadingActivity.
        get_count();
        get_cookies();
    }

    @Override
    protected void onPause() {
        super.onPause();
        iv_home.setClickable(true);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /**
     * The extra arguments are name/value pairs; an odd trailing name is dropped. For example,
     * get_count's two pairs bring the list to five entries.
     */
    private String post(String str_api, String... extra) throws Exception{
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(str_api);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
        nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Home_fos.this,"mobile")));
        nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Home_fos.this,"session_id")));
        nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(Home_fos.this,"circlename")));
        for (int i = 0; i + 1 < extra.length; i += 2) {
            nameValuePairs.add(new BasicNameValuePair(extra[i],extra[i+1]));
        }
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // BasicResponseHandler throws for any status of 300 or more, which reaches the caller's
        // outer catch and its connectivity dialog.
        return httpclient.execute(httpPost, new BasicResponseHandler());
    }

    private void session_expired(String message){
        // The match is case-sensitive on "Session". All secure preferences are cleared, and the
        // two flags start login in a fresh task with the old screens removed.
        if(message!=null&&message.contains("Session")){
            new SecureSharedPreferences(Home_fos.this).edit().clear().commit();
            Intent intent = new Intent(Home_fos.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * The month's own counts, from the summary that Attendance_summary_fos shows in full.
     */
    public void get_count(){
        new Thread(new Runnable() {
            public void run() {
                try{
                    // MonthDate is today in yyyy-MM-dd form, and DSTMobileNo is the user's own
                    // number, so the summary is for this FOS.
                    String responseBody = post(Apis.FosAttendanceSummary,
                            "MonthDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                            "DSTMobileNo", get_spdata(Home_fos.this,"mobile"));
                    try {
                        JSONObject jsonobject = (JSONObject) new JSONArray("[" + responseBody + "]").get(0);
                        string_success = jsonobject.getString("XCNF1");
                        string_message = jsonobject.getString("XCNF2");
                        if (string_success.equalsIgnoreCase("0X1")) {
                            JSONArray jsonaArray2 = new JSONArray(jsonobject.getString("dstlists"));
                            // With several list entries, the last one's counts are shown.
                            for (int j = 0; j < jsonaArray2.length(); j++) {
                                JSONObject jsonobject2 = (JSONObject) jsonaArray2.get(j);
                                str_present = jsonobject2.getString("TotalPresent");
                                str_absent = jsonobject2.getString("TotalAbsent");
                                str_late = jsonobject2.getString("NotOnTimeLate");
                                str_far = jsonobject2.getString("FarFromLocation");
                            }
                        }
                    } catch (Exception e) {
                        // On a parse failure, the exception text becomes the message shown in the
                        // dialog.
                        Log.e("Home_fos", "FosAttendanceSummary", e);
                        string_success = null;
                        string_message = e.getMessage();
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                tv_present.setText(str_present);
                                tv_absent.setText(str_absent);
                                tv_late.setText(str_late);
                                tv_far.setText(str_far);
                            } else {
                                // The session check runs before the dialog, so an expired session
                                // starts login and still shows the dialog.
                                session_expired(string_message);
                                new Connection_dialog().showAlertDialog(Home_fos.this, "Oops!!", string_message, false);
                            }
                        }
                    });
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            new Connection_dialog().showAlertDialog(Home_fos.this,
                                    "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The points total behind the frame's cookies badge ("cookies_count").
     */
    public void get_cookies(){
        new Thread(new Runnable() {
            public void run() {
                try{
                    String responseBody = post(Apis.FosCookiesHistory);
                    // Sums "Runs" over every entry, so "3" and "5" give 8; a value that isn't an
                    // integer throws, and the whole update is skipped, leaving the badge
                    // unchanged.
                    int total = 0;
                    JSONObject jsonobject = (JSONObject) new JSONArray("[" + responseBody + "]").get(0);
                    string_success2 = jsonobject.getString("XCNF1");
                    if (string_success2.equalsIgnoreCase("0X1")) {
                        JSONArray jsonaArray2 = new JSONArray(jsonobject.getString("dstlists"));
                        for (int j = 0; j < jsonaArray2.length(); j++) {
                            total = total + Integer.parseInt(((JSONObject) jsonaArray2.get(j)).getString("Runs"));
                        }
                    }
                    // Stored in a field for the UI runnable; the stored count and badge change
                    // only on a success status.
                    total_cookies = total;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if ("0X1".equalsIgnoreCase(string_success2)) {
                                add_spdata(getApplicationContext(),"cookies_count",""+total_cookies);
                                setupBadge();
                            }
                        }
                    });
                }catch (Exception e){ }
            }
        }).start();
    }

    public void get_banner(){
        new Thread(new Runnable() {
            public void run() {
                try{
                    String responseBody = post(Apis.BannerMaster);
                    try {
                        JSONObject jsonobject = (JSONObject) new JSONArray("[" + responseBody + "]").get(0);
                        string_success1 = jsonobject.getString("XCNF1");
                        string_message1 = jsonobject.getString("XCNF2");
                        if (string_success1.equalsIgnoreCase("0X1")) {
                            JSONArray jsonaArray2 = new JSONArray(jsonobject.getString("dstlists"));
                            // Sized to the list, so an empty list gives a zero-length, non-null
                            // array, and the timer then keeps selecting page 0.
                            array_image = new String[jsonaArray2.length()];
                            for (int j = 0; j < jsonaArray2.length(); j++) {
                                array_image[j] = ((JSONObject) jsonaArray2.get(j)).getString("Banner");
                            }
                        }
                    } catch (Exception e) {}
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if ("0X1".equalsIgnoreCase(string_success1) && array_image != null) {
                                viewpager =(ViewPager)findViewById(R.id.viewpager);
                                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
                                tabLayout.setupWithViewPager(viewpager, true);
                                viewpager.setAdapter(new Adapter_home_banner(Home_fos.this, array_image, array_image));
                                // The Handler is created on the UI thread, so Update runs on the
                                // main thread while the Timer thread only posts to it.
                                final Handler handler = new Handler();
                                final Runnable Update = new Runnable() {
                                    public void run() {
                                        // With 3 banners, pages 0, 1 and 2 are shown, then the
                                        // index resets to 0; the post-increment moves it on after
                                        // each page.
                                        if (currentPage == array_image.length) {
                                            currentPage = 0;
                                        }
                                        viewpager.setCurrentItem(currentPage++, true);
                                    }
                                };
                                // get_banner runs only from onCreate, so each instance starts one
                                // timer, which onDestroy cancels.
                                timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        handler.post(Update);
                                    }
                                }, DELAY_MS, PERIOD_MS);
                            } else {
                                // Banner failures show no dialog; only an expired session is acted
                                // on.
                                session_expired(string_message1);
                            }
                        }
                    });
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            new Connection_dialog().showAlertDialog(Home_fos.this,
                                    "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(timer!=null) timer.cancel();
    }
}
