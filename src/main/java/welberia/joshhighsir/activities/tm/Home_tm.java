/*
 * Builds a team-manager home dashboard. onCreate inflates the layout into the base activity's
 * frame, links each tile to another screen, prepares a push-notification receiver and calls
 * get_banner. onResume registers that receiver and calls get_count. Each network method sends a
 * blocking form POST on a new thread and parses the reply into fields of the activity. It then
 * uses runOnUiThread to update views or send the user back to login. Those fields are the state
 * shared between the worker and the UI step. A Timer drives the banner carousel by posting each
 * tick to a main-thread Handler, and onDestroy cancels that Timer.
 */
package welberia.joshhighsir.activities.tm;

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
import android.view.WindowManager;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Members not declared here, such as frameLayout, tv_head, iv_home, get_spdata and add_spdata, are
 * inherited from BaseActivity.
 */
public class Home_tm extends BaseActivity {

    LinearLayout ll_addteam,ll_messageboard,ll_attendance,ll_myteam;
    /**
     * Count labels that get_count fills from the parsed reply, one label per FOS category plus the
     * pending image-request count.
     */
    TextView tv_fos,tv_present,tv_absent,tv_late,tv_far,tv_requestcount;
    LinearLayout ll_fos,ll_present,ll_absent,ll_late,ll_far,ll_count,ll_speedtest,ll_visibility,ll_vartalaap;
    /**
     * Written on the get_count worker thread and read later in its runOnUiThread Runnable. Each
     * holds the last value parsed, so when parsing dstlists fails the previous call's values stay
     * in place.
     */
    String string_success,string_message, str_fos,str_present,str_absent,str_late,str_far,str_reqcount;
    LinearLayout ll_enrollmant; private static final int REQUEST_CODE_REGISTER=0;

    /**
     * Kept apart from string_success and string_message, so the banner reply and the count reply
     * write different fields. Their threads can run at the same time during start-up.
     */
    String string_success1,string_message1;

    ViewPager viewpager;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Created by get_banner only on a successful reply and cancelled in onDestroy. It stays null
     * until then.
     */
    Timer timer;
    /**
     * Next carousel page to show. Update resets it to 0 once it equals array_image.length, so with
     * 3 banners the pages cycle 0, 1, 2, 0, 1, and so on.
     */
    int currentPage = 0;
    /**
     * One Banner value per dstlists entry, in reply order. It stays null until get_banner parses a
     * successful reply.
     */
    String[] array_image=null;
    /**
     * The first carousel tick fires 500 ms after scheduling, then one fires every 3000 ms.
     */
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    /**
     * checkPermissions_location checks all five together when enrollment is tapped without fine
     * location. Only the ones not yet granted are requested.
     */
    String[] permissions_location= new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates this screen's layout into the base activity's frameLayout. tv_head is then
        // shrunk to 0 by 0 so it takes no space.
        getLayoutInflater().inflate(R.layout.activity_home_tm, frameLayout);
        tv_head.getLayoutParams().height=0;
        tv_head.getLayoutParams().width=0;

   ll_addteam=(LinearLayout)findViewById(R.id.ll_addteam);
        ll_messageboard=(LinearLayout)findViewById(R.id.ll_messageboard);
        ll_attendance=(LinearLayout)findViewById(R.id.ll_attendance);
        ll_myteam=(LinearLayout)findViewById(R.id.ll_myteam);

        tv_fos=(TextView)findViewById(R.id.tv_fos);
        tv_present=(TextView)findViewById(R.id.tv_present);
        tv_absent=(TextView)findViewById(R.id.tv_absent);
        tv_late=(TextView)findViewById(R.id.tv_late);
        tv_far=(TextView)findViewById(R.id.tv_far);
        tv_requestcount=(TextView)findViewById(R.id.tv_requestcount);

        ll_fos=(LinearLayout)findViewById(R.id.ll_fos);
        ll_present=(LinearLayout)findViewById(R.id.ll_present);
        ll_absent=(LinearLayout)findViewById(R.id.ll_absent);
        ll_late=(LinearLayout)findViewById(R.id.ll_late);
        ll_far=(LinearLayout)findViewById(R.id.ll_far);
        ll_count=(LinearLayout)findViewById(R.id.ll_count);

        ll_speedtest=(LinearLayout)findViewById(R.id.ll_speedtest);
        ll_visibility=(LinearLayout)findViewById(R.id.ll_visibility);
        ll_vartalaap=(LinearLayout)findViewById(R.id.ll_vartalaap);

