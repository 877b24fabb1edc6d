/*
 * Collects dates from a calendar and either posts them as holidays, posts new office open and
 * close times for them, hands a leave range to LoadingActivity, or shows existing holidays
 * read-only, with the mode chosen by the "heading" intent extra. onCreate shows one of three
 * calendar views for that mode. Then, based on the stored "utype", it either loads holidays at
 * once or starts an RM, then TM, then distributor spinner chain, where each choice triggers the
 * next request. Every request is a form POST on a new thread whose reply counts as success when
 * XCNF1 equals "0X1". The workers and UI callbacks share the string_success, string_message and
 * array_* fields. Holiday and time submissions finish the activity with a result intent, while
 * leave returns through onActivityResult.
 */
package welberia.joshhighsir.activities.distributor;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.face_recognition.LoadingActivity;
import welberia.joshhighsir.utils.CShowProgress;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.applandeo.materialcalendarview.utils.DateUtils;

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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inflates its layout into the inherited frameLayout and uses tv_head, get_spdata and
 * post_and_close without declaring them, so it depends on BaseActivity for those members.
 */
public class Add_holiday extends BaseActivity {
    /**
     * calendarView serves the add-holiday and modify-time modes, calendarViewleave serves leave,
     * and calendarViewoneday is the read-only holiday view; onCreate makes one visible and hides
     * the other two.
     */
    CalendarView calendarView, calendarViewleave, calendarViewoneday;
    /**
     * These rows are collapsed by giving them zero-size layout params rather than by visibility,
     * so they take no space when a mode does not need them.
     */
    LinearLayout ll_time, ll_adddetails, ll_searchby;
    TextView tv_opentime, tv_closetime;
    EditText et_occasion;
    /**
     * Holds the selected dates as strings for one submit tap. It is cleared at the start of every
     * tap, and its format depends on the mode: year-month-day with hyphens for add and modify,
     * day/month/year with slashes for leave.
     */
    ArrayList<String> dates_list = new ArrayList<>();
    CShowProgress progress;
    TimePickerDialog.OnTimeSetListener onStartTimeListener;
    /**
     * time_type tells the picker which field to fill; only "open" writes the open time, and any
     * other value, including the empty default, writes the close time. string_success and
     * string_message are written by worker threads and read in the runOnUiThread callbacks that
     * follow them.
     */
    String hourOfDays, minutes, send_date, send_fromdate, send_todate, string_success, string_message, time_type = "";
    /**
     * cal is set to yesterday in onCreate, changed by onStartTimeListener, and replaced on every
     * pass of set_week_off's loop.
     */
    Calendar cc, cal;
    Spinner sp_fos, sp_rm, sp_tm;
    /**
     * array_date and array_occasion are parallel arrays filled by get_holidays, so index j pairs a
     * date with its occasion. Each name/number spinner pair reserves index 0 for a placeholder, so
     * a spinner position indexes straight into the matching number array.
     */
    String[] array_date, array_occasion, array_fosmno, array_fosname, array_rmmno, array_rmname, array_tmmno, array_tmname;
    /**
     * str_fosmno is sent as DistributorNo by get_holidays, str_rmmno as RMNo by get_tm, and
     * str_tmmno as TMMobileNo by get_distributor for type F; each starts empty until a spinner
     * choice or the "mobile" extra sets it.
     */
    String str_fosmno = "", str_rmmno = "", str_tmmno = "";
    /**
     * Request code for the LoadingActivity leave flow; onActivityResult only reacts to results
     * carrying this code.
     */
    private static final int RECOGNITION = 2222;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's own layout is added inside the base activity's container instead of
        // replacing it through setContentView.
        getLayoutInflater().inflate(R.layout.activity_add_holiday, frameLayout);
        // Pads the hour and minute to two digits and writes them as "HH : mm". For example, 9 and
        // 5 become "09 : 05", which is the exact pattern the modify-time submit later parses.
        onStartTimeListener = (view, hourOfDay, minute) -> {
            // A decimal string shorter than two characters means a value from 0 to 9, which gets a
            // leading zero; 10 to 59 pass through unchanged.
            if ((hourOfDay+"").length()<2){
            hourOfDays = "0"+hourOfDay;
            }else{
                hourOfDays = hourOfDay+"";
            }
            if ((minute+"").length()<2){
                minutes = "0"+minute;
            }else{
                minutes = minute+"";
            }
            if (time_type.equalsIgnoreCase("open")){
                tv_opentime.setText(hourOfDays+" : "+minutes);
            }else {
                tv_closetime.setText(hourOfDays+" : "+minutes);
            }
            cal.set(Calendar.HOUR,hourOfDay);
            cal.set(Calendar.MINUTE,minute);
        };
        // The "heading" extra is both the title and the mode key checked here and again in the
        // submit handler. It must be present, because equalsIgnoreCase is called on it directly
        // and a null value would throw.
        tv_head.setText(getIntent().getStringExtra("heading"));
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        calendarViewleave = (CalendarView) findViewById(R.id.calendarViewleave);
        calendarViewoneday = (CalendarView) findViewById(R.id.calendarViewoneday);
        et_occasion = findViewById(R.id.et_occasion);
        ll_adddetails = findViewById(R.id.ll_adddetails);
        ll_time = findViewById(R.id.ll_time);
        tv_opentime = findViewById(R.id.tv_opentime);
        tv_closetime = findViewById(R.id.tv_closetime);
        sp_fos = findViewById(R.id.sp_fos);
        sp_rm = findViewById(R.id.sp_rm);
        sp_tm = findViewById(R.id.sp_tm);
        ll_searchby = findViewById(R.id.ll_searchby);

