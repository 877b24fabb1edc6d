/*
 * Shows one field user's attendance summary for a month and fills sixteen count fields from a
 * web-service reply. On start it requests the current month, picking one of two endpoints by the
 * stored "utype" preference. get_count posts the form on a background thread, keeps the parsed
 * counts in array_data and the status in string_success and string_message, then switches to the
 * UI thread to fill the views or show a toast. Month_dialog lets the user pick another month and
 * year, rewrites string_date and the month label, and calls get_count again. The details link
 * opens Single_fos_details with the month label and a name and mobile chosen by the same "utype"
 * test.
 */
package welberia.joshhighsir.activities.fos;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.tm.Single_fos_details;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.CShowProgress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Attendance_summary_fos extends BaseActivity {
    /**
     * tv1 to tv15 show array_data slots 0 to 14 in order, and tvhday shows slot 15.
     */
    TextView tv_month,tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8,tv9,tv10,tv11,tv12,tv13,tv14,tv15,tvhday,tv_showdetails;
    /**
     * string_date is the MonthDate value sent with every request; str_mobile takes the EmpId of
     * the last successful load and stays null until one succeeds.
     */
    String string_date,string_success,string_message,str_mobile;
    CShowProgress progress;

    /**
     * Filled on the worker thread and read on the UI thread inside runOnUiThread; when a reply has
     * no list rows the slots keep their earlier values, which start as null.
     */
    String[] array_data=new String[16];
    /**
     * Indexed by month number minus one, so month 1 maps to index 0.
     */
    String[] array_months={"January","February","March","April","May","June","July","August","September","October","November","December"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_attendance_summary_fos, frameLayout);

        // The header title is the "name" extra of the intent that started this screen.
        tv_head.setText(getIntent().getStringExtra("name"));
        progress=new CShowProgress();

        tv_month= (TextView) findViewById(R.id.tv_month);
        tv_showdetails= (TextView) findViewById(R.id.tv_showdetails);

        tv1= (TextView) findViewById(R.id.tv1);
        tv2= (TextView) findViewById(R.id.tv2);
        tv3= (TextView) findViewById(R.id.tv3);
        tv4= (TextView) findViewById(R.id.tv4);
        tv5= (TextView) findViewById(R.id.tv5);
        tv6= (TextView) findViewById(R.id.tv6);
        tv7= (TextView) findViewById(R.id.tv7);
        tv8= (TextView) findViewById(R.id.tv8);
        tv9= (TextView) findViewById(R.id.tv9);
        tvhday= (TextView) findViewById(R.id.tvhday);
        tv10= (TextView) findViewById(R.id.tv10);
        tv11= (TextView) findViewById(R.id.tv11);
        tv12= (TextView) findViewById(R.id.tv12);
        tv13= (TextView) findViewById(R.id.tv13);
        tv14= (TextView) findViewById(R.id.tv14);
        tv15= (TextView) findViewById(R.id.tv15);

        tv_month.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View arg0) {
                Month_dialog("month");
            }
        });


        Date d= Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM/yyyy");

        // The request date is zero-padded year-month-day, while the label shows the full month
        // name and the year.
        string_date=df.format(d);
        tv_month.setText(sdf.format(d));

        // The test is case-insensitive; any other value, including an empty one, selects the
        // distributor-wise endpoint.
        if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("B")){
            get_count("https://attendance.example/AttendanceWebService.asmx/FosAttendanceSummary");
        }
        else {
            get_count("https://attendance.example/AttendanceWebService.asmx/DistrbutorWiseFosAttendanceSummary");
        }


        tv_showdetails.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(), Single_fos_details.class);
                if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("B")){
                    // "B" users pass their own stored retailer name and mobile; others pass the
                    // name given to this screen and the EmpId from the last load, which is null if
                    // no load has succeeded yet.
                    i.putExtra("name",get_spdata(Attendance_summary_fos.this,"retailername")+"***'''***");
                    i.putExtra("mobile",get_spdata(Attendance_summary_fos.this,"mobile"));
                }
                else {
                    i.putExtra("name",getIntent().getStringExtra("name")+"***'''***");
                    i.putExtra("mobile",str_mobile);
                }
                // Passes the label text as displayed, in the "month name/year" form that both the
                // start-up code and the dialog write.
                i.putExtra("month",tv_month.getText().toString());

                startActivity(i);
            }
        });
    }

    /**
     * Clears the counts, shows the progress indicator and runs the request on a new thread, so the
     * UI thread never blocks on the network; every path hides the progress again on the UI thread.
     */
    public void get_count(final String str_api){

        progress.showProgress(Attendance_summary_fos.this);

        // Clearing first keeps the previous month's counts from showing while the new request
        // runs.
        tv1.setText("");
        tv2.setText("");
        tv3.setText("");
        tv4.setText("");
        tv5.setText("");
        tv6.setText("");
        tv7.setText("");
        tv8.setText("");
        tv9.setText("");
        tv10.setText("");
        tv11.setText("");
        tv12.setText("");
        tv13.setText("");
        tv14.setText("");
        tv15.setText("");
        tvhday.setText("");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(str_api);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo",get_spdata(Attendance_summary_fos.this,"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key",get_spdata(Attendance_summary_fos.this,"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName",get_spdata(Attendance_summary_fos.this,"circlename")));
                    nameValuePairs.add(new BasicNameValuePair("MonthDate",string_date));
                    // The target user's mobile comes from the intent's "mobile" extra, not from
                    // the stored preferences.
                    nameValuePairs.add(new BasicNameValuePair("DSTMobileNo",getIntent().getStringExtra("mobile")));

                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // BasicResponseHandler returns the body as a string and throws for status
                    // codes of 300 or above, and that exception reaches the outer catch and the
                    // connectivity dialog.
                    String string_response = client.execute(post, new BasicResponseHandler());
                    System.out.println("Response : "+ string_response);

                    try {
                        // Wrapping the body in brackets lets a single JSON object parse as a
                        // one-element array.
                        JSONArray ja_login = new JSONArray("["+string_response+"]");
                        for (int i = 0; i < ja_login.length(); i++) {
                            JSONObject order = (JSONObject) ja_login.get(i);

                            string_success=order.getString("XCNF1");
                            string_message=order.getString("XCNF2");

                            // Only "0X1", in any case, causes dstlists to be read; any other
                            // status keeps the XCNF2 message so the UI thread can show it.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String str_data=order.getString("dstlists");
                                try {
                                    JSONArray ja_dstData = new JSONArray(str_data);
                                    // Each row overwrites every slot, so with several rows only
                                    // the last row's values and EmpId remain.
                                    for (int j = 0; j < ja_dstData.length(); j++) {
                                        JSONObject s = (JSONObject) ja_dstData.get(j);

                                        array_data[0]=s.getString("TotalMonthDays");
                                        array_data[1]=s.getString("ActiveDays");
                                        array_data[2]=s.getString("WeeklyOfCount");
                                        array_data[3]=s.getString("TotalAbsent");
                                        array_data[4]=s.getString("TotalPresent");
                                        array_data[5]=s.getString("OnLocation");
                                        array_data[6]=s.getString("FarFromLocation");
                                        array_data[7]=s.getString("NotOnTimeLate");
                                        array_data[8]=s.getString("OnTime");
                                        array_data[9]=s.getString("TotalPresentNotOnLocationAndNotOnTime");
                                        array_data[10]=s.getString("TotalPresentOnLocationAndOnTime");
                                        array_data[11]=s.getString("FullDayPresent");
                                        // Slot 12 is always "0", so tv13 shows zero whatever the
                                        // server sends.
                                        array_data[12]="0";
                                        array_data[13]=s.getString("HalfDayMarked");
                                        array_data[14]=s.getString("OnLeave");
                                        array_data[15]=s.getString("TotalHoliday");

                                        str_mobile=s.getString("EmpId");
                                    }
                                } catch (Exception e) {
                                    // A nulled status makes the UI thread show this message
                                    // instead of the counts.
                                    string_success=null;
                                    string_message="Unable to load attendance summary. Please try again.";
                                }

                            }
                        }
                    } catch (Exception e) {
                        string_success=null;
                        string_message="Unable to load attendance summary. Please try again.";
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Calling equalsIgnoreCase on the literal keeps a null status from
                            // throwing and sends it to the toast branch.
                            if("0X1".equalsIgnoreCase(string_success)){


                                tv1.setText(array_data[0]);
                                tv2.setText(array_data[1]);
                                tv3.setText(array_data[2]);
                                tv4.setText(array_data[3]);
                                tv5.setText(array_data[4]);
                                tv6.setText(array_data[5]);
                                tv7.setText(array_data[6]);
                                tv8.setText(array_data[7]);
                                tv9.setText(array_data[8]);
                                tv10.setText(array_data[9]);
                                tv11.setText(array_data[10]);
                                tv12.setText(array_data[11]);
                                tv13.setText(array_data[12]);
                                tv14.setText(array_data[13]);
                                tv15.setText(array_data[14]);
                                tvhday.setText(array_data[15]);
                            }
                            else
                            {
                                Toast.makeText(Attendance_summary_fos.this, string_message, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }catch (Exception e)
                {
                    // Any failure in building or sending the request, or a non-2xx reply, ends
                    // here rather than in the toast path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Connection_dialog dialog=new Connection_dialog();
                            dialog.showAlertDialog(Attendance_summary_fos.this,"Error","We can not detect any internet connectivity. Please check your internet connection and try again.",false);
                        }
                    });
                }
            }
        }).start();}


    /**
     * Builds a date-picker dialog; in "month" mode it hides the day spinner and sets a fixed lower
     * bound. Pressing Set stores the picked month and reloads the counts.
     */
    private void Month_dialog(final String str_type)
    {
        final Calendar c = Calendar.getInstance();
        System.out.println("Inside Dialog Box");
        final Dialog dialog = new Dialog(Attendance_summary_fos.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.show();

        final DatePicker datePicker=(DatePicker)dialog.findViewById(R.id.date_picker);
        Button st = (Button)dialog.findViewById(R.id.date_time_set);
        Button cancel= (Button)dialog.findViewById(R.id.btn_cancel);

        // The picker starts on today; the null listener means nothing happens until Set is
        // pressed.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);

        if(str_type.equalsIgnoreCase("month")) {

            LinearLayout viewGroup=((LinearLayout)((LinearLayout)datePicker.getChildAt(0)).getChildAt(0));

            // Hide the day spinner so only month and year can be picked
            int day_id=Resources.getSystem().getIdentifier("day", "id", "android");
            // Looks up the framework's own "day" view id inside the DatePicker so that spinner can
            // be hidden.
            View day=datePicker.findViewById(day_id);
            day.setVisibility(datePicker.GONE);
        }

        if(str_type.equalsIgnoreCase("month")) {
            //Set minimum date
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy");
            Date date = null;
            long milliseconds = 0;
            try {
                // If parsing fails, milliseconds stays 0 and the minimum becomes the epoch.
                date = formatter.parse("Mar 01 2019");
                milliseconds = date.getTime();
            } catch (ParseException l) {
                l.printStackTrace();
            }
            datePicker.setMinDate(milliseconds);
        }

        // The upper bound is now, so months in the future cannot be chosen.
        datePicker.setMaxDate(System.currentTimeMillis());

        st.setOnClickListener(new View.OnClickListener()   {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();

                // DatePicker months are zero-based, so one is added to get 1 to 12.
                Integer month = datePicker.getMonth() + 1;
                Integer year = datePicker.getYear();
                Integer date = datePicker.getDayOfMonth();

                String month1=month.toString();
                // Pads single digits, so 3 becomes "03"; parseInt turns it back into 3, and index
                // 2 gives "March".
                if (month1.length()==1){
                    month1= 0+month1;
                }

                String year1=year.toString();

                if(str_type.equalsIgnoreCase("month")) {

                    tv_month.setText( array_months[Integer.parseInt(month1)-1]+"/"+year1);
                    // Unlike the start-up value this is not padded: month 3 and day 7 give
                    // year-3-7. The day is whatever the picker holds, because its spinner is
                    // hidden.
                    string_date=year+"-"+month+"-"+date;

                    // Uses the same endpoint choice as onCreate.
                    if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("B")){
                        get_count("https://attendance.example/AttendanceWebService.asmx/FosAttendanceSummary");
                    }
                    else {
                        get_count("https://attendance.example/AttendanceWebService.asmx/DistrbutorWiseFosAttendanceSummary");
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()   {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
    }

}