        ll_speedtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Speed_test.class);
                startActivity(intent);
            }
        });

        ll_vartalaap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Vartalaap_history.class);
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

        // The five FOS count tiles all open Messages_list and differ only in the heading extra.
        // The filtered tiles append an HTML small/font fragment that names the category.
        ll_fos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                intent.putExtra("heading","FOS:");
                startActivity(intent);
            }
        });
        ll_present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                // The pieces join into FOS:<small><font color=#00afc2>Present</small>. The three
                // tiles below follow the same pattern with their own label.
                intent.putExtra("heading","FOS:" +"<"+"small>"+"<"+"font color=#00afc2>Present"+"<"+"/small>");
                startActivity(intent);
            }
        });
        ll_absent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                intent.putExtra("heading","FOS:" +"<"+"small>"+"<"+"font color=#00afc2>Absent"+"<"+"/small>");
                startActivity(intent);
            }
        });
        ll_late.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                intent.putExtra("heading","FOS:" +"<"+"small>"+"<"+"font color=#00afc2>Late Check-In"+"<"+"/small>");
                startActivity(intent);
            }
        });
        ll_far.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                intent.putExtra("heading","FOS:" +"<"+"small>"+"<"+"font color=#00afc2>Far from Office"+"<"+"/small>");
                startActivity(intent);
            }
        });
        ll_addteam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Attendance_management.class);
                startActivity(intent);
            }
        });
        ll_messageboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Message_board.class);
                startActivity(intent);
            }
        });
        // Opens Distributor_list with a fixed heading and empty tmmno and tmname extras.
        ll_myteam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Distributor_list.class);
                intent.putExtra("heading","Distributors");
                intent.putExtra("tmmno","");
                intent.putExtra("tmname","");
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


        ll_enrollmant=(LinearLayout)findViewById(R.id.ll_enrollmant);
        ll_enrollmant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fine location is checked through PackageManager.checkPermission.
                // Enrollment_history opens only when it is already granted, so a tap that triggers
                // a permission request does not open it.
                int checkSelfPermission = getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,getPackageName());
                if (checkSelfPermission == PackageManager.PERMISSION_DENIED)

                {

                    // From API 23 the runtime prompt is requested. Below that no runtime request
                    // exists, so a Connection_dialog message is shown instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        checkPermissions_location(permissions_location);

                    }else
                    {
                        Connection_dialog cd = new Connection_dialog();
                        cd.showAlertDialog(Home_tm.this,
                                "Oops!!", "Location Not Found , Try Again or Check Location Settings. If your location is on, please wait and retry or cancel and reopen app", false);
                    }

                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(), Enrollment_history.class);
                    startActivity(intent);

                }

            }
        });



        // Registered in onResume under two actions, but it acts only on "pushNotification". It
        // passes that intent's "message" extra to showsuccessDialog.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("pushNotification")) {


                    String message = intent.getStringExtra("message");

                    showsuccessDialog(Home_tm.this,"Alert",message,false);



                }
            }
        };

        // At creation, a stored tmimageapproval value containing "Image for Approval" jumps
        // straight to the FOS image-request list. contains() needs get_spdata to return a non-null
        // string here.
        String alert = get_spdata(getApplication(),"tmimageapproval");
        if(alert.contains("Image for Approval")){

            Intent intent = new Intent(getApplicationContext(), Messages_list.class);
            intent.putExtra("heading","Attendance Management: <small><font color=#00afc2>FOS image request</small>");
            startActivity(intent);

        }





        // Banners load once per creation. Counts load in onResume instead, so they refresh each
        // time the screen comes back to the foreground.
        get_banner();
    }

    /**
     * Collects the entries of the array that are not yet granted and requests them with request
     * code 100. It returns false when a request went out, and true when all were granted or the
     * check threw. For example, with both location permissions granted but camera and storage not,
     * three names are requested and false is returned. The caller ignores the result.
     */
    private boolean checkPermissions_location(String[] permission) {

        try {
            List<String> requestList = new ArrayList<>();

            for (String permisssion:permission)
            {
                if(ContextCompat.checkSelfPermission(this,permisssion) != PackageManager.PERMISSION_GRANTED) {
                    requestList.add(permisssion);
                }
            }
            if (!requestList.isEmpty()) {
                ActivityCompat.requestPermissions(this, requestList.toArray(new String[requestList.size()]), 100);
                return false;
            }
            return true;
        }catch (Exception e)
        {

            return true;
        }

    }
    /**
     * The message goes through Html.fromHtml, so markup in the push text shows as formatting.
     * cancelable is unboxed, so passing a null Boolean would throw.
     */
    public void showsuccessDialog(final Context context, String title, final String message, Boolean cancelable) {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(title);

        alertDialog.setMessage(Html.fromHtml(message));

        alertDialog.setCancelable(cancelable.booleanValue());
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

        alertDialog.setButton(alertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The OK button repeats the onCreate check. A message containing "Image for
                // Approval" opens the FOS image-request list, and then the dialog closes.
                if(message.contains("Image for Approval")){

                    Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                    intent.putExtra("heading","Attendance Management: <small><font color=#00afc2>FOS image request</small>");
                    startActivity(intent);

                }



                dialog.cancel();

            }
        });

        alertDialog.show();

        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();

        // The message TextView can be found only after show(), which is why its size is set
        // afterwards. setTextSize(float) takes sp units, so this is 12 sp.
        TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);

        messageText.setTextSize(12);


    }
    @Override
    protected void onResume() {
        super.onResume();

        // iv_home is unclickable while this screen is in front and becomes clickable again in
        // onPause.
        iv_home.setClickable(false);

        // One receiver is registered under two filters. The single unregisterReceiver call in
        // onPause removes it from both.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter("pushNotification"));

        // Clears shown notifications on every resume, before the counts are fetched again.
        NotificationUtils.clearNotifications(getApplicationContext());

        get_count();
    }
    @Override
    protected void onPause() {
        super.onPause();

        iv_home.setClickable(true);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * On a new thread, posts MobileNo, s_key and CircleName from stored values, plus
     * ActionType=ALL, then parses the counts. Every resume starts a fresh thread, and views change
     * only inside the runOnUiThread block.
     */
    public void get_count(){
        new Thread(new Runnable() {
            public void run() {

                try{
                    org.apache.http.client.HttpClient httpclient = new DefaultHttpClient();
                    org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost("https://attendance-service.example/JoshAttendanceWebService.asmx/TMDashBoardFosAttendanceCount");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Home_tm.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Home_tm.this,"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(Home_tm.this,"circlename")));
                    nameValuePairs.add(new BasicNameValuePair("ActionType","ALL"));


                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    String responseBody = post_and_close(httpclient, httpPost);

                    System.out.println("Response : " + responseBody);

                    try {

                        // The body is wrapped in brackets so that a single JSON object can be read
                        // as a one-element array. The loop then runs once for that object.
                        JSONArray jsonaArray = new JSONArray("[" + responseBody + "]");
                        for (int i = 0; i < jsonaArray.length(); i++) {
                            JSONObject jsonobject = (JSONObject) jsonaArray.get(i);
                            string_success = jsonobject.getString("XCNF1");
                            string_message = jsonobject.getString("XCNF2");

                            // Only a success code of "0X1" (case-insensitive) reads dstlists. If
                            // it holds several entries, each one overwrites the fields, so with
                            // two entries str_fos ends up as the second entry's FosCount.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dstlists = jsonobject.getString("dstlists");
                                try {



                                    // Errors while parsing dstlists are swallowed, so the UI step
                                    // still runs with whatever str_ values were set before. Errors
                                    // in the outer parse are rethrown instead.
                                    JSONArray jsonaArray2 = new JSONArray(dstlists);
                                    for (int j = 0; j < jsonaArray2.length(); j++) {
                                        JSONObject jsonobject2 = (JSONObject) jsonaArray2.get(j);
                                        str_fos = jsonobject2.getString("FosCount");
                                        str_present = jsonobject2.getString("TotalPresent");
                                        str_absent = jsonobject2.getString("TotalAbsent");
                                        str_late = jsonobject2.getString("Late");
                                        str_far = jsonobject2.getString("FarFromLocationLate");
                                        str_reqcount = jsonobject2.getString("ImageApprovalPendingRequest");

                                    }
                                }catch (Exception e){ }






                            }
                        }
                    } catch (Exception e) { throw e; }

                    // Any exception above, from the request or the outer parse, skips this
                    // Runnable. The catch below then posts the connectivity dialog.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // Reaching here means XCNF1 and XCNF2 were read. A missing key makes
                            // getString throw, which sends control to the outer catch.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                tv_fos.setText(str_fos);
                                tv_present.setText(str_present);
                                tv_absent.setText(str_absent);
                                tv_late.setText(str_late);
                                tv_far.setText(str_far);
                                tv_requestcount.setText(str_reqcount);
                                // The pending image-approval count is also stored under
                                // reqcount_image through add_spdata.
                                add_spdata(getApplicationContext(),"reqcount_image",str_reqcount);

                                // ll_count becomes INVISIBLE, which still keeps its space, when
                                // the count is null, empty, the text "null" or "0". A count of
                                // "3", for example, makes it visible.
                                if(str_reqcount == null || str_reqcount.equalsIgnoreCase("") || str_reqcount.equalsIgnoreCase("null") || str_reqcount.equalsIgnoreCase("0")){

                                    ll_count.setVisibility(View.INVISIBLE);
                                } else {
                                    ll_count.setVisibility(View.VISIBLE);
                                }



                            }
                            else {

                                // A failure message containing "Session" clears the
                                // SecureSharedPreferences store and starts LoginActivity as a new
                                // task with the old task cleared. The Oops dialog below is still
                                // shown on this activity either way.
                                if(string_message.contains("Session")){

                                    new SecureSharedPreferences(Home_tm.this).edit().clear().commit();
                                    Intent intent = new Intent(Home_tm.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }



                                Connection_dialog cd = new Connection_dialog();
                                cd.showAlertDialog(Home_tm.this,
                                        "Oops!!", string_message, false);
                            }


                        }
                    });
                }catch (Exception e){

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Connection_dialog cd = new Connection_dialog();
                            cd.showAlertDialog(Home_tm.this,
                                    "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);

                        }
                    });
                }


            }
        }).start();


    }

    /**
     * Uses the same request pattern as get_count, without ActionType. It reads the body through
     * BasicResponseHandler, which throws for error status codes, so those fail into the
     * connectivity dialog.
     */
    public void get_banner(){
        new Thread(new Runnable() {
            public void run() {

                try{
                    org.apache.http.client.HttpClient httpclient = new DefaultHttpClient();
                    org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost("https://attendance-service.example/JoshAttendanceWebService.asmx/BannerMaster");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Home_tm.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Home_tm.this,"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(Home_tm.this,"circlename")));



                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    String responseBody = httpclient.execute(httpPost, new BasicResponseHandler());

                    System.out.println("Response : " + responseBody);

                    try {

                        // Same bracket wrapping as in get_count, which turns one reply object into
                        // a one-element array.
                        JSONArray jsonaArray = new JSONArray("[" + responseBody + "]");
                        for (int i = 0; i < jsonaArray.length(); i++) {
                            JSONObject jsonobject = (JSONObject) jsonaArray.get(i);
                            string_success1 = jsonobject.getString("XCNF1");
                            string_message1 = jsonobject.getString("XCNF2");

                            if (string_success1.equalsIgnoreCase("0X1")) {

                                String dstlists = jsonobject.getString("dstlists");

                                try {
                                     JSONArray jsonaArray2 = new JSONArray(dstlists);
                                    // Sized to the dstlists length and filled in order. Unlike
                                    // get_count, parse errors here are rethrown and end in the
                                    // connectivity dialog.
                                    array_image = new String[jsonaArray2.length()];
                                    for (int j = 0; j < jsonaArray2.length(); j++) {
                                        JSONObject jsonobject2 = (JSONObject) jsonaArray2.get(j);
                                        array_image[j] = jsonobject2.getString("Banner");

                                    }

                                }catch (Exception e){ throw e; }} }
                    } catch (Exception e) { throw e; }

                    runOnUiThread(new Runnable() {
                        public void run() {

                            if (string_success1.equalsIgnoreCase("0X1")) {

                                // The views are looked up only on success. setupWithViewPager with
                                // autoRefresh true keeps the dot indicator matched to the
                                // adapter's page count.
                                viewpager =(ViewPager)findViewById(R.id.viewpager);
                                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabDots);
                                tabLayout.setupWithViewPager(viewpager, true);

                                // array_image is passed as both array arguments of the adapter.
                                Adapter_home_banner adapter_home_banner = new Adapter_home_banner(Home_tm.this, array_image,array_image);
                                viewpager.setAdapter(adapter_home_banner);
                                final Handler handler = new Handler();
                                // Runs on the main thread through handler. It resets currentPage
                                // to 0 at the end of the list, smooth-scrolls to that page and
                                // then advances it. With 3 banners, ticks show pages 0, 1, 2, then
                                // 0 again.
                                final Runnable Update = new Runnable() {
                                    public void run() {
                                        if (currentPage == array_image.length) {
                                            currentPage = 0;
                                        }
                                        viewpager.setCurrentItem(currentPage++, true);
                                    }
                                };
                                // The Timer thread only posts Update to the Handler, because
                                // ViewPager must be changed on the UI thread.
                                timer = new Timer(); // This will create a new Thread
                                timer.schedule(new TimerTask() { // task to be scheduled
                                    @Override
                                    public void run() {
                                        handler.post(Update);
                                    }
                                }, DELAY_MS, PERIOD_MS);





                            }
                            else {

                                // On a failed reply only a "Session" message acts, with the same
                                // logout as get_count. Other failures leave the carousel unset and
                                // show no dialog.
                                if(string_message1.contains("Session")){

                                    new SecureSharedPreferences(Home_tm.this).edit().clear().commit();
                                    Intent intent = new Intent(Home_tm.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }


                            }


                        }
                    });
                }catch (Exception e){

                    // Any exception from the request or the parse lands here and shows the
                    // connectivity message on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Connection_dialog cd = new Connection_dialog();
                            cd.showAlertDialog(Home_tm.this,
                                    "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);

                        }
                    });
                }


            }
        }).start();


    }


}