        progress = new CShowProgress();
        // Distributor_withfos names the distributor whose holidays are shown.
        if (getIntent().hasExtra("mobile")) str_fosmno = getIntent().getStringExtra("mobile");
        cc = Calendar.getInstance();
        // Add Holiday uses the future-only calendarView and collapses the time row, since a
        // holiday carries only dates and an occasion.
        if (getIntent().getStringExtra("heading").equalsIgnoreCase("Add Holiday")) {
            calendarView.setVisibility(View.VISIBLE);
            calendarViewleave.setVisibility(View.INVISIBLE);
            calendarViewoneday.setVisibility(View.INVISIBLE);
            ll_time.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

        } else if (getIntent().getStringExtra("heading").equalsIgnoreCase("Modify Working Time")) {
            // Modify Working Time also uses calendarView but keeps ll_time visible so open and
            // close times can be picked.
            calendarView.setVisibility(View.VISIBLE);
            calendarViewleave.setVisibility(View.INVISIBLE);
            calendarViewoneday.setVisibility(View.INVISIBLE);

        } else if (getIntent().getStringExtra("heading").equalsIgnoreCase("Holidays")) {
            // Holidays is view-only: both the time row and the details row are collapsed, and only
            // calendarViewoneday, which has no minimum date, is shown.
            ll_time.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            ll_adddetails.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            calendarView.setVisibility(View.INVISIBLE);
            calendarViewleave.setVisibility(View.INVISIBLE);
            calendarViewoneday.setVisibility(View.VISIBLE);


        } else {
            // Any heading other than the three above is treated as a leave request and uses
            // calendarViewleave.
            calendarView.setVisibility(View.INVISIBLE);
            calendarViewleave.setVisibility(View.VISIBLE);
            calendarViewoneday.setVisibility(View.INVISIBLE);
            ll_time.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }

        // Both time fields open the same dialog; time_type is set before the dialog opens so its
        // OK button knows which field to fill.
        tv_opentime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_type = "open";
                Time_dialog();
            }
        });

        tv_closetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_type = "close";
                Time_dialog();
            }
        });

        // Shows the occasion of a tapped holiday
        calendarViewoneday.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {

                // Each selected date is formatted with the same dd/MMM/yyyy pattern that
                // get_holidays uses to parse HolidayDate, then compared case-insensitively with
                // every loaded date; each match shows that holiday's occasion. If no holidays have
                // loaded yet, array_date is null, the exception is swallowed, and nothing is
                // shown.
                List<Calendar> clickedDayCalendarList = calendarViewoneday.getSelectedDates();
                for (Calendar clickedDayCalendar : clickedDayCalendarList) {

                    System.out.println(clickedDayCalendar.getTime().toString());
                    try {
                        // MMM gives a month abbreviation in the default locale, so the match
                        // depends on the server sending dates in that same form.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");
                        Date d1 = clickedDayCalendar.getTime();
                        for (int i = 0; i < array_date.length; i++) {
                            if (array_date[i].equalsIgnoreCase(sdf.format(d1))) {
                                Toast.makeText(getApplicationContext(), array_occasion[i], Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            }
        });
        // The single submit control; which calendar, date format and request are used depends on
        // the heading mode.
        TextView getDateButton = (TextView) findViewById(R.id.getDateButton);
        getDateButton.setOnClickListener(v -> {
            // Clearing first keeps dates from an earlier tap, for example one that failed
            // validation, out of this submission.
            dates_list.clear();
            if (getIntent().getStringExtra("heading").equalsIgnoreCase("Add Holiday")) {
                // Both a selected date and occasion text are required. Otherwise each missing
                // input is flagged separately, so both flags can appear together.
                if (calendarView.getSelectedDates().size() > 0 && et_occasion.length() > 0) {
                    List<Calendar> clickedDayCalendarList = calendarView.getSelectedDates();
                    for (Calendar clickedDayCalendar : clickedDayCalendarList) {

                        System.out.println(clickedDayCalendar.getTime().toString());
                        try {
                            // A four-digit year, two-digit month and two-digit day joined by
                            // hyphens, which submit_data later joins with commas.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date d1 = clickedDayCalendar.getTime();
                            dates_list.add(sdf.format(d1));

                        } catch (Exception e) {
                        }
                    }
                    // submit_data reads dates_list and et_occasion, so it must run after the loop
                    // has filled the list.
                    submit_data();
                } else {
                    if (et_occasion.length() == 0)
                        et_occasion.setError("Fill reason");
                    if (calendarView.getSelectedDates().size() <= 0)
                        Toast.makeText(this, "Select atleast one date", Toast.LENGTH_SHORT).show();

                }
            } else if (getIntent().getStringExtra("heading").equalsIgnoreCase("Modify Working Time")) {

                // Needs at least one date, a reason, and text in both time fields before the times
                // are compared.
                if (calendarView.getSelectedDates().size() > 0 && et_occasion.length() > 0 && tv_opentime.length() > 0 && tv_closetime.length() > 0) {
                    List<Calendar> clickedDayCalendarList = calendarView.getSelectedDates();
                    for (Calendar clickedDayCalendar : clickedDayCalendarList) {

                        System.out.println(clickedDayCalendar.getTime().toString());
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date d1 = clickedDayCalendar.getTime();
                            dates_list.add(sdf.format(d1));

                        } catch (Exception e) {
                        }
                    }
                    // Both times are parsed with "HH : mm", the pattern the picker writes. Neither
                    // string has a date part, so both get the same default date and the comparison
                    // below looks only at time of day. A parse failure just prints a stack trace
                    // and sends nothing.
                    try {
                        String myDate = tv_opentime.getText().toString();
                        SimpleDateFormat sdf = new SimpleDateFormat("HH : mm");
                        Date date = sdf.parse(myDate);
                        Calendar cal_open = Calendar.getInstance();
                        cal_open.setTime(date);

                        myDate = tv_closetime.getText().toString();
                        sdf = new SimpleDateFormat("HH : mm");
                        date = sdf.parse(myDate);
                        Calendar cal_close = Calendar.getInstance();
                        cal_close.setTime(date);
                        // The check is strictly after, so equal times are rejected; for example,
                        // "09 : 00" to "09 : 00" shows the toast, while "09 : 00" to "18 : 30"
                        // submits.
                        if (cal_close.getTime().after(cal_open.getTime())) {
                            method_changetime();
                        } else {
                            Toast.makeText(Add_holiday.this, "Open time always before close time", Toast.LENGTH_SHORT).show();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (et_occasion.length() == 0)
                        et_occasion.setError("Fill Occasion");
                    if (tv_opentime.length() == 0)
                        tv_opentime.setError("Fill Open Time");
                    if (tv_closetime.length() == 0)
                        tv_closetime.setError("Fill Close Time");
                    if (calendarView.getSelectedDates().size() <= 0)
                        Toast.makeText(this, "Select atleast one date", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Leave mode follows the same validation pattern but sends only the first and last
                // selected date onward.
                if (calendarViewleave.getSelectedDates().size() > 0 && et_occasion.length() > 0) {
                    List<Calendar> clickedDayCalendarList = calendarViewleave.getSelectedDates();
                    for (Calendar clickedDayCalendar : clickedDayCalendarList) {

                        System.out.println(clickedDayCalendar.getTime().toString());
                        try {
                            // Day/month/year with slashes, unlike the hyphenated form the add and
                            // modify requests send.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                            Date d1 = clickedDayCalendar.getTime();
                            dates_list.add(sdf.format(d1));

                        } catch (Exception e) {
                        }
                    }
                    // StartDate and EndDate are the first and last entries in the order
                    // getSelectedDates returned them; dates in between are not passed
                    // individually. An empty lid is sent, and the outcome comes back to
                    // onActivityResult under RECOGNITION.
                    Intent intent2 = new Intent(getApplicationContext(), LoadingActivity.class);
                    intent2.putExtra("type", "Leave");
                    intent2.putExtra("lid", "");
                    intent2.putExtra("StartDate", dates_list.get(0));
                    intent2.putExtra("EndDate", dates_list.get(dates_list.size() - 1));
                    intent2.putExtra("Reason", et_occasion.getText().toString());
                    startActivityForResult(intent2, RECOGNITION);
                } else {
                    if (et_occasion.length() == 0)
                        et_occasion.setError("Fill Occasion");
                    if (calendarViewleave.getSelectedDates().size() <= 0)
                        Toast.makeText(this, "Select atleast one date", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // cal is set to yesterday, while the minimum dates use fresh instances, so today is the
        // earliest day selectable in the add and leave calendars.
        cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        calendarView.setMinimumDate(Calendar.getInstance());
        calendarViewleave.setMinimumDate(Calendar.getInstance());

        // "utype" picks the holiday endpoint and which filters show. C and B load their own
        // holidays at once and collapse the search row. D and E hide the three spinners and load
        // TM-wise holidays. F starts the RM, then TM, then distributor chain and keeps every
        // calendar hidden until a distributor is chosen.
        if (get_spdata(this, "utype").equalsIgnoreCase("C")) {
            // The search row's existing layout params are edited in place to zero size, hiding the
            // spinners for users who load their own holidays directly.
            ll_searchby.getLayoutParams().height = 0;
            ll_searchby.getLayoutParams().width = 0;
            get_holidays("https://attendance.example/AttendanceWebService.asmx/GetHolidayDetailsByDistributor");
        } else if (get_spdata(this, "utype").equalsIgnoreCase("B")) {
            ll_searchby.getLayoutParams().height = 0;
            ll_searchby.getLayoutParams().width = 0;
            get_holidays("https://attendance.example/AttendanceWebService.asmx/GetHolidayDetailsByFos");
        } else if (get_spdata(this, "utype").equalsIgnoreCase("D") || get_spdata(this, "utype").equalsIgnoreCase("E")) {
            sp_rm.getLayoutParams().height = 0;
            sp_rm.getLayoutParams().width = 0;
            sp_tm.getLayoutParams().height = 0;
            sp_tm.getLayoutParams().width = 0;
            sp_fos.getLayoutParams().height = 0;
            sp_fos.getLayoutParams().width = 0;
            get_holidays("https://attendance.example/AttendanceWebService.asmx/GetHolidayTMWise");
            calendarViewleave.setVisibility(View.INVISIBLE);
            calendarView.setVisibility(View.INVISIBLE);
        }else if (get_spdata(this, "utype").equalsIgnoreCase("F")) {
            sp_rm.setVisibility(View.INVISIBLE);
            sp_tm.setVisibility(View.INVISIBLE);
            sp_fos.setVisibility(View.INVISIBLE);
            get_rm("https://attendance.example/AttendanceWebService.asmx/ZMWiseRMList");
            calendarViewoneday.setVisibility(View.INVISIBLE);
            calendarViewleave.setVisibility(View.INVISIBLE);
            calendarView.setVisibility(View.INVISIBLE);
        }
        // Position 0 is the placeholder. A real choice stores the distributor number, reloads
        // holidays from the ZM-wise endpoint for type F or the TM-wise endpoint otherwise, and
        // shows the read-only calendar. Choosing the placeholder hides that calendar again.
        sp_fos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    // getSelectedItemPosition equals i here, so the number comes from the same
                    // index as the chosen name.
                    str_fosmno = array_fosmno[sp_fos.getSelectedItemPosition()];
                    if (get_spdata(Add_holiday.this, "utype").equalsIgnoreCase("F")) {
                        get_holidays("https://attendance.example/AttendanceWebService.asmx/GetHolidayZMWise");
                    } else {
                        get_holidays("https://attendance.example/AttendanceWebService.asmx/GetHolidayTMWise");
                    }
                    calendarViewoneday.setVisibility(View.VISIBLE);
                }else {
                    calendarViewoneday.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // A real RM choice stores its number and loads that RM's TMs. Returning to the placeholder
        // leaves the TM and distributor spinners as they were.
        sp_rm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    str_rmmno = array_rmmno[sp_rm.getSelectedItemPosition()];
                    get_tm("https://attendance.example/AttendanceWebService.asmx/ZMWiseRMWiseTMList");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // A real TM choice stores its number and loads that TM's distributors, which
        // get_distributor then sends as TMMobileNo for type F.
        sp_tm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    str_tmmno = array_tmmno[sp_tm.getSelectedItemPosition()];
                    get_distributor("https://attendance.example/AttendanceWebService.asmx/ZMWiseRMWiseTMWiseDistributorListWithFOSCount");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Returns ten calendars, from today (offset 0) through nine days ahead, each built from
     * DateUtils.getCalendar.
     */
    private List<Calendar> getSelectedDays() {
        List<Calendar> calendars = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Calendar calendar = DateUtils.getCalendar();
            calendar.add(Calendar.DAY_OF_MONTH, i);
            calendars.add(calendar);
        }
        return calendars;
    }

    /**
     * Posts the selected dates and the occasion as holidays, then finishes with a result intent
     * either way. The caller must ensure dates_list is non-empty, as the add-holiday branch does,
     * because the first and last elements are read directly.
     */
    public void submit_data() {
        progress.showProgress(this);
        // The list's toString gives "[A, B]", the substring removes the brackets to give "A, B",
        // and the request later strips spaces to send "A,B".
        send_date = dates_list + "";
        send_date = send_date.substring(1, send_date.length() - 1);
        // FromDate and ToDate are the first and last entries in selection order, alongside the
        // full comma-joined list in HolidayDate.
        send_fromdate = dates_list.get(0);
        send_todate = dates_list.get(dates_list.size() - 1);
        // The POST runs on a background thread; everything that touches views goes back through
        // runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://attendance.example/AttendanceWebService.asmx/InsertHoliday");
                    // The initial capacity of 7 matches the seven form fields added below.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_holiday.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_holiday.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Add_holiday.this, "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("HolidayType", et_occasion.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("HolidayDate", send_date.replace(" ", "")));
                    nameValuePairs.add(new BasicNameValuePair("FromDate", send_fromdate));
                    nameValuePairs.add(new BasicNameValuePair("ToDate", send_todate));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Execute HTTP Post Request
                    String response_string = post_and_close(httpclient, httppost);
                    System.out.println("Response : " + response_string);
                    string_success = "";
                    try {
                        // The reply is wrapped in brackets so that a single JSON object parses as
                        // a one-element array. If there are several elements, the loop keeps the
                        // last one's values. Any parse error is swallowed, leaving string_success
                        // empty, which the UI then treats as failure.
                        JSONArray jArray = new JSONArray("[" + response_string + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = (JSONObject) jArray.get(i);
                            string_success = object.getString("XCNF1");
                            string_message = object.getString("XCNF2");
                        }
                    } catch (Exception e) {
                    }

                    // The progress indicator is hidden first so it closes on both outcomes before
                    // the activity finishes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();

                            // string_success and string_message are fields shared by every request
                            // on this screen. string_success is cleared before parsing, so a reply
                            // that lacks it or fails to parse reports failure; string_message keeps
                            // the value from the previous request.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // Both outcomes return RESULT_OK; the caller can tell them apart
                                // only by the "heading" extra, "Success!!" or "Oops!!", with
                                // string_message as the text.
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("message", string_message);
                                returnIntent.putExtra("heading", "Success!!");
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            } else {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("message", string_message);
                                returnIntent.putExtra("heading", "Oops!!");
                                setResult(RESULT_OK, returnIntent);
                                finish();

                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building or sending the request lands here; the activity
                    // stays open and a connectivity dialog is shown instead of a result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();

                            Connection_dialog c_dialog = new Connection_dialog();
                            c_dialog.showAlertDialog(Add_holiday.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Same flow as submit_data, but it posts to SetOfficeTime with the reason, the comma-joined
     * dates, and both times. It is called only after the close time has been checked to be later
     * than the open time.
     */
    public void method_changetime() {
        progress.showProgress(this);
        send_date = dates_list + "";
        send_date = send_date.substring(1, send_date.length() - 1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://attendance.example/AttendanceWebService.asmx/SetOfficeTime");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_holiday.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_holiday.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Add_holiday.this, "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("Reason", et_occasion.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("OfficeDate", send_date.replace(" ", "")));
                    // Spaces are removed from the displayed time, so "09 : 30" is sent as "09:30".
                    nameValuePairs.add(new BasicNameValuePair("OfficeOpenTime", tv_opentime.getText().toString().replace(" ", "")));
                    nameValuePairs.add(new BasicNameValuePair("OfficeCloseTime", tv_closetime.getText().toString().replace(" ", "")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Execute HTTP Post Request
                    String response_string = post_and_close(httpclient, httppost);
                    System.out.println("Response : " + response_string);
                    string_success = "";
                    try {
                        JSONArray jArray = new JSONArray("[" + response_string + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = (JSONObject) jArray.get(i);
                            string_success = object.getString("XCNF1");
                            string_message = object.getString("XCNF2");
                        }
                    } catch (Exception e) {
                    }

                    // Result handling matches submit_data: a success or failure heading,
                    // RESULT_OK, then finish.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();

                            if (string_success.equalsIgnoreCase("0X1")) {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("message", string_message);
                                returnIntent.putExtra("heading", "Success!!");
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            } else {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("message", string_message);
                                returnIntent.putExtra("heading", "Oops!!");
                                setResult(RESULT_OK, returnIntent);
                                finish();
                            }
                        }
                    });
                } catch (Exception e) {
                    // A thrown request shows the connectivity dialog and keeps the screen open so
                    // the user can retry.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();

                            Connection_dialog c_dialog = new Connection_dialog();
                            c_dialog.showAlertDialog(Add_holiday.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Only RECOGNITION results are handled. The dialog's last argument is true for a "Success!!"
     * heading and false otherwise. If LoadingActivity returns no data, the null intent throws and
     * the exception is only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECOGNITION) {
            try {
                Connection_dialog c_dialog = new Connection_dialog();
                if (data.getStringExtra("heading").equalsIgnoreCase("Success!!")) {
                    c_dialog.showAlertDialog(this, data.getStringExtra("heading"), data.getStringExtra("message"), true);
                    // On success the leave calendar loses focus; its selected dates are not
                    // cleared by this call.
                    calendarViewleave.clearFocus();
                } else {
                    c_dialog.showAlertDialog(this, data.getStringExtra("heading"), data.getStringExtra("message"), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the stored week-off weekday as disabled for the next five weeks in all three
     * calendars. It does nothing if the "weekoff" value is empty or the literal text "null". The
     * loop steps i through 0, 7, 14, 21 and 28, giving five dates a week apart.
     */
    public void set_week_off() {
        if (!get_spdata(this, "weekoff").equalsIgnoreCase("") && !get_spdata(this, "weekoff").equalsIgnoreCase("null")) {
            List<Calendar> calendars = new ArrayList<>();
            for (int i = 0; i < 35; i += 7) {
                // A new Calendar is made on every pass, so each list entry is its own instance
                // rather than one object moved five times. If the weekday name matches none of the
                // branches, the entry stays at the current moment.
                cal = Calendar.getInstance();
                if (get_spdata(this, "weekoff").equalsIgnoreCase("Sunday")) {
                    // Calendar numbers days Sunday=1 to Saturday=7, so (target - today + 6) % 7 + 1
                    // lands on the next such weekday. Example: today Wednesday (4), week-off Monday
                    // (2): (2 - 4 + 6) % 7 + 1 = 5 days ahead, then 12, 19, 26, 33. When today is
                    // the week-off day the offset is 7, so today itself is never included.
                    cal.add(Calendar.DAY_OF_YEAR, (1 - cal.get(Calendar.DAY_OF_WEEK) + 6) % 7 + 1 + i);
                } else if (get_spdata(this, "weekoff").equalsIgnoreCase("Monday")) {
                    cal.add(Calendar.DAY_OF_YEAR, (2 - cal.get(Calendar.DAY_OF_WEEK) + 6) % 7 + 1 + i);
                } else if (get_spdata(this, "weekoff").equalsIgnoreCase("Tuesday")) {
                    cal.add(Calendar.DAY_OF_YEAR, (3 - cal.get(Calendar.DAY_OF_WEEK) + 6) % 7 + 1 + i);
                } else if (get_spdata(this, "weekoff").equalsIgnoreCase("Wednesday")) {
                    cal.add(Calendar.DAY_OF_YEAR, (4 - cal.get(Calendar.DAY_OF_WEEK) + 6) % 7 + 1 + i);
                } else if (get_spdata(this, "weekoff").equalsIgnoreCase("Thursday")) {
                    cal.add(Calendar.DAY_OF_YEAR, (5 - cal.get(Calendar.DAY_OF_WEEK) + 6) % 7 + 1 + i);
                } else if (get_spdata(this, "weekoff").equalsIgnoreCase("Friday")) {
                    cal.add(Calendar.DAY_OF_YEAR, (6 - cal.get(Calendar.DAY_OF_WEEK) + 6) % 7 + 1 + i);
                } else if (get_spdata(this, "weekoff").equalsIgnoreCase("Saturday")) {
                    cal.add(Calendar.DAY_OF_YEAR, (7 - cal.get(Calendar.DAY_OF_WEEK) + 6) % 7 + 1 + i);
                }
                calendars.add(cal);
            }
            // The same list is applied to all three calendars, so week-off days cannot be selected
            // in any mode.
            calendarView.setDisabledDays(calendars);
            calendarViewleave.setDisabledDays(calendars);
            calendarViewoneday.setDisabledDays(calendars);
        }
    }

    /**
     * Posts the user's details plus str_fosmno as DistributorNo to the given endpoint. It refills
     * array_date and array_occasion from the reply's "dstlists" array, then marks each holiday on
     * the calendars on the UI thread.
     */
    public void get_holidays(String str_api) {
        progress.showProgress(this);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(str_api);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_holiday.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_holiday.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Add_holiday.this, "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("DistributorNo", str_fosmno));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Execute HTTP Post Request
                    String response_string = post_and_close(httpclient, httppost);
                    // Reset before parsing so a missing or unparseable XCNF1 reads as failure
                    // rather than as the previous request's result.
                    string_success = "";
                    try {
                        JSONArray jArray = new JSONArray("[" + response_string + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = (JSONObject) jArray.get(i);
                            string_success = object.getString("XCNF1");
                            string_message = object.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dstlists = object.getString("dstlists");
                                try {
                                    JSONArray jsonArrayDetails = new JSONArray(dstlists);
                                    // The arrays are replaced only when XCNF1 is "0X1" and
                                    // dstlists is present; otherwise the previous holiday data
                                    // stays in place for the tap lookup.
                                    array_date = new String[jsonArrayDetails.length()];
                                    array_occasion = new String[jsonArrayDetails.length()];
                                    for (int j = 0; j < jsonArrayDetails.length(); j++) {
                                        JSONObject objDetails = (JSONObject) jsonArrayDetails.get(j);
                                        array_date[j] = objDetails.getString("HolidayDate");
                                        array_occasion[j] = objDetails.getString("HolidayType");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            List<EventDay> events = new ArrayList<>();
                            List<Calendar> calendars = new ArrayList<>();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // Each HolidayDate is parsed with the same dd/MMM/yyyy pattern the
                                // tap listener formats with, keeping both sides of that comparison
                                // consistent.
                                for (int i = 0; i < array_date.length; i++) {
                                    String myDate = array_date[i];
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");
                                    Calendar calendar = Calendar.getInstance();
                                    try {
                                        calendar.setTime(sdf.parse(myDate));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    events.add(new EventDay(calendar, R.drawable.holiday_icon));
                                    calendars.add(calendar);
                                    // Each pass re-applies the growing lists, so after the last
                                    // pass every holiday has an icon. Only the add and leave
                                    // calendars disable those days; the read-only calendar keeps
                                    // them tappable so their occasions can be shown.
                                    calendarViewoneday.setEvents(events);
                                    calendarView.setEvents(events);
                                    calendarViewleave.setEvents(events);
                                    calendarView.setDisabledDays(calendars);
                                    calendarViewleave.setDisabledDays(calendars);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // A thrown request shows a connectivity dialog; array_date and the calendar
                    // markings keep whatever they held before.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Connection_dialog c_dialog = new Connection_dialog();
                            c_dialog.showAlertDialog(Add_holiday.this, "Error!!", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        });
        th.start();
    }

    /**
     * Hides the distributor spinner while loading, posts the TM number, and on success fills it
     * with distributor names behind a placeholder before showing it again. On failure the spinner
     * stays hidden.
     */
    public void get_distributor(String str_api) {
        sp_fos.setVisibility(View.INVISIBLE);
        progress.showProgress(this);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(str_api);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_holiday.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_holiday.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Add_holiday.this, "circlename")));
                    // Type F sends the TM picked in the spinner. Other types send their own number.
                    if (get_spdata(Add_holiday.this, "utype").equalsIgnoreCase("F")) {
                        nameValuePairs.add(new BasicNameValuePair("TMMobileNo", str_tmmno));
                    } else {

                        nameValuePairs.add(new BasicNameValuePair("TMMobileNo", get_spdata(Add_holiday.this, "mobile")));
                    }
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Execute HTTP Post Request
                    String response_string = post_and_close(httpclient, httppost);
                    string_success = "";
                    try {
                        JSONArray jArray = new JSONArray("[" + response_string + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = (JSONObject) jArray.get(i);
                            string_success = object.getString("XCNF1");
                            string_message = object.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dstlists = object.getString("dstlists");
                                try {
                                    JSONArray jsonArrayDetails = new JSONArray(dstlists);
                                    array_fosname = new String[jsonArrayDetails.length() + 1];
                                    array_fosmno = new String[jsonArrayDetails.length() + 1];
                                    // Index 0 holds the placeholder name with an empty number, and
                                    // the listener ignores position 0; distributor j is stored at
                                    // j + 1. For example, a three-item reply gives four-element
                                    // arrays.
                                    array_fosname[0] = "Seelct Distributor";
                                    array_fosmno[0] = "";
                                    for (int j = 0; j < jsonArrayDetails.length(); j++) {
                                        JSONObject objDetails = (JSONObject) jsonArrayDetails.get(j);
                                        array_fosname[j + 1] = objDetails.getString("DistributorName");
                                        array_fosmno[j + 1] = objDetails.getString("DistributorNo");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // The adapter takes array_fosname directly; array_fosmno, filled
                                // in the same pass, supplies the number for the selected position.
                                ArrayAdapter<String> class_adpt = new ArrayAdapter<String>(Add_holiday.this, android.R.layout.simple_spinner_item, array_fosname);
                                class_adpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp_fos.setAdapter(class_adpt);
                                sp_fos.setVisibility(View.VISIBLE);
                            } else {
                                // The server's XCNF2 text is shown on failure, and the spinner
                                // stays hidden from the start of the call.
                                Toast.makeText(Add_holiday.this, string_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Unlike get_holidays, a thrown request here shows a short toast
                            // rather than a dialog.
                            Toast.makeText(Add_holiday.this, "Network error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        th.start();
    }
    /**
     * Same pattern as get_distributor, for the RM list: it always posts the user's own number and
     * fills sp_rm behind a "Seelct RM" placeholder, whose selection then starts get_tm.
     */
    public void get_rm(String str_api) {
        sp_rm.setVisibility(View.INVISIBLE);
        progress.showProgress(this);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(str_api);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_holiday.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_holiday.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Add_holiday.this, "circlename")));
                    // The RM list is requested for the user's own number.
                    nameValuePairs.add(new BasicNameValuePair("TMMobileNo", get_spdata(Add_holiday.this, "mobile")));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Execute HTTP Post Request
                    String response_string = post_and_close(httpclient, httppost);
                    string_success = "";
                    try {
                        JSONArray jArray = new JSONArray("[" + response_string + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = (JSONObject) jArray.get(i);
                            string_success = object.getString("XCNF1");
                            string_message = object.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dstlists = object.getString("dstlists");
                                try {
                                    JSONArray jsonArrayDetails = new JSONArray(dstlists);
                                    // Arrays are one longer than the reply so index 0 can hold the
                                    // placeholder; RM j is stored at j + 1.
                                    array_rmname = new String[jsonArrayDetails.length() + 1];
                                    array_rmmno = new String[jsonArrayDetails.length() + 1];
                                    array_rmname[0] = "Seelct RM";
                                    array_rmmno[0] = "";
                                    for (int j = 0; j < jsonArrayDetails.length(); j++) {
                                        JSONObject objDetails = (JSONObject) jsonArrayDetails.get(j);
                                        array_rmname[j + 1] = objDetails.getString("RMName");
                                        array_rmmno[j + 1] = objDetails.getString("RMNo");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Setting the adapter makes the spinner report position 0, which the
                            // RM listener ignores, so no TM request starts until a real RM is
                            // picked.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                ArrayAdapter<String> class_adpt = new ArrayAdapter<String>(Add_holiday.this, android.R.layout.simple_spinner_item, array_rmname);
                                class_adpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp_rm.setAdapter(class_adpt);
                                sp_rm.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(Add_holiday.this, string_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Toast.makeText(Add_holiday.this, "Network error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        th.start();
    }
    /**
     * Same pattern again for TMs: it posts the chosen str_rmmno as RMNo and fills sp_tm behind a
     * "Seelct TM" placeholder. A real TM choice then leads to get_distributor.
     */
    public void get_tm(String str_api) {
        sp_tm.setVisibility(View.INVISIBLE);
        progress.showProgress(this);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(str_api);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(Add_holiday.this, "mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(Add_holiday.this, "session_id")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(Add_holiday.this, "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("RMNo", str_rmmno));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Execute HTTP Post Request
                    String response_string = post_and_close(httpclient, httppost);
                    string_success = "";
                    try {
                        JSONArray jArray = new JSONArray("[" + response_string + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = (JSONObject) jArray.get(i);
                            string_success = object.getString("XCNF1");
                            string_message = object.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dstlists = object.getString("dstlists");
                                try {
                                    JSONArray jsonArrayDetails = new JSONArray(dstlists);
                                    // TM j is stored at j + 1, with an empty number at index 0
                                    // matching the placeholder name.
                                    array_tmname = new String[jsonArrayDetails.length() + 1];
                                    array_tmmno = new String[jsonArrayDetails.length() + 1];
                                    array_tmname[0] = "Seelct TM";
                                    array_tmmno[0] = "";
                                    for (int j = 0; j < jsonArrayDetails.length(); j++) {
                                        JSONObject objDetails = (JSONObject) jsonArrayDetails.get(j);
                                        array_tmname[j + 1] = objDetails.getString("TMName");
                                        array_tmmno[j + 1] = objDetails.getString("TMNo");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                ArrayAdapter<String> class_adpt = new ArrayAdapter<String>(Add_holiday.this, android.R.layout.simple_spinner_item, array_tmname);
                                class_adpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp_tm.setAdapter(class_adpt);
                                sp_tm.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(Add_holiday.this, string_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            Toast.makeText(Add_holiday.this, "Network error", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        th.start();
    }
    /**
     * Shows a title-less dialog with a 24-hour TimePicker preset to the current hour. OK writes
     * the picked time as a zero-padded "HH : mm" into the field chosen by time_type; Cancel closes
     * the dialog without changing either field.
     */
    private void Time_dialog() {
        System.out.println("Inside Dialog Box");
        Dialog dialog = new Dialog(Add_holiday.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_time_picker);
        dialog.show();
        final TimePicker timePicker = dialog.findViewById(R.id.timePicker);
        Button ok = dialog.findViewById(R.id.date_time_set);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed first, but the picker reference stays valid, so its hour
                // and minute can still be read afterwards.
                dialog.dismiss();
                int currentHour;
                int currentMinute;
                currentHour = timePicker.getCurrentHour();
                currentMinute = timePicker.getCurrentMinute();
                // Same two-digit padding as onStartTimeListener; for example, hour 7 and minute 0
                // give "07 : 00", matching the pattern the modify-time submit parses.
                if ((currentHour+"").length()<2){
                    hourOfDays = "0"+currentHour;
                }else{
                    hourOfDays = currentHour+"";
                }
                if ((currentMinute+"").length()<2){
                    minutes = "0"+currentMinute;
                }else{
                    minutes = currentMinute+"";
                }
                if (time_type.equalsIgnoreCase("open")){
                    tv_opentime.setText(hourOfDays+" : "+minutes);
                }else {
                    tv_closetime.setText(hourOfDays+" : "+minutes);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
}
