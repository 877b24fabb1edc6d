/*
 * Lists one of several kinds of records on a single screen, choosing the kind from the heading
 * extra it was started with: messages and appreciations, birthday or attendance alerts, leave and
 * attendance requests, image requests, or a FOS list behind a dashboard count. onCreate matches
 * the heading and the stored utype to pick a server endpoint and a loader. Each loader posts a
 * form on a new thread, fills shared list and array fields, and then builds an adapter on the UI
 * thread. Tabs, item taps, the search box and the dialogs read those same fields by position, so
 * they only make sense once the matching loader has finished.
 */
package welberia.joshhighsir.activities.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.distributor.Add_holiday;
import welberia.joshhighsir.activities.tm.Single_fos_details;
import welberia.joshhighsir.adapter.Adapter_alerts;
import welberia.joshhighsir.adapter.Adapter_for_messages;
import welberia.joshhighsir.adapter.Adapter_foslist;
import welberia.joshhighsir.adapter.Adapter_leave_requests;
import welberia.joshhighsir.adapter.Adapter_messageforme;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.dialoges.Send_message;
import welberia.joshhighsir.face_recognition.LoadingActivity;
import welberia.joshhighsir.utils.CShowProgress;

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

/**
 * Extends BaseActivity. Here that base class supplies frameLayout, tv_head, get_spdata and
 * add_spdata. This screen inflates its own layout into that frame instead of calling
 * setContentView.
 */
public class Messages_list extends BaseActivity {
    ListView lv_messages;
    ImageView iv_search;
    EditText et_search;
    /**
     * rl_searchby is shrunk to zero size on every screen except leave requests and attendance
     * requests. ll_search2 gets full-width layout params only on FOS screens.
     */
    LinearLayout ll_search2,rl_searchby;
    /**
     * tv_from and tv_to are set only when the cancel-leave form is built, and Month_dialog reads
     * them. They stay null until dialog_for_cancel_leave has run.
     */
    TextView tv_b1, tv_b2, tv_b3,tv_error, tv_from, tv_to;


    FloatingActionButton fb_addquery;
    /**
     * Gets the XCNF2 text from the read-receipt reply in update_statuss.
     */
    String message;

    /**
     * Kept as a field so that onActivityResult can close the cancel-leave form after a successful
     * request.
     */
    Dialog dialog_leave;
    EditText et_reason;
    /**
     * One progress indicator for the whole screen. Each loader shows it before starting its
     * thread, and both the success runnable and the failure runnable hide it again.
     */
    CShowProgress progress;
    /**
     * Reply status and text from the server. Worker threads write these fields and the runnables
     * posted to the UI thread read them. leave_requests and get_image_request use the pair ending
     * in 1; every other call uses the unsuffixed pair, so the two groups never overwrite each
     * other.
     */
    String string_success1, string_success, string_message, string_message1;
    /**
     * Initial row contents. Only the fallback branch of onCreate shows them unchanged, through
     * Adapter_messageforme. message_for_me and birthday_alert replace these arrays with new ones
     * sized to the server rows.
     */
    String[] array_sender = new String[]{"User One", "User Two", "User Three", "User Four"};
    String[] array_concern = new String[]{"Gift Related", "Cookies", "Points", "Profile"};
    String[] array_date = new String[]{"04/oct/2018", "14/oct/2018", "01/feb/2019", "09/feb/2019"};
    /**
     * Shared by screens that give it different meanings: MessageRead values for messages, the
     * fixed value 5 for alerts, and HTML status lines for FOS lists. Item taps read it by
     * position, so it must come from the same load as the list on screen.
     */
    String[] array_status = new String[]{"1", "1", "0", "1"};
    String[] array_message = new String[]{"hghg jhgfj dsrh dr rt rt ety er re tr t teew4t e54wte e5t ",
            "hfksj srjgfjh sejuew jer jgef jghse jsgh", "User Three hjgsrjf ygwert uywreq uer v rfterw vxcfgwfts sderfw ",
            "ghshf aeghkwerr sdafgkjfds hysadjhdsaff hjadjase,j asdhgasdy"};

    /**
     * Filled by get_appreciations_from_server. array_mid supplies the MessageID that a tap passes
     * to update_statuss, and array_statussss carries AcceptDeclineStatus to the message adapter.
     */
    String[] array_mid, array_by, array_statussss;
    /**
     * Row columns for the leave, image and attendance-request lists, copied from the list_ fields
     * on the UI thread. What each column means depends on the loader. In get_data_from_server,
     * array_dstmno holds EmpId and array_total and array_reason hold the out latitude and
     * longitude. In get_image_request, array_dst holds ApprovedStatus and array_total the image
     * path.
     */
    String[] array_dst, array_dstmno, array_from, array_to, array_total, array_reason, array_id, array_aid, array_attendancetype;
    /**
     * Filtered copies built by the search watcher. When click_type is after_search, a tapped
     * position indexes these arrays instead of the full ones.
     */
    String[] array_dst1, array_dstmno1, array_UserApprovedStatus1, array_image1, array_status1;
    String[] array_UserApprovedStatus, array_image;
    /**
     * Passed to Adapter_for_messages. It is assigned near the end of onCreate, after the first
     * loader has started. The adapter, however, is built in a runnable posted to the main thread,
     * which cannot run before onCreate returns, so the adapter gets the value assigned there.
     */
    Boolean editable = true;
    /**
     * Day, month and year pieces split out of tv_from, and with the t suffix out of tv_to, by
     * Month_dialog after a date is picked. The month piece is one-based.
     */
    String str_datee, str_monthh, str_yearrr;
    String str_dateet, str_monthht, str_yearrrt;

    /**
     * The current FOS adapter. It is replaced each time a FOS loader succeeds or the search text
     * changes. The search code calls isEmpty on it to decide whether to show the no-match message.
     */
    Adapter_foslist afosl;
    /**
     * Scratch lists filled on the worker threads and copied into the array fields on the UI
     * thread. Every loader shares them and clears the ones it uses when it starts. The adapters
     * rely on entries at the same index in each list describing the same row.
     */
    ArrayList<String> list_dst = new ArrayList<>();
    ArrayList<String> list_dstmno = new ArrayList<>();
    ArrayList<String> list_from = new ArrayList<>();
    ArrayList<String> list_to = new ArrayList<>();
    ArrayList<String> list_total = new ArrayList<>();
    ArrayList<String> list_reason = new ArrayList<>();
    ArrayList<String> list_id = new ArrayList<>();
    ArrayList<String> list_aid = new ArrayList<>();
    ArrayList<String> list_UserApprovedStatus = new ArrayList<>();
    ArrayList<String> list_attendancetype = new ArrayList<>();

    /**
     * Set to the current time when the cancel-leave form is built. Month_dialog opens its picker
     * on this date, so that form must be built before any picker opens.
     */
    Calendar c;
    /**
     * Tab filter for leave lists, compared case-insensitively with each row's VerifyStatus.
     * sort_typeattendance is the matching filter for attendance requests, compared with
     * ApprovedStatus. Both start at the first tab's values and change together when a tab is
     * tapped.
     */
    String sort_type = "Pending";
    String sort_typeattendance = "0";

    /**
     * Indices of the FOS rows that match the search, stored as strings and read back with
     * Integer.parseInt when the filtered arrays are built.
     */
    ArrayList<String> array_list_count = new ArrayList<>();
    /**
     * Holds before_search or after_search. The tap handler uses it to pick between the full FOS
     * arrays and the filtered ones.
     */
    String click_type="before_search";
    /**
     * Last FOS endpoint and action, recorded by the three FOS loaders so approve_fos can reload
     * the same list after an activation. Only get_fos sets fos_today. fos_location is set true by
     * get_fos_location and false by get_fos_new. approve_fos checks fos_today first.
     */
    String fos_api, fos_action;
    boolean fos_location, fos_today;

    /**
     * Builds the screen and starts the first load. The heading extra is required: every routing
     * decision below and in the listeners calls getStringExtra("heading") and then contains or
     * equalsIgnoreCase on the result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate must run first because the inflate call below targets frameLayout, which
        // this class does not create itself.
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_messages_list, frameLayout);
        // The heading goes through Html.fromHtml, so any markup in the extra is displayed as
        // formatting rather than as tags.
        tv_head.setText(Html.fromHtml(getIntent().getStringExtra("heading")));
        fb_addquery =findViewById(R.id.fb_addquery);
        progress = new CShowProgress();
        lv_messages =findViewById(R.id.lv_messages);
        rl_searchby =findViewById(R.id.rl_searchby);

        tv_error =findViewById(R.id.tv_error);
        ll_search2 =findViewById(R.id.ll_search2);
        iv_search =findViewById(R.id.iv_search);
        et_search =findViewById(R.id.et_search);
        tv_b1 =findViewById(R.id.tv_b1);
        tv_b2 =findViewById(R.id.tv_b2);
        tv_b3 =findViewById(R.id.tv_b3);
        // First tab. It sets both filters to their pending values, restyles the three tabs so only
        // this one looks selected, and fetches the full list again. Filtering happens row by row
        // inside the loader, so each tap is a new network call rather than a local re-sort.
        tv_b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort_type = "Pending";
                sort_typeattendance = "0";
                tv_b1.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b2.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.black));
                tv_b2.setTextColor(getResources().getColor(R.color.gray));
                tv_b3.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b3.setTextColor(getResources().getColor(R.color.gray));

                // Attendance requests headings reload through get_data_from_server; any other
                // heading reloads leave requests. The endpoint choice by utype matches the one
                // onCreate makes for the first load.
                if (getIntent().getStringExtra("heading").contains("Attendance requests")) {
                    if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C")) {
                        // Only this tab, and only for utype C, passes an empty value for the key
                        // distattendancerequest to add_spdata. The other two tabs skip that call.
                        add_spdata(Messages_list.this, "distattendancerequest", "");
                        get_data_from_server("https://attendance.example/AttendanceService.asmx/GetAttendanceForApprovalByDistributor");
                    } else
                        get_data_from_server("https://attendance.example/AttendanceService.asmx/GetAttendanceForApprovalByTM");
                } else {
                    // Utype D, utype C and every other utype each get their own leave endpoint.
                    // The same three-way choice appears again in onCreate and in onActivityResult.
                    if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("D")) {
                        leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetailsByTM");
                    } else if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C")) {
                        leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetailsByDistributor");
                    } else {
                        leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetails");
                    }
                }

            }
        });

        // Second tab. It follows the same flow as the first with the approved filter values,
        // Approve for leave rows and 1 for attendance rows.
        tv_b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort_type = "Approve";
                sort_typeattendance = "1";
                tv_b2.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b1.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.gray));
                tv_b2.setTextColor(getResources().getColor(R.color.black));
                tv_b3.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b3.setTextColor(getResources().getColor(R.color.gray));
                if (getIntent().getStringExtra("heading").contains("Attendance requests")) {
                    if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C"))
                        get_data_from_server("https://attendance.example/AttendanceService.asmx/GetAttendanceForApprovalByDistributor");
                    else
                        get_data_from_server("https://attendance.example/AttendanceService.asmx/GetAttendanceForApprovalByTM");
                } else {
                    if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("D")) {
                        leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetailsByTM");
                    } else if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C")) {
                        leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetailsByDistributor");
                    } else {
                        leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetails");
                    }
                }
            }
        });

        // Third tab. It uses the declined filter values, Decline for leave rows and 2 for
        // attendance rows; otherwise it matches the first tab.
        tv_b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort_type = "Decline";
                sort_typeattendance = "2";
                tv_b3.setBackground(getResources().getDrawable(R.drawable.tab_selected));
                tv_b1.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b1.setTextColor(getResources().getColor(R.color.gray));
                tv_b3.setTextColor(getResources().getColor(R.color.black));
                tv_b2.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_b2.setTextColor(getResources().getColor(R.color.gray));
                if (getIntent().getStringExtra("heading").contains("Attendance requests")) {
                    if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C")) {
                        get_data_from_server("https://attendance.example/AttendanceService.asmx/GetAttendanceForApprovalByDistributor");

                    } else {
                        get_data_from_server("https://attendance.example/AttendanceService.asmx/GetAttendanceForApprovalByTM");
                    }
                } else {
                    if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("D")) {
                        leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetailsByTM");
                    } else if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C")) {
                        leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetailsByDistributor");
                    } else {
                        leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetails");
                    }
                }
            }
        });

        // The heading is matched by substring in a fixed order and the first match wins, so a
        // heading that contains two keywords is handled by the earlier branch. The final else
        // shows the built-in rows without any network call.
        if (getIntent().getStringExtra("heading").contains("Message for me")) {
            if (get_spdata(Messages_list.this, "utype").equalsIgnoreCase("C")) {
                // Utype C and utype E use one message-board endpoint and every other utype the
                // general one. All three calls pass Message as the MessageType.
                get_appreciations_from_server("https://attendance.example/AttendanceService.asmx/GetMessageBoardTL1Wise", "Message");
            } else if (get_spdata(Messages_list.this, "utype").equalsIgnoreCase("E")) {
                get_appreciations_from_server("https://attendance.example/AttendanceService.asmx/GetMessageBoardTL1Wise", "Message");
            } else {
                get_appreciations_from_server("https://attendance.example/AttendanceService.asmx/GetMessageBoard", "Message");
            }
            // Shrinking the existing layout params to zero hides the search row. Changing the
            // params in place takes effect because the first layout pass has not run yet during
            // onCreate.
            rl_searchby.getLayoutParams().height = 0;
            rl_searchby.getLayoutParams().width = 0;

        } else if (getIntent().getStringExtra("heading").contains("FOS image request")) {
            // Only utype D loads image requests and then stores an empty tmimageapproval value.
            // Any other utype gets this heading with an empty list and no request.
            if (get_spdata(Messages_list.this, "utype").equalsIgnoreCase("D")) {
                get_image_request("https://attendance.example/AttendanceService.asmx/GetImageForApprovalByTM");
                add_spdata(Messages_list.this, "tmimageapproval", "");
            }
            rl_searchby.getLayoutParams().height = 0;
            rl_searchby.getLayoutParams().width = 0;

        } else if (getIntent().getStringExtra("heading").contains("Birthday alerts")) {
            if (get_spdata(Messages_list.this, "utype").equalsIgnoreCase("C")) {
                // Birthday alerts and attendance alerts both go through birthday_alert. The action
                // type selects the server list, and the utype selects one of three endpoints.
                birthday_alert("https://attendance.example/AttendanceService.asmx/GetAttentionDistributorWise", "BirthdayAlert");
            } else if (get_spdata(Messages_list.this, "utype").equalsIgnoreCase("E")) {
                birthday_alert("https://attendance.example/AttendanceService.asmx/GetAttentionRMWise", "BirthdayAlert");
            } else {
                birthday_alert("https://attendance.example/AttendanceService.asmx/GetAttentionTMWise", "BirthdayAlert");
            }
            rl_searchby.getLayoutParams().height = 0;
            rl_searchby.getLayoutParams().width = 0;

        } else if (getIntent().getStringExtra("heading").contains("Appreciations")) {
            // Appreciations and Cautions use the same endpoint for every utype, differing only in
            // the MessageType sent, Appreciation or Warning.
            get_appreciations_from_server("https://attendance.example/AttendanceService.asmx/GetMessageBoard", "Appreciation");
            rl_searchby.getLayoutParams().height = 0;
            rl_searchby.getLayoutParams().width = 0;

        } else if (getIntent().getStringExtra("heading").contains("Cautions")) {
            get_appreciations_from_server("https://attendance.example/AttendanceService.asmx/GetMessageBoard", "Warning");
            rl_searchby.getLayoutParams().height = 0;
            rl_searchby.getLayoutParams().width = 0;

        } else if (getIntent().getStringExtra("heading").contains("Attendance alerts")) {
            if (get_spdata(Messages_list.this, "utype").equalsIgnoreCase("C")) {
                birthday_alert("https://attendance.example/AttendanceService.asmx/GetAttentionDistributorWise", "AttendanceAlert");
            } else if (get_spdata(Messages_list.this, "utype").equalsIgnoreCase("E")) {
                birthday_alert("https://attendance.example/AttendanceService.asmx/GetAttentionRMWise", "AttendanceAlert");
            } else {
                birthday_alert("https://attendance.example/AttendanceService.asmx/GetAttentionTMWise", "AttendanceAlert");
            }
            rl_searchby.getLayoutParams().height = 0;
            rl_searchby.getLayoutParams().width = 0;

        } else if (getIntent().getStringExtra("heading").contains("Leave requests")) {
            // Leave requests keep the search row visible. Utype C also stores an empty
            // distleaverequest value. The else branch covers every other utype, and of those only
            // B also gets the add button.
            if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("D")) {
                leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetailsByTM");
            } else if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C")) {
                add_spdata(Messages_list.this, "distleaverequest", "");
                leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetailsByDistributor");
            } else {
                leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetails");
                if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("B")) {
                    add_spdata(Messages_list.this, "fosleaverequest", "");
                    // The add button appears only on this path. It opens Add_holiday with the
                    // heading Request for Leave and request code 2222, the code onActivityResult
                    // handles, and then finishes this screen.
                    fb_addquery.setVisibility(View.VISIBLE);
                    fb_addquery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent add_invite = new Intent(getApplicationContext(), Add_holiday.class);
                            add_invite.putExtra("heading", "Request for Leave");
                            startActivityForResult(add_invite, 2222);
                            finish();
                        }
                    });
                }
            }

        } else if (getIntent().getStringExtra("heading").contains("Holiday management")) {
            // Holiday management always uses the same endpoint that the leave branch uses for
            // utype D, whatever utype is stored.
            rl_searchby.getLayoutParams().height = 0;
            rl_searchby.getLayoutParams().width = 0;
            leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetailsByTM");
        } else if (getIntent().getStringExtra("heading").contains("Attendance requests")) {
            if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C"))
                get_data_from_server("https://attendance.example/AttendanceService.asmx/GetAttendanceForApprovalByDistributor");
            else
                get_data_from_server("https://attendance.example/AttendanceService.asmx/GetAttendanceForApprovalByTM");
        } else if (getIntent().getStringExtra("heading").contains("FOS:")) {
            rl_searchby.getLayoutParams().height = 0;
            rl_searchby.getLayoutParams().width = 0;
            // Gives the search container full width and content height, so the FOS search box
            // takes up space even though the outer search row is collapsed.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_search2.setLayoutParams(lp);
            if (get_spdata(Messages_list.this, "utype").equalsIgnoreCase("E")) {
                if (getIntent().getStringExtra("heading").contains("Activated")) {
                    // Most FOS headings go to get_fos_new, which shows name, photo and mobile with
                    // an empty status line.
                    get_fos_new("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "ActiveUser");
                } else if (getIntent().getStringExtra("heading").contains("Pending")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "ApprovalPending");
                } else if (getIntent().getStringExtra("heading").contains("Removed")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "DeActiveUser");
                } else if (getIntent().getStringExtra("heading").contains("Registered\n(Login)")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "LoginRegistered");
                } else if (getIntent().getStringExtra("heading").contains("Not Registered\n(Not Login)")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "LoginNotRegistered");
                } else if (getIntent().getStringExtra("heading").contains("Total FOS")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "AllFos");
                } else if (getIntent().getStringExtra("heading").contains("Present")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "Present");
                } else if (getIntent().getStringExtra("heading").contains("Not Marked")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "NotMarked");
                } else if (getIntent().getStringExtra("heading").contains("Absent")) {
                    // Absent is the only FOS case that calls get_fos, with an empty action and a
                    // today-attendance endpoint. get_fos then keeps only rows whose Status
                    // contains Absent.
                    get_fos("https://attendance.example/AttendanceService.asmx/RMWiseFosTodayAttendanceList", "");
                } else if (getIntent().getStringExtra("heading").contains("On Leave")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "OnLeave");
                } else if (getIntent().getStringExtra("heading").contains("Not on Time\n& Not on Location")) {
                    // Headings about lateness or location use get_fos_location, which adds
                    // check-in time, optional check-out time and distance to each row.
                    get_fos_location("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "FarFromLocationAndLateCheckIn");
                } else if (getIntent().getStringExtra("heading").contains("Weekly Off")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "OnWeeklyOff");
                } else if (getIntent().getStringExtra("heading").contains("Far from Office")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "FarFromLocation");
                } else if (getIntent().getStringExtra("heading").contains("Late")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "LateCheckIn");
                } else if (getIntent().getStringExtra("heading").contains("On Time &\nOn Location")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "OnLocationAndOnTimeCheckIn");
                } else {
                    // Any other FOS heading falls back to the complete list with the action
                    // AllFos.
                    get_fos_new("https://attendance.example/AttendanceService.asmx/RMDashBoardFosAttendanceCountNew1", "AllFos");
                }

            } else if (get_spdata(Messages_list.this, "utype").equalsIgnoreCase("F")) {
                // Same heading table and order as the E branch, sent to this family's endpoints.
                if (getIntent().getStringExtra("heading").contains("Activated")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "ActiveUser");
                } else if (getIntent().getStringExtra("heading").contains("Pending")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "ApprovalPending");
                } else if (getIntent().getStringExtra("heading").contains("Removed")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "DeActiveUser");
                } else if (getIntent().getStringExtra("heading").contains("Registered\n(Login)")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "LoginRegistered");
                } else if (getIntent().getStringExtra("heading").contains("Not Registered\n(Not Login)")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "LoginNotRegistered");
                } else if (getIntent().getStringExtra("heading").contains("Total FOS")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "AllFos");
                } else if (getIntent().getStringExtra("heading").contains("Present")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "Present");
                } else if (getIntent().getStringExtra("heading").contains("Not Marked")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "NotMarked");
                } else if (getIntent().getStringExtra("heading").contains("Absent")) {
                    get_fos("https://attendance.example/AttendanceService.asmx/ZMWiseFosTodayAttendanceList", "");
                } else if (getIntent().getStringExtra("heading").contains("On Leave")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "OnLeave");
                } else if (getIntent().getStringExtra("heading").contains("Not on Time\n& Not on Location")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "FarFromLocationAndLateCheckIn");
                } else if (getIntent().getStringExtra("heading").contains("Weekly Off")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "OnWeeklyOff");
                } else if (getIntent().getStringExtra("heading").contains("Far from Office")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "FarFromLocation");
                } else if (getIntent().getStringExtra("heading").contains("Late")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "LateCheckIn");
                } else if (getIntent().getStringExtra("heading").contains("On Time &\nOn Location")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "OnLocationAndOnTimeCheckIn");
                } else {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/ZMDashBoardFosAttendanceCountNew1", "AllFos");
                }


            } else if (get_spdata(Messages_list.this, "utype").equalsIgnoreCase("D")) {
                // Same heading table for utype D. This is also the only utype whose taps on
                // unactivated FOS rows offer activation.
                if (getIntent().getStringExtra("heading").contains("Activated")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "ActiveUser");
                } else if (getIntent().getStringExtra("heading").contains("Pending")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "ApprovalPending");
                } else if (getIntent().getStringExtra("heading").contains("Removed")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "DeActiveUser");
                } else if (getIntent().getStringExtra("heading").contains("Registered\n(Login)")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "LoginRegistered");
                } else if (getIntent().getStringExtra("heading").contains("Not Registered\n(Not Login)")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "LoginNotRegistered");
                } else if (getIntent().getStringExtra("heading").contains("Total FOS")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "AllFos");
                } else if (getIntent().getStringExtra("heading").contains("Present")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "Present");
                } else if (getIntent().getStringExtra("heading").contains("Not Marked")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "NotMarked");
                } else if (getIntent().getStringExtra("heading").contains("Absent")) {
                    get_fos("https://attendance.example/AttendanceService.asmx/TMWiseFosTodayAttendanceList", "");
                } else if (getIntent().getStringExtra("heading").contains("On Leave")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "OnLeave");
                } else if (getIntent().getStringExtra("heading").contains("Not on Time\n& Not on Location")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "FarFromLocationAndLateCheckIn");
                } else if (getIntent().getStringExtra("heading").contains("Weekly Off")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "OnWeeklyOff");
                } else if (getIntent().getStringExtra("heading").contains("Far from Office")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "FarFromLocation");
                } else if (getIntent().getStringExtra("heading").contains("Late")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "LateCheckIn");
                } else if (getIntent().getStringExtra("heading").contains("On Time &\nOn Location")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "OnLocationAndOnTimeCheckIn");
                } else {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/TMDashBoardFosAttendanceCountNew1", "AllFos");
                }


            } else {
                // Every utype other than E, F and D uses this family, with the same heading table.
                if (getIntent().getStringExtra("heading").contains("Activated")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "ActiveUser");
                } else if (getIntent().getStringExtra("heading").contains("Pending")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "ApprovalPending");
                } else if (getIntent().getStringExtra("heading").contains("Removed")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "DeActiveUser");
                } else if (getIntent().getStringExtra("heading").contains("Registered\n(Login)")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "LoginRegistered");
                } else if (getIntent().getStringExtra("heading").contains("Not Registered\n(Not Login)")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "LoginNotRegistered");
                } else if (getIntent().getStringExtra("heading").contains("Total FOS")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "AllFos");
                } else if (getIntent().getStringExtra("heading").contains("Present")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "Present");
                } else if (getIntent().getStringExtra("heading").contains("Not Marked")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "NotMarked");
                } else if (getIntent().getStringExtra("heading").contains("Absent")) {
                    get_fos("https://attendance.example/AttendanceService.asmx/DistributorWiseFosTodayAttendanceList", "");
                } else if (getIntent().getStringExtra("heading").contains("On Leave")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "OnLeave");
                } else if (getIntent().getStringExtra("heading").contains("Not on Time\n& Not on Location")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "FarFromLocationAndLateCheckIn");
                } else if (getIntent().getStringExtra("heading").contains("Weekly Off")) {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "OnWeeklyOff");
                } else if (getIntent().getStringExtra("heading").contains("Far from Office")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "FarFromLocation");
                } else if (getIntent().getStringExtra("heading").contains("Late")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "LateCheckIn");
                } else if (getIntent().getStringExtra("heading").contains("On Time &\nOn Location")) {
                    get_fos_location("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "OnLocationAndOnTimeCheckIn");
                } else {
                    get_fos_new("https://attendance.example/AttendanceService.asmx/DistributorDashBoardFosAttendanceCountNew1", "AllFos");
                }

            }
        } else {
            // Shows the initial arrays from the field declarations in concern mode. Nothing is
            // fetched and the search row is collapsed.
            Adapter_messageforme adapter_messageforme = new Adapter_messageforme(Messages_list.this, array_concern, array_message, array_date, array_status, "concern");
            lv_messages.setAdapter(adapter_messageforme);
            rl_searchby.getLayoutParams().height = 0;
            rl_searchby.getLayoutParams().width = 0;
        }

        // Handles taps by heading, with the same substring tests as onCreate. position is used
        // directly as an index into the arrays from the last finished load, so a tap only works
        // when the adapter on screen was built from those same arrays.
        lv_messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On alert screens, array_message holds the row's MobileNo (set in
                // birthday_alert). Birthday alerts pass it to Send_message with a fixed greeting
                // and mode 0; attendance alerts pass an empty text and mode 2.
                if (getIntent().getStringExtra("heading").contains("Birthday alerts")) {
                    Send_message sm = new Send_message();
                    sm.show_dialog_method(Messages_list.this, array_message[position], "Happy Birthday", 0);
                } else if (getIntent().getStringExtra("heading").contains("Attendance alerts")) {
                    Send_message sm = new Send_message();
                    sm.show_dialog_method(Messages_list.this, array_message[position], "", 2);
                } else if (getIntent().getStringExtra("heading").contains("Appreciations") || getIntent().getStringExtra("heading").contains("Cautions") || getIntent().getStringExtra("heading").contains("Message for me")) {
                    // Marks the tapped row as seen on screen straight away. The message area
                    // widens to full width, the view marker is hidden, the viewed marker is shown,
                    // and the header and body backgrounds turn gray. Only the tapped row view
                    // changes; the arrays are not updated.
                    LinearLayout ll_message = view.findViewById(R.id.ll_message);
                    LinearLayout ll_view = view.findViewById(R.id.ll_view);
                    LinearLayout ll_viewed = view.findViewById(R.id.ll_viewed);
                    LinearLayout ll_messagebg = view.findViewById(R.id.ll_messagebg);
                    LinearLayout ll_header = view.findViewById(R.id.ll_header);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ll_message.setLayoutParams(lp);
                    ll_view.setVisibility(View.INVISIBLE);
                    ll_viewed.setVisibility(View.VISIBLE);
                    ll_header.setBackgroundResource(R.color.gray);
                    ll_messagebg.setBackgroundResource(R.color.gray);
                    // The server is notified only when the row's MessageRead value is not R and
                    // the heading does not contain Concerns. update_statuss runs in the background
                    // and shows nothing to the user.
                    if (!array_status[position].equalsIgnoreCase("R")) {
                        if (!getIntent().getStringExtra("heading").contains("Concerns")) {
                            update_statuss(array_mid[position]);
                        }
                    }
                } else if (getIntent().getStringExtra("heading").contains("FOS:")) {
                    // Before a search, position indexes the full FOS arrays; after one, it indexes
                    // the filtered arrays from the search watcher. UserApprovedStatus 0 offers
                    // activation to utype D only and shows a notice to everyone else. Status 1
                    // opens the detail screen with name and mobile, status 2 shows a deactivated
                    // notice, and any other value does nothing.
                    if(click_type.equalsIgnoreCase("before_search")) {
                        if (array_UserApprovedStatus[position].equalsIgnoreCase("0")) {
                            if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("D")) {
                                // The message text later decides the action.
                                // dialog_for_confirmation sends Approve because this text contains
                                // Do you want to activate.
                                dialog_for_confirmation(Messages_list.this, position, "This FOS is not activated yet. Do you want to activate now ?", array_dstmno[position]);
                            } else {
                                new Connection_dialog().showAlertDialog(Messages_list.this, "Oops!!", "This FOS is not activated yet.", false);
                            }
                        } else if (array_UserApprovedStatus[position].equalsIgnoreCase("1")) {
                            Intent single_fos = new Intent(getApplicationContext(), Single_fos_details.class);
                            single_fos.putExtra("name", array_dst[position]);
                            single_fos.putExtra("mobile", array_dstmno[position]);
                            startActivity(single_fos);
                        } else if (array_UserApprovedStatus[position].equalsIgnoreCase("2")) {
                            new Connection_dialog().showAlertDialog(Messages_list.this, "Oops!!", "This FOS is deactivated now.", false);
                        }
                    }
                    else{
                        // Makes the same decisions as above against the filtered arrays, where
                        // index i is the i-th row that matched the search.
                        if (array_UserApprovedStatus1[position].equalsIgnoreCase("0")) {
                            if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("D")) {
                                dialog_for_confirmation(Messages_list.this, position, "This FOS is not activated yet. Do you want to activate now ?", array_dstmno1[position]);
                            } else {
                                new Connection_dialog().showAlertDialog(Messages_list.this, "Oops!!", "This FOS is not activated yet.", false);
                            }
                        } else if (array_UserApprovedStatus1[position].equalsIgnoreCase("1")) {
                            Intent single_fos = new Intent(getApplicationContext(), Single_fos_details.class);
                            single_fos.putExtra("name", array_dst1[position]);
                            single_fos.putExtra("mobile", array_dstmno1[position]);
                            startActivity(single_fos);
                        } else if (array_UserApprovedStatus1[position].equalsIgnoreCase("2")) {
                            new Connection_dialog().showAlertDialog(Messages_list.this, "Oops!!", "This FOS is deactivated now.", false);
                        }
                    }

                }
            }
        });

        // editable is true only for a heading exactly equal to Invitations, ignoring case.
        // Headings matched by substring elsewhere do not count.
        if (getIntent().getStringExtra("heading").equalsIgnoreCase("Invitations"))
            editable = true;
        else
            editable = false;


        // The search icon only hides the keyboard, because filtering already runs on every text
        // change.
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide_keyboard();
            }
        });
        // Live filter over the loaded FOS list. Non-empty text collects the rows whose mobile or
        // name contains the text, ignoring case, then builds parallel filtered arrays and a new
        // adapter. For example, with mobiles 9812, 7700 and 6598 and the query 98, indices 0 and 2
        // are collected. The filtered arrays have two rows, and tapping position 1 opens the row
        // that was index 2.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    click_type="after_search";
                    array_list_count.clear();
                    // If no FOS list has loaded yet, the full arrays are null, the loop throws,
                    // and this catch leaves the list as it is. It also absorbs any other failure
                    // while rebuilding.
                    try {
                        for (int j = 0; j < array_dstmno.length; j++) {
                            // Both sides are lower-cased, so 98 matches 0981 and ab matches AB.
                            // The query is read again from the field on every pass instead of
                            // using s.
                            if (array_dstmno[j].toLowerCase().contains(et_search.getText().toString().toLowerCase()) || array_dst[j].toLowerCase().contains(et_search.getText().toString().toLowerCase())) {
                                array_list_count.add("" + j);
                            }
                            // The filtered arrays are built once, on the last pass of the loop,
                            // after every index has been checked. An empty source array never
                            // reaches this step, so no adapter change is made for it.
                            if (j == array_dstmno.length - 1) {

                                array_dst1 = new String[array_list_count.size()];
                                array_dstmno1 = new String[array_list_count.size()];
                                array_UserApprovedStatus1 = new String[array_list_count.size()];
                                array_image1 = new String[array_list_count.size()];
                                array_status1 = new String[array_list_count.size()];
                                for (int i = 0; i < array_list_count.size(); i++) {
                                    // Each stored index is parsed back to an int and used to copy
                                    // that row from all five full arrays, keeping the columns
                                    // aligned.
                                    array_dst1[i] = array_dst[Integer.parseInt(array_list_count.get(i))];
                                    array_dstmno1[i] = array_dstmno[Integer.parseInt(array_list_count.get(i))];
                                    array_UserApprovedStatus1[i] = array_UserApprovedStatus[Integer.parseInt(array_list_count.get(i))];
                                    array_image1[i] = array_image[Integer.parseInt(array_list_count.get(i))];
                                    array_status1[i] = array_status[Integer.parseInt(array_list_count.get(i))];
                                }

                                tv_error.setText("");
                                afosl = new Adapter_foslist(Messages_list.this, array_image1, array_dst1, array_dstmno1, array_status1, array_UserApprovedStatus1, "");
                                lv_messages.setAdapter(afosl);
                                // An empty new adapter means no row matched. The error line then
                                // quotes the typed text through Html.fromHtml.
                                if(afosl.isEmpty()){
                                    tv_error.setText(Html.fromHtml("No FOS available like </u>"+et_search.getText().toString()+"</u>"));
                                }

                            }
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // Cleared text switches back to before_search and rebuilds the adapter from
                    // the full arrays, which filtering never changes.
                    tv_error.setText("");
                    click_type="before_search";
                    afosl = new Adapter_foslist(Messages_list.this, array_image, array_dst, array_dstmno, array_status, array_UserApprovedStatus, "");
                    lv_messages.setAdapter(afosl);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Reports a message as read by posting its MessageID with the session fields on a new thread.
     * The reply's XCNF1 and XCNF2 go into string_success and message, the posted UI runnable is
     * empty, and every failure is caught without feedback. The only visible effect is the change
     * already made in the tap handler.
     */
    public void update_statuss(final String str_mid) {
        Thread mainThread = new Thread(new Runnable() {
            public void run() {
                String url = "https://attendance.example/AttendanceService.asmx/ReadMessage";
                try {

                    HttpClient client = new DefaultHttpClient();

                    HttpPost req = new HttpPost(url);

                    // The number passed to ArrayList is only a starting capacity. The list grows
                    // if more pairs are added, as in the other loaders that add more pairs than
                    // this number.
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);

                    pairs.add(new BasicNameValuePair("MessageID", str_mid));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(Messages_list.this.getApplicationContext(), "session_id")));
                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(Messages_list.this.getApplicationContext(), "mobile")));
                    pairs.add(new BasicNameValuePair("CircleName", get_spdata(Messages_list.this.getApplicationContext(), "circlename")));
                    // UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
                    // POST body.
                    req.setEntity(new UrlEncodedFormEntity(pairs));

                    // BasicResponseHandler returns the body as text and throws for any status of
                    // 300 or above, so an HTTP error lands in the outer catch like a network
                    // failure.
                    String response = client.execute(req, new BasicResponseHandler());
                    // Wrapping the body in brackets lets a single JSON object be parsed as a
                    // one-element JSONArray. If the body is already an array, the loop ends up
                    // holding the last element's values.
                    String string = "[" + response + "]";

                    try {
                        JSONArray jsonArray = new JSONArray(string);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            message = jsonObject.getString("XCNF2");
                        }
                    } catch (Exception e) {

                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } catch (Exception e) {

                }

            }


        });
        mainThread.start();
    }

    /**
     * Loads personal messages for the given endpoint and action type, always with MessageType
     * Message and empty DSTMobileNumber and UperLabelMobileNo. On success it rebuilds the five
     * message arrays at the size of dstlists and shows them with Adapter_messageforme in message
     * mode. Otherwise the server's XCNF2 text appears in tv_error.
     */
    public void message_for_me(final String str_api, final String str_typee) {
        progress.showProgress(this);
        // The list is hidden and the error line cleared before the request, so the old rows and
        // old errors are gone while the new load runs.
        lv_messages.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        Thread mainThread = new Thread(new Runnable() {
            public void run() {
                final String url = str_api;
                try {

                    HttpClient client = new DefaultHttpClient();

                    HttpPost req = new HttpPost(url);

                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(7);
                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(Messages_list.this, "mobile")));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(Messages_list.this, "session_id")));
                    pairs.add(new BasicNameValuePair("CircleName", get_spdata(Messages_list.this, "circlename")));
                    pairs.add(new BasicNameValuePair("UType", get_spdata(Messages_list.this, "utype")));
                    pairs.add(new BasicNameValuePair("ActionType", str_typee));
                    pairs.add(new BasicNameValuePair("MessageType", "Message"));
                    pairs.add(new BasicNameValuePair("DSTMobileNumber", ""));
                    pairs.add(new BasicNameValuePair("UperLabelMobileNo", ""));
                    req.setEntity(new UrlEncodedFormEntity(pairs));

                    String response = client.execute(req, new BasicResponseHandler());
                    String string = "[" + response + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(string);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            // Only a reply whose XCNF1 is the success code 0X1, ignoring case, has
                            // its dstlists parsed. Any other reply keeps the previous arrays, and
                            // the UI runnable shows XCNF2 instead.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // getString returns an embedded array as its JSON text, so parsing
                                // it again works whether the server sends the list as a nested
                                // array or as a quoted string.
                                String dstlists = jsonObject.getString("dstlists");
                                try {
                                    JSONArray jsonArray1 = new JSONArray(dstlists);
                                    array_sender = new String[jsonArray1.length()];
                                    array_concern = new String[jsonArray1.length()];
                                    array_date = new String[jsonArray1.length()];
                                    array_status = new String[jsonArray1.length()];
                                    array_message = new String[jsonArray1.length()];
                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        final JSONObject jsonObject1 = (JSONObject) jsonArray1.get(k);
                                        array_sender[k] = jsonObject1.getString("RetailerName");
                                        // This reply has no concern column, so every row gets an
                                        // empty string there.
                                        array_concern[k] = "";
                                        array_date[k] = jsonObject1.getString("MessageDate");
                                        array_status[k] = jsonObject1.getString("MessageRead");
                                        array_message[k] = jsonObject1.getString("MessageData");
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
                            // string_success is read here on the UI thread after the worker wrote
                            // it. The runnable is posted only after parsing has finished, so it
                            // sees this reply's value.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                lv_messages.setVisibility(View.VISIBLE);
                                Adapter_messageforme adapter_messageforme = new Adapter_messageforme(Messages_list.this, array_sender, array_message, array_date, array_status, "message");
                                lv_messages.setAdapter(adapter_messageforme);
                            } else {
                                tv_error.setText(string_message);

                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure outside the inner parsing, including an HTTP error status, hides
                    // the progress and shows Network Error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("Network Error");
                        }
                    });
                }

            }


        });
        mainThread.start();
    }

    /**
     * Loads a today-attendance FOS list. It records the endpoint and action for approve_fos, sets
     * fos_today, and clears the five lists it uses. On a worker thread it keeps only rows that
     * match the heading or action and turns each kept row's attendance into an HTML status line.
     * The UI runnable copies the lists into the FOS arrays and shows Adapter_foslist, or else a
     * no-FOS message or the server text.
     */
    public void get_fos(final String str_api, final String actiontypee) {
        fos_api = str_api;
        fos_action = actiontypee;
        fos_today = true;
        list_dst.clear();
        list_dstmno.clear();
        list_from.clear();
        list_to.clear();
        list_UserApprovedStatus.clear();
        progress.showProgress(this);
        lv_messages.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        Thread mainThread = new Thread(new Runnable() {
            public void run() {
                final String url = str_api;
                try {

                    HttpClient client = new DefaultHttpClient();

                    HttpPost req = new HttpPost(url);

                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(Messages_list.this, "mobile")));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(Messages_list.this, "session_id")));
                    pairs.add(new BasicNameValuePair("CircleName", get_spdata(Messages_list.this, "circlename")));
                    pairs.add(new BasicNameValuePair("ActionType", actiontypee));
                    req.setEntity(new UrlEncodedFormEntity(pairs));

                    String response = client.execute(req, new BasicResponseHandler());
                    String string = "[" + response + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(string);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dstlists = jsonObject.getString("dstlists");
                                try {
                                    JSONArray jsonArray1 = new JSONArray(dstlists);

                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        final JSONObject jsonObject1 = (JSONObject) jsonArray1.get(k);
                                        // Row filters are tried in order. A Present heading keeps
                                        // rows whose Status contains Present, and an Absent
                                        // heading keeps Absent rows. A heading exactly equal to
                                        // FOS: keeps every row, and otherwise the action picks
                                        // late rows or far-from-location rows. A row that fits
                                        // none of these is skipped.
                                        if(getIntent().getStringExtra("heading").contains("Present") && jsonObject1.getString("Status").contains("Present")){
                                            list_dst.add(jsonObject1.getString("RetailerName"));
                                            list_from.add(jsonObject1.getString("imagepath"));
                                            list_dstmno.add(jsonObject1.getString("MobileNo"));
                                            list_UserApprovedStatus.add(jsonObject1.getString("UserApprovedStatus"));
                                            // Building the status line: Present gives a check-in
                                            // line in the first font color, with the check-out
                                            // time added when one exists. An empty status gives No
                                            // Check-In in the second color. Any other status is
                                            // shown as sent in the second color; for example,
                                            // Status Absent gives a line that reads Absent.
                                            if (jsonObject1.getString("Status").equalsIgnoreCase("Present")) {
                                                // For a JSON null, getString returns the text null,
                                                // so both null and the empty string mean there is no
                                                // check-out yet.
                                                if (jsonObject1.getString("AttendanceOut_Time").equalsIgnoreCase("null") || jsonObject1.getString("AttendanceOut_Time").equalsIgnoreCase("")) {
                                                    list_to.add("<font color=#006400><u>Check-In: </u>" + jsonObject1.getString("Attendance_Time") + "</font>");
                                                }else{
                                                    list_to.add("<font color=#006400><u>Check-In: </u>" + jsonObject1.getString("Attendance_Time") + ",  <u>Check-Out: </u>" + jsonObject1.getString("AttendanceOut_Time") + "</font>");
                                                }
                                            } else if (jsonObject1.getString("Status").equalsIgnoreCase("")) {
                                                list_to.add("<font color=#ff0000>No Check-In</font>");
                                            } else {
                                                list_to.add("<font color=#ff0000>" + jsonObject1.getString("Status") + "</font>");
                                            }
                                        }
                                        else if(getIntent().getStringExtra("heading").contains("Absent") && jsonObject1.getString("Status").contains("Absent")){
                                            list_dst.add(jsonObject1.getString("RetailerName"));
                                            list_from.add(jsonObject1.getString("imagepath"));
                                            list_dstmno.add(jsonObject1.getString("MobileNo"));
                                            list_UserApprovedStatus.add(jsonObject1.getString("UserApprovedStatus"));
                                            if (jsonObject1.getString("Status").equalsIgnoreCase("Present")) {
                                                if (jsonObject1.getString("AttendanceOut_Time").equalsIgnoreCase("null") || jsonObject1.getString("AttendanceOut_Time").equalsIgnoreCase("")) {
                                                    list_to.add("<font color=#006400><u>Check-In: </u>" + jsonObject1.getString("Attendance_Time") + "</font>");
                                                }else{
                                                    list_to.add("<font color=#006400><u>Check-In: </u>" + jsonObject1.getString("Attendance_Time") + ",  <u>Check-Out: </u>" + jsonObject1.getString("AttendanceOut_Time") + "</font>");
                                                }
                                            } else if (jsonObject1.getString("Status").equalsIgnoreCase("")) {
                                                list_to.add("<font color=#ff0000>No Check-In</font>");
                                            } else {
                                                list_to.add("<font color=#ff0000>" + jsonObject1.getString("Status") + "</font>");
                                            }
                                        }
                                        else if(getIntent().getStringExtra("heading").equalsIgnoreCase("FOS:")){
                                            list_dst.add(jsonObject1.getString("RetailerName"));
                                            list_from.add(jsonObject1.getString("imagepath"));
                                            list_dstmno.add(jsonObject1.getString("MobileNo"));
                                            list_UserApprovedStatus.add(jsonObject1.getString("UserApprovedStatus"));
                                            if (jsonObject1.getString("Status").equalsIgnoreCase("Present")) {
                                                if (jsonObject1.getString("AttendanceOut_Time").equalsIgnoreCase("null") || jsonObject1.getString("AttendanceOut_Time").equalsIgnoreCase("")) {
                                                    list_to.add("<font color=#006400><u>Check-In: </u>" + jsonObject1.getString("Attendance_Time") + "</font>");
                                                }else{
                                                    list_to.add("<font color=#006400><u>Check-In: </u>" + jsonObject1.getString("Attendance_Time") + ",  <u>Check-Out: </u>" + jsonObject1.getString("AttendanceOut_Time") + "</font>");
                                                }
                                            } else if (jsonObject1.getString("Status").equalsIgnoreCase("")) {
                                                list_to.add("<font color=#ff0000>No Check-In</font>");
                                            } else {
                                                list_to.add("<font color=#ff0000>" + jsonObject1.getString("Status") + "</font>");
                                            }
                                        }
                                        else if(actiontypee.contains("LateCheckIn")){
                                            // Late rows get a line with the check-in time and the
                                            // LateMinunts value in minutes, but only when Status
                                            // is Present.
                                            list_dst.add(jsonObject1.getString("RetailerName"));
                                            list_from.add(jsonObject1.getString("imagepath"));
                                            list_dstmno.add(jsonObject1.getString("MobileNo"));
                                            list_UserApprovedStatus.add(jsonObject1.getString("UserApprovedStatus"));
                                            if (jsonObject1.getString("Status").equalsIgnoreCase("Present"))
                                                list_to.add("<font color=#ff0000><u>Check-In: </u>" + jsonObject1.getString("Attendance_Time") + ",   <u>Late By: </u>" + jsonObject1.getString("LateMinunts") + " Minutes</font>");

                                        }
                                        else if(actiontypee.contains("FarFromLocation")){
                                            // Far-from-location rows get a line with Distance in
                                            // meters, again only when Status is Present.
                                            list_dst.add(jsonObject1.getString("RetailerName"));
                                            list_from.add(jsonObject1.getString("imagepath"));
                                            list_dstmno.add(jsonObject1.getString("MobileNo"));
                                            list_UserApprovedStatus.add(jsonObject1.getString("UserApprovedStatus"));
                                            if (jsonObject1.getString("Status").equalsIgnoreCase("Present"))
                                                list_to.add("<font color=#ff0000><u>Distance: </u>" + jsonObject1.getString("Distance") + " Meters.");

                                        }

                                    }
                                } catch (Exception e) {

                                }


                            }
                        }
                    } catch (Exception e) {
                        // A failure while parsing the top-level reply is rethrown, so the outer
                        // catch shows Network Error. A failure inside dstlists, by contrast, is
                        // swallowed.
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // An empty result only shows No Fos available and leaves the
                                // previous FOS arrays in place. The list stays hidden because it
                                // was made invisible when the load started.
                                if (list_dst.size() <= 0)
                                    tv_error.setText("No Fos available");
                                else {
                                    // Sizing each array to the list size lets toArray fill that
                                    // same array instead of allocating a new one. The arrays are
                                    // assigned only on the UI thread, which is also where taps and
                                    // the search watcher read them.
                                    array_dst = new String[list_dst.size()];
                                    array_dstmno = new String[list_dst.size()];
                                    array_image = new String[list_dst.size()];
                                    array_status = new String[list_dst.size()];
                                    array_UserApprovedStatus = new String[list_dst.size()];
                                    array_dst = list_dst.toArray(array_dst);
                                    array_dstmno = list_dstmno.toArray(array_dstmno);
                                    array_UserApprovedStatus = list_UserApprovedStatus.toArray(array_UserApprovedStatus);
                                    array_image = list_from.toArray(array_image);
                                    array_status = list_to.toArray(array_status);
                                    lv_messages.setVisibility(View.VISIBLE);
                                    afosl = new Adapter_foslist(Messages_list.this, array_image, array_dst, array_dstmno, array_status, array_UserApprovedStatus, "");
                                    lv_messages.setAdapter(afosl);
                                }
                            } else {
                                tv_error.setText(string_message);

                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("Network Error");
                        }
                    });
                }

            }


        });
        mainThread.start();
    }

    /**
     * Loads birthday or attendance alerts for the given endpoint and action type. Each row becomes
     * an entry in the five alert arrays: RetailerName as sender, a labelled LastDate as the date,
     * the fixed status 5, and MobileNo in array_message, which a tap later uses. On success the
     * arrays go to Adapter_alerts, with the action type as its mode.
     */
    public void birthday_alert(final String str_api, final String str_type) {
        progress.showProgress(this);
        lv_messages.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        Thread mainThread = new Thread(new Runnable() {
            public void run() {
                final String url = str_api;
                try {

                    HttpClient client = new DefaultHttpClient();

                    HttpPost req = new HttpPost(url);

                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(Messages_list.this, "mobile")));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(Messages_list.this, "session_id")));
                    pairs.add(new BasicNameValuePair("CircleName", get_spdata(Messages_list.this, "circlename")));
                    pairs.add(new BasicNameValuePair("ActionType", str_type));
                    req.setEntity(new UrlEncodedFormEntity(pairs));

                    String response = client.execute(req, new BasicResponseHandler());
                    String string = "[" + response + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(string);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dstlists = jsonObject.getString("dstlists");
                                try {
                                    JSONArray jsonArray1 = new JSONArray(dstlists);
                                    array_sender = new String[jsonArray1.length()];
                                    array_concern = new String[jsonArray1.length()];
                                    array_date = new String[jsonArray1.length()];
                                    array_status = new String[jsonArray1.length()];
                                    array_message = new String[jsonArray1.length()];
                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        final JSONObject jsonObject1 = (JSONObject) jsonArray1.get(k);
                                        array_sender[k] = jsonObject1.getString("RetailerName");
                                        array_concern[k] = "";
                                        // The date label depends on the heading, not the action
                                        // type. A Birthday alerts heading shows DOB and any other
                                        // heading shows Last attendance, both with LastDate as
                                        // sent.
                                        if (getIntent().getStringExtra("heading").contains("Birthday alerts"))
                                            array_date[k] = "<u>DOB</u>:  " + jsonObject1.getString("LastDate");
                                        else
                                            array_date[k] = "<u>Last attendance</u>:  " + jsonObject1.getString("LastDate");
                                        array_status[k] = "5";
                                        array_message[k] = jsonObject1.getString("MobileNo");
                                    }
                                } catch (Exception e) {

                                }


                            }
                        }
                    } catch (Exception e) {
                        // Rethrowing sends a malformed top-level reply to the outer catch, which
                        // shows Network Error.
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                lv_messages.setVisibility(View.VISIBLE);
                                Adapter_alerts adapter_alerts = new Adapter_alerts(Messages_list.this, array_sender, array_message, array_date, array_status, str_type);
                                lv_messages.setAdapter(adapter_alerts);
                            } else {
                                tv_error.setText(string_message);

                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("Network Error");
                        }
                    });
                }

            }


        });
        mainThread.start();
    }

    /**
     * Loads leave requests and keeps only rows whose VerifyStatus equals sort_type, ignoring case,
     * so the current tab filters the list. It clears all nine lists first and fills them on a
     * worker thread. On success it copies them into arrays that Adapter_leave_requests receives in
     * a fixed order, along with a mode and sort_type. The reply status goes into string_success1
     * and string_message1.
     */
    public void leave_requests(final String str_api) {
        list_dst.clear();
        list_dstmno.clear();
        list_from.clear();
        list_to.clear();
        list_total.clear();
        list_reason.clear();
        list_id.clear();
        list_aid.clear();
        list_attendancetype.clear();
        progress.showProgress(this);
        lv_messages.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        Thread mainThread = new Thread(new Runnable() {
            public void run() {
                final String url = str_api;
                try {

                    HttpClient client = new DefaultHttpClient();

                    HttpPost req = new HttpPost(url);

                    // Only the mobile number, session key and circle are sent. Filtering by tab
                    // happens on the device, not on the server.
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(Messages_list.this, "mobile")));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(Messages_list.this, "session_id")));
                    pairs.add(new BasicNameValuePair("CircleName", get_spdata(Messages_list.this, "circlename")));
                    req.setEntity(new UrlEncodedFormEntity(pairs));

                    String response = client.execute(req, new BasicResponseHandler());
                    String string = "[" + response + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(string);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success1 = jsonObject.getString("XCNF1");
                            string_message1 = jsonObject.getString("XCNF2");
                            if (string_success1.equalsIgnoreCase("0X1")) {
                                String dstlists = jsonObject.getString("dstlists");
                                try {
                                    JSONArray jsonArray1 = new JSONArray(dstlists);

                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        final JSONObject jsonObject1 = (JSONObject) jsonArray1.get(k);
                                        // Example: on the second tab sort_type is Approve, so a
                                        // row with VerifyStatus APPROVE is kept and a row with
                                        // Pending is dropped.
                                        if (jsonObject1.getString("VerifyStatus").equalsIgnoreCase(sort_type)) {
                                            // Utype D and utype C see the requester's RetailerName
                                            // in the first column. Every other utype sees the
                                            // VerifyStatus text there instead.
                                            if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("D") || get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C")) {
                                                list_dst.add(jsonObject1.getString("RetailerName"));
                                            } else {
                                                list_dst.add(jsonObject1.getString("VerifyStatus"));
                                            }
                                            list_dstmno.add(jsonObject1.getString("MobileNo"));
                                            list_from.add(jsonObject1.getString("StartDate"));
                                            list_to.add(jsonObject1.getString("EnDate"));
                                            list_total.add(jsonObject1.getString("LeaveDays"));
                                            list_reason.add(jsonObject1.getString("Reason"));
                                            // Id goes into both list_id and list_aid, so the id
                                            // and aid columns hold the same value for leave rows.
                                            list_id.add(jsonObject1.getString("Id"));
                                            list_aid.add(jsonObject1.getString("Id"));
                                            list_attendancetype.add(jsonObject1.getString("LeaveType"));
                                        }
                                    }
                                } catch (Exception e) {

                                }


                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success1.equalsIgnoreCase("0X1")) {
                                lv_messages.setVisibility(View.VISIBLE);
                                // All nine arrays take the size of list_dst, so the other lists
                                // must have grown in step with it.
                                array_dst = new String[list_dst.size()];
                                array_dstmno = new String[list_dst.size()];
                                array_from = new String[list_dst.size()];
                                array_to = new String[list_dst.size()];
                                array_total = new String[list_dst.size()];
                                array_reason = new String[list_dst.size()];
                                array_id = new String[list_dst.size()];
                                array_aid = new String[list_dst.size()];
                                array_attendancetype = new String[list_dst.size()];
                                array_dst = list_dst.toArray(array_dst);
                                array_dstmno = list_dstmno.toArray(array_dstmno);
                                array_from = list_from.toArray(array_from);
                                array_to = list_to.toArray(array_to);
                                array_total = list_total.toArray(array_total);
                                array_reason = list_reason.toArray(array_reason);
                                array_id = list_id.toArray(array_id);
                                array_aid = list_aid.toArray(array_aid);
                                array_attendancetype = list_attendancetype.toArray(array_attendancetype);
                                // Utype D and utype C get the adapter's tm mode and all others its
                                // dst mode, matching the first-column choice made while parsing.
                                if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("D") || get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C")) {
                                    Adapter_leave_requests adapter_leave_requests = new Adapter_leave_requests(Messages_list.this, array_dst, array_from, array_to, array_total, array_reason, array_id, array_dstmno, array_aid, array_attendancetype, "tm", sort_type);
                                    lv_messages.setAdapter(adapter_leave_requests);
                                } else {
                                    Adapter_leave_requests adapter_leave_requests = new Adapter_leave_requests(Messages_list.this, array_dst, array_from, array_to, array_total, array_reason, array_id, array_dstmno, array_aid, array_attendancetype, "dst", sort_type);
                                    lv_messages.setAdapter(adapter_leave_requests);
                                }
                                // The adapter is set even when empty, so the previous rows are
                                // cleared, and No Data Found appears in the error line.
                                if (list_dst.size() <= 0)
                                    tv_error.setText("No Data Found");
                            } else {
                                tv_error.setText(string_message1);

                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("Network Error");
                        }
                    });
                }

            }


        });
        mainThread.start();
    }

    /**
     * Loads image approval requests with no tab filtering. It reuses the nine leave lists with
     * other meanings: ApprovedStatus in the first column, ImageUploadDate in the from column,
     * imagepath in the total column and RetailerName in the reason column. Adapter_leave_requests
     * reads them by position in tm_image_request mode.
     */
    public void get_image_request(final String str_api) {
        list_dst.clear();
        list_dstmno.clear();
        list_from.clear();
        list_to.clear();
        list_total.clear();
        list_reason.clear();
        list_id.clear();
        list_aid.clear();
        list_attendancetype.clear();
        progress.showProgress(this);
        lv_messages.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        Thread mainThread = new Thread(new Runnable() {
            public void run() {
                final String url = str_api;
                try {

                    HttpClient client = new DefaultHttpClient();

                    HttpPost req = new HttpPost(url);

                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(Messages_list.this, "mobile")));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(Messages_list.this, "session_id")));
                    pairs.add(new BasicNameValuePair("CircleName", get_spdata(Messages_list.this, "circlename")));
                    req.setEntity(new UrlEncodedFormEntity(pairs));

                    String response = client.execute(req, new BasicResponseHandler());
                    String string = "[" + response + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(string);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success1 = jsonObject.getString("XCNF1");
                            string_message1 = jsonObject.getString("XCNF2");
                            if (string_success1.equalsIgnoreCase("0X1")) {
                                String dstlists = jsonObject.getString("dstlists");
                                try {
                                    JSONArray jsonArray1 = new JSONArray(dstlists);

                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        final JSONObject jsonObject1 = (JSONObject) jsonArray1.get(k);
                                        list_dst.add(jsonObject1.getString("ApprovedStatus"));
                                        list_dstmno.add(jsonObject1.getString("MobileNo"));
                                        list_from.add(jsonObject1.getString("ImageUploadDate"));
                                        // Unused columns get empty strings rather than being
                                        // skipped, so all nine lists keep the same length.
                                        list_to.add("");
                                        list_total.add(jsonObject1.getString("imagepath"));
                                        list_reason.add(jsonObject1.getString("RetailerName"));
                                        list_id.add("");
                                        list_aid.add("");
                                        list_attendancetype.add("");
                                    }
                                } catch (Exception e) {

                                }


                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success1.equalsIgnoreCase("0X1")) {
                                lv_messages.setVisibility(View.VISIBLE);
                                array_dst = new String[list_dst.size()];
                                array_dstmno = new String[list_dst.size()];
                                array_from = new String[list_dst.size()];
                                array_to = new String[list_dst.size()];
                                array_total = new String[list_dst.size()];
                                array_reason = new String[list_dst.size()];
                                array_id = new String[list_dst.size()];
                                array_aid = new String[list_dst.size()];
                                array_attendancetype = new String[list_dst.size()];
                                array_dst = list_dst.toArray(array_dst);
                                array_dstmno = list_dstmno.toArray(array_dstmno);
                                array_from = list_from.toArray(array_from);
                                array_to = list_to.toArray(array_to);
                                array_total = list_total.toArray(array_total);
                                array_reason = list_reason.toArray(array_reason);
                                array_id = list_id.toArray(array_id);
                                array_aid = list_aid.toArray(array_aid);
                                array_attendancetype = list_attendancetype.toArray(array_attendancetype);
                                // sort_type is passed along unchanged even though this loader does
                                // not filter by it.
                                Adapter_leave_requests adapter_leave_requests = new Adapter_leave_requests(Messages_list.this, array_dst, array_from, array_to, array_total, array_reason, array_id, array_dstmno, array_aid, array_attendancetype, "tm_image_request", sort_type);
                                lv_messages.setAdapter(adapter_leave_requests);
                                if (list_dst.size() <= 0)
                                    tv_error.setText("No Data Found");
                            } else {
                                tv_error.setText(string_message1);

                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("Network Error");
                        }
                    });
                }

            }


        });
        mainThread.start();
    }

    /**
     * Loads message-board entries of the given MessageType. Utype C or E sends the action
     * DistributorMessageForME and all others send an empty action. On success six arrays are
     * rebuilt from dstlists, including MessageID for read receipts and AcceptDeclineStatus. They
     * are shown with Adapter_for_messages using the editable flag.
     */
    public void get_appreciations_from_server(final String str_api, final String str_typee) {
        tv_error.setText("");
        progress.showProgress(this);
        lv_messages.setVisibility(View.INVISIBLE);
        Thread mainThread = new Thread(new Runnable() {
            public void run() {
                final String url = str_api;
                try {

                    HttpClient client = new DefaultHttpClient();

                    HttpPost req = new HttpPost(url);

                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(7);
                    // This loader reads the session values through the application context. The
                    // value returned is the same whichever context is passed.
                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));
                    pairs.add(new BasicNameValuePair("UType", get_spdata(getApplicationContext(), "utype")));
                    pairs.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                    pairs.add(new BasicNameValuePair("MessageType", str_typee));
                    if (get_spdata(Messages_list.this, "utype").equalsIgnoreCase("C") || get_spdata(Messages_list.this, "utype").equalsIgnoreCase("E")) {
                        pairs.add(new BasicNameValuePair("ActionType", "DistributorMessageForME"));
                    } else {
                        pairs.add(new BasicNameValuePair("ActionType", ""));
                    }
                    pairs.add(new BasicNameValuePair("DSTMobileNumber", ""));
                    req.setEntity(new UrlEncodedFormEntity(pairs));

                    String response = client.execute(req, new BasicResponseHandler());
                    String string = "[" + response + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(string);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dstlists = jsonObject.getString("dstlists");
                                try {
                                    JSONArray jsonArray1 = new JSONArray(dstlists);
                                    // New arrays are created only after dstlists parses. If it
                                    // fails, the old arrays, possibly the initial ones from the
                                    // field declarations, remain for the adapter.
                                    array_date = new String[jsonArray1.length()];
                                    array_status = new String[jsonArray1.length()];
                                    array_mid = new String[jsonArray1.length()];
                                    array_message = new String[jsonArray1.length()];
                                    array_by = new String[jsonArray1.length()];
                                    array_statussss = new String[jsonArray1.length()];
                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        final JSONObject jsonObject1 = (JSONObject) jsonArray1.get(k);
                                        array_date[k] = jsonObject1.getString("MessageDate");
                                        array_status[k] = jsonObject1.getString("MessageRead");
                                        array_mid[k] = jsonObject1.getString("MessageID");
                                        array_message[k] = jsonObject1.getString("MessageData");
                                        array_by[k] = jsonObject1.getString("RetailerName");
                                        array_statussss[k] = jsonObject1.getString("AcceptDeclineStatus");
                                    }
                                } catch (Exception e) {

                                }


                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                lv_messages.setVisibility(View.VISIBLE);
                                // The adapter receives array_by as the sender column and
                                // array_statussss as the accept or decline state, plus editable as
                                // assigned in onCreate.
                                Adapter_for_messages adapter_for_messages = new Adapter_for_messages(Messages_list.this, array_date, array_status, array_mid, array_by, array_message, editable, array_statussss, "");
                                lv_messages.setAdapter(adapter_for_messages);
                            } else {
                                tv_error.setText(string_message);

                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("Network Error");
                        }
                    });
                }

            }


        });
        mainThread.start();
    }

    /**
     * Sends an accept or decline choice for a message id. When XCNF1 is the success code 0X1, the
     * server's XCNF2 text appears in a Success!! dialog, otherwise in an Oops!! dialog. A network
     * or HTTP failure shows a connectivity dialog instead. Nothing in the list is reloaded here.
     */
    public void update_status(final String str_statusss, final String msg_id) {
        progress.showProgress(this);
        Thread mainThread = new Thread(new Runnable() {
            public void run() {
                String url = "https://attendance.example/AttendanceService.asmx/AcceptDeclineInvitation";
                try {

                    HttpClient client = new DefaultHttpClient();

                    HttpPost req = new HttpPost(url);

                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(5);

                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));
                    pairs.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                    pairs.add(new BasicNameValuePair("MessageID", msg_id));
                    pairs.add(new BasicNameValuePair("AcceptDeclineStatus", str_statusss));

                    req.setEntity(new UrlEncodedFormEntity(pairs));

                    String response = client.execute(req, new BasicResponseHandler());
                    // The raw reply is printed to standard output before parsing.
                    System.out.println("Response : " + response);
                    String string = "[" + response + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(string);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                        }
                    } catch (Exception e) {

                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                new Connection_dialog().showAlertDialog(Messages_list.this, "Success!!", string_message, true);


                            } else {
                                new Connection_dialog().showAlertDialog(Messages_list.this, "Oops!!", string_message, false);
                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Messages_list.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }

            }


        });
        mainThread.start();
    }

    /**
     * Loads attendance requests and keeps rows whose ApprovedStatus equals sort_typeattendance.
     * The nine lists carry attendance data: EmpId in the mobile column, Attendance_Date and
     * AttendanceOut_Time as from and to, LatitudeOut and LongitudeOut in the total and reason
     * columns, plus Id, AId and AttendanceType. The adapter runs in attendance_requests mode.
     */
    public void get_data_from_server(final String str_link) {
        list_dst.clear();
        list_dstmno.clear();
        list_from.clear();
        list_to.clear();
        list_total.clear();
        list_reason.clear();
        list_id.clear();
        list_aid.clear();
        list_attendancetype.clear();
        progress.showProgress(this);
        tv_error.setText("");
        lv_messages.setVisibility(View.INVISIBLE);
        Thread mainThread = new Thread(new Runnable() {
            public void run() {
                String url = str_link;
                try {

                    HttpClient client = new DefaultHttpClient();

                    HttpPost req = new HttpPost(url);

                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(3);

                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(), "mobile")));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(), "session_id")));
                    pairs.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(), "circlename")));
                    req.setEntity(new UrlEncodedFormEntity(pairs));

                    String response = client.execute(req, new BasicResponseHandler());
                    System.out.println("Response : " + response);
                    String string = "[" + response + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(string);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dstlists = jsonObject.getString("dstlists");
                                try {
                                    JSONArray jsonArray1 = new JSONArray(dstlists);

                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        final JSONObject jsonObject1 = (JSONObject) jsonArray1.get(k);
                                        // With the first tab active the filter is 0, so only rows
                                        // whose ApprovedStatus is 0 are kept. The second tab's 1
                                        // and the third tab's 2 work the same way.
                                        if (jsonObject1.getString("ApprovedStatus").equalsIgnoreCase(sort_typeattendance)) {
                                            list_dst.add(jsonObject1.getString("RetailerName"));
                                            list_dstmno.add(jsonObject1.getString("EmpId"));
                                            list_from.add(jsonObject1.getString("Attendance_Date"));
                                            list_to.add(jsonObject1.getString("AttendanceOut_Time"));
                                            list_total.add(jsonObject1.getString("LatitudeOut"));
                                            list_reason.add(jsonObject1.getString("LongitudeOut"));
                                            list_id.add(jsonObject1.getString("Id"));
                                            list_aid.add(jsonObject1.getString("AId"));
                                            list_attendancetype.add(jsonObject1.getString("AttendanceType"));
                                        }
                                    }
                                } catch (Exception e) {

                                }


                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                lv_messages.setVisibility(View.VISIBLE);
                                array_dst = new String[list_dst.size()];
                                array_dstmno = new String[list_dst.size()];
                                array_from = new String[list_dst.size()];
                                array_to = new String[list_dst.size()];
                                array_total = new String[list_dst.size()];
                                array_reason = new String[list_dst.size()];
                                array_id = new String[list_dst.size()];
                                array_aid = new String[list_dst.size()];
                                array_attendancetype = new String[list_dst.size()];
                                array_dst = list_dst.toArray(array_dst);
                                array_dstmno = list_dstmno.toArray(array_dstmno);
                                array_from = list_from.toArray(array_from);
                                array_to = list_to.toArray(array_to);
                                array_total = list_total.toArray(array_total);
                                array_reason = list_reason.toArray(array_reason);
                                array_id = list_id.toArray(array_id);
                                array_aid = list_aid.toArray(array_aid);
                                array_attendancetype = list_attendancetype.toArray(array_attendancetype);
                                Adapter_leave_requests adapter_leave_requests = new Adapter_leave_requests(Messages_list.this, array_dst, array_from, array_to, array_total, array_reason, array_id, array_dstmno, array_aid, array_attendancetype, "attendance_requests", sort_type);
                                lv_messages.setAdapter(adapter_leave_requests);
                                if (list_dst.size() <= 0)
                                    tv_error.setText("No Data Found");
                            } else {
                                tv_error.setText(string_message);

                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures here show the connectivity text in tv_error instead of Network
                    // Error, and the progress is hidden after the text is set.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_error.setText("We can not detect any internet connectivity. Please check your internet connection and try again.");
                            progress.hideProgress();
                        }
                    });
                }

            }


        });
        mainThread.start();
    }

    /**
     * Builds and shows a cancel-leave form for the leave row at possss. The From and To fields
     * open date pickers bounded by that row's end date. Submit requires all three fields and
     * passes the dates, the reason and the row's Id to LoadingActivity with request code 2222;
     * onActivityResult uses the result to reload the leave list.
     */
    public void dialog_for_cancel_leave(final int possss) {
        try {
            dialog_leave = new Dialog(this);
            // c must be set before either picker opens, because Month_dialog starts its picker on
            // this date.
            c = Calendar.getInstance();
            dialog_leave.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_leave.setContentView(R.layout.dialog_leave_request);
            // A transparent window background lets the rounded shape of the layout show instead of
            // the default dialog frame.
            dialog_leave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tv_submit = dialog_leave.findViewById(R.id.tv_submit);
            TextView tv_cancel = dialog_leave.findViewById(R.id.tv_cancel);
            TextView tvwhere = dialog_leave.findViewById(R.id.tvwhere);
            // The shared leave-request layout is reused, so only its title text changes here.
            tvwhere.setText("Request for cancel leave");
            tv_from = dialog_leave.findViewById(R.id.tv_from);
            tv_to = dialog_leave.findViewById(R.id.tv_to);
            et_reason = dialog_leave.findViewById(R.id.et_reason);
            tv_from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Month_dialog("From", possss);
                }
            });

            tv_to.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Month_dialog("To", possss);
                }
            });

            // The form is shown before its button listeners are attached. Both happen in this same
            // main-thread call, so no tap can arrive in between.
            dialog_leave.show();


            tv_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // length is the text length of each view, so any empty field blocks
                    // submission. Each empty field gets its own error mark: a message for the
                    // reason and a bare mark for each date.
                    if (et_reason.length() > 0 && tv_from.length() > 0 && tv_to.length() > 0) {
                        Intent loader = new Intent(getApplicationContext(), LoadingActivity.class);
                        loader.putExtra("type", "Cancel Leave");
                        loader.putExtra("StartDate", tv_from.getText().toString());
                        loader.putExtra("EndDate", tv_to.getText().toString());
                        loader.putExtra("Reason", et_reason.getText().toString());
                        // array_id holds the Id column of the last leave load, so possss must be a
                        // position in that list.
                        loader.putExtra("lid", array_id[possss]);
                        startActivityForResult(loader, 2222);
                    } else {
                        if (et_reason.length() == 0) {
                            et_reason.setError("Fill Reason");
                        }
                        if (tv_from.length() == 0) {
                            tv_from.setError("");
                        }
                        if (tv_to.length() == 0) {
                            tv_to.setError("");
                        }
                    }
                }
            });


            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_leave.cancel();
                }
            });


        } catch (Exception e) {

        }

    }

    /**
     * Shows a date picker for the From or To field of the cancel-leave form and writes the chosen
     * date back as day/month/year with a one-based month. The bounds come from today, the other
     * field's date and the leave's end date in array_to[i]. A bound that fails to parse is simply
     * not applied.
     */
    private void Month_dialog(final String tyyyppee, final int i) {
        System.out.println("Inside Dialog Box");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.show();
        final DatePicker datePicker = dialog.findViewById(R.id.date_picker);
        Button dialogButton = dialog.findViewById(R.id.date_time_set);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        // The picker opens on the date stored in c when the form was built, with no change
        // listener.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);

        Calendar calendar = Calendar.getInstance();
        // Adding zero years and zero days leaves the calendar at the current moment.
        calendar.add(Calendar.YEAR, 0);
        calendar.add(Calendar.DATE, 0);
        Date newDate = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdf_push = new SimpleDateFormat("dd/MMM/yyyy");


        // Formatting today and parsing it back drops the time of day, so the minimum becomes the
        // start of today rather than the current moment.
        String startCalender = sdf.format(newDate);
        try {
            datePicker.setMinDate(sdf.parse(startCalender).getTime());
            // array_to values are parsed with a text month (dd/MMM/yyyy), unlike the dd/MM/yyyy
            // text this dialog writes into the fields.
            datePicker.setMaxDate(sdf_push.parse(array_to[i]).getTime());
        } catch (Exception e) {
        }

        try {
            // From picker: the maximum is the current To date and the minimum is today. To picker:
            // the minimum is the current From date and the maximum is the leave's end date. An
            // empty field fails to parse before any bound is set, so the bounds from the block
            // above stay in place.
            if (tyyyppee.equalsIgnoreCase("From")) {
                Date oldDate = sdf.parse(tv_to.getText().toString());
                Date firstD = sdf.parse(startCalender);
                long mill = oldDate.getTime();
                long mill1 = firstD.getTime();
                datePicker.setMaxDate(mill);
                datePicker.setMinDate(mill1);
            } else {
                long mill = sdf.parse(tv_from.getText().toString()).getTime();
                datePicker.setMinDate(mill);
                datePicker.setMaxDate(sdf_push.parse(array_to[i]).getTime());
            }
        } catch (Exception e) {
        }


        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // getMonth is zero-based, hence the plus one below. For example, day 5 and month
                // index 2 are written as 5/3/ followed by the year, with no zero padding.
                Integer intdatee = datePicker.getDayOfMonth();
                Integer intmonthh = datePicker.getMonth();
                Integer intyearr = datePicker.getYear();

                String smonth, syear;
                if (intmonthh.toString().length() == 1) {
                    smonth = "0" + intmonthh.toString();
                } else {
                    smonth = intmonthh.toString();
                }
                syear = intyearr.toString();

                if (tyyyppee.equalsIgnoreCase("From")) {
                    tv_from.setText(intdatee + "/" + (intmonthh + 1) + "/" + syear);
                    // Splitting the text just written gives the day, the one-based month and the
                    // year, kept in the str_ fields.
                    String[] array = tv_from.getText().toString().split("/");
                    str_datee = array[0];
                    str_monthh = array[1];
                    str_yearrr = array[2];
                } else {
                    tv_to.setText(intdatee + "/" + (intmonthh + 1) + "/" + syear);
                    String[] array = tv_to.getText().toString().split("/");
                    str_dateet = array[0];
                    str_monthht = array[1];
                    str_yearrrt = array[2];
                }
            }

        });

        // Cancel closes only the picker. The cancel-leave form underneath stays open.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

    }

    /**
     * Handles request code 2222 from the leave and cancel-leave flows. The result Intent is
     * expected to carry heading and message. A heading of Success!! shows a success dialog, closes
     * the cancel-leave form and reloads leave requests with the same utype choice as onCreate. Any
     * other heading only shows the dialog. A null Intent or a missing extra is caught and only
     * printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2222) {
            try {
                Connection_dialog cd = new Connection_dialog();
                if (data.getStringExtra("heading").equalsIgnoreCase("Success!!")) {
                    cd.showAlertDialog(this, data.getStringExtra("heading"), data.getStringExtra("message"), true);

                    dialog_leave.cancel();
                    if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("D")) {
                        leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetailsByTM");
                    } else if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C")) {
                        leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetailsByDistributor");
                    } else {
                        leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetails");
                    }
                } else {
                    cd.showAlertDialog(this, data.getStringExtra("heading"), data.getStringExtra("message"), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Asks for confirmation before activating or declining one FOS. YES calls approve_fos with
     * Approve when the message contains Do you want to activate, and with Decline otherwise,
     * passing dstmnoj as the employee id. NO just closes the dialog.
     */
    public void dialog_for_confirmation(Context context, final int pos, final String messageeeee, final String dstmnoj) {
        try {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setTitle("Alert").setIcon(android.R.drawable.ic_dialog_alert).setMessage(messageeeee).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (messageeeee.contains("Do you want to activate")) {
                        approve_fos(pos, "Approve", dstmnoj);
                    } else {
                        approve_fos(pos, "Decline", dstmnoj);
                    }

                }
            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert1 = builder1.show();
            // The title divider and title text are looked up by platform resource name and
            // recolored. When a theme lacks them, the lookup gives null and the catch ends the
            // styling; the dialog has already been shown by then.
            int dividerId = alert1.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);

            View divider = alert1.findViewById(dividerId);
            divider.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

            // change title text color
            int textViewId = alert1.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            TextView tv = alert1.findViewById(textViewId);
            tv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } catch (Exception e) {

        }
    }

    /**
     * Posts Approve or Decline for the given employee id. On success it shows the server message
     * and, on FOS screens, clears the search and reruns the FOS loader recorded in fos_api and
     * fos_action, so the list shows the new state.
     */
    public void approve_fos(final int pos, final String actiontype, final String dstmnoj) {
        progress.showProgress(this);
        Thread mainThread = new Thread(new Runnable() {
            public void run() {
                String url = "https://attendance.example/AttendanceService.asmx/ApproveDistributorAndDSTByTM";
                try {

                    HttpClient client = new DefaultHttpClient();

                    HttpPost req = new HttpPost(url);

                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(5);

                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(Messages_list.this, "mobile")));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(Messages_list.this, "session_id")));
                    pairs.add(new BasicNameValuePair("EmployeeId", dstmnoj));
                    pairs.add(new BasicNameValuePair("CircleName", get_spdata(Messages_list.this, "circlename")));
                    pairs.add(new BasicNameValuePair("ActionType", actiontype));


                    req.setEntity(new UrlEncodedFormEntity(pairs));

                    String response = client.execute(req, new BasicResponseHandler());
                    String string = "[" + response + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(string);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                        }
                    } catch (Exception e) {

                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                new Connection_dialog().showAlertDialog(Messages_list.this, "Success!!", string_message, true);
                                if (getIntent().getStringExtra("heading").contains("FOS:")) {
                                    rl_searchby.getLayoutParams().height = 0;
                                    rl_searchby.getLayoutParams().width = 0;
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    ll_search2.setLayoutParams(lp);
                                    // Setting empty text triggers the search watcher's empty
                                    // branch, which resets click_type and shows the full arrays
                                    // until the reload replaces them.
                                    et_search.setText("");
                                    // Loader choice: fos_today is tested first, then fos_location,
                                    // and otherwise get_fos_new runs with the recorded endpoint
                                    // and action.
                                    if (fos_today)
                                        get_fos(fos_api, fos_action);
                                    else if (fos_location)
                                        get_fos_location(fos_api, fos_action);
                                    else
                                        get_fos_new(fos_api, fos_action);

                                }


                            } else {
                                new Connection_dialog().showAlertDialog(Messages_list.this, "Oops!!", string_message, false);
                            }


                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // A failure here shows Network Error in the error line and leaves the
                            // current list on screen.
                            tv_error.setText("Network Error");
                        }
                    });
                }

            }


        });
        mainThread.start();
    }

    /**
     * Loads a FOS list for a dashboard action with no filtering, keeping name, photo, mobile and
     * approval status for each row and an empty status line. It records the endpoint and action
     * and clears fos_location so approve_fos can rerun a loader; fos_today is left unchanged here.
     */
    public void get_fos_new(final String str_api, final String actiontypee) {
        fos_api = str_api;
        fos_action = actiontypee;
        fos_location = false;
        list_dst.clear();
        list_dstmno.clear();
        list_from.clear();
        list_to.clear();
        list_UserApprovedStatus.clear();
        progress.showProgress(this);
        lv_messages.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        Thread mainThread = new Thread(new Runnable() {
            public void run() {
                final String url = str_api;
                try {

                    HttpClient client = new DefaultHttpClient();

                    HttpPost req = new HttpPost(url);

                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(Messages_list.this, "mobile")));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(Messages_list.this, "session_id")));
                    pairs.add(new BasicNameValuePair("CircleName", get_spdata(Messages_list.this, "circlename")));
                    pairs.add(new BasicNameValuePair("ActionType", actiontypee));
                    req.setEntity(new UrlEncodedFormEntity(pairs));

                    String response = client.execute(req, new BasicResponseHandler());
                    String string = "[" + response + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(string);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dstlists = jsonObject.getString("dstlists");
                                try {
                                    JSONArray jsonArray1 = new JSONArray(dstlists);

                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        final JSONObject jsonObject1 = (JSONObject) jsonArray1.get(k);
                                        list_dst.add(jsonObject1.getString("RetailerName"));
                                        list_from.add(jsonObject1.getString("imagepath"));
                                        list_dstmno.add(jsonObject1.getString("MobileNo"));
                                        list_UserApprovedStatus.add(jsonObject1.getString("UserApprovedStatus"));
                                        // An empty status entry keeps list_to the same length as
                                        // the other four lists.
                                        list_to.add("");
                                    }
                                } catch (Exception e) {

                                }


                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // An empty result shows No Fos available and keeps the earlier
                                // arrays, so search and taps still act on the previous list until
                                // a non-empty load replaces it.
                                if (list_dst.size() <= 0)
                                    tv_error.setText("No Fos available");
                                else {
                                    array_dst = new String[list_dst.size()];
                                    array_dstmno = new String[list_dst.size()];
                                    array_image = new String[list_dst.size()];
                                    array_status = new String[list_dst.size()];
                                    array_UserApprovedStatus = new String[list_dst.size()];
                                    array_dst = list_dst.toArray(array_dst);
                                    array_dstmno = list_dstmno.toArray(array_dstmno);
                                    array_UserApprovedStatus = list_UserApprovedStatus.toArray(array_UserApprovedStatus);
                                    array_image = list_from.toArray(array_image);
                                    array_status = list_to.toArray(array_status);

                                    lv_messages.setVisibility(View.VISIBLE);

                                    afosl = new Adapter_foslist(Messages_list.this, array_image, array_dst, array_dstmno, array_status, array_UserApprovedStatus, "");
                                    lv_messages.setAdapter(afosl);
                                }
                            } else {
                                tv_error.setText(string_message);

                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("Network Error");
                        }
                    });
                }

            }


        });
        mainThread.start();
    }

    /**
     * Works like get_fos_new but sets fos_location and builds a status line for each row with the
     * check-in time, an optional check-out time and Distance. It serves the late and
     * location-based dashboard actions and keeps every row the server returns.
     */
    public void get_fos_location(final String str_api, final String actiontypee) {
        fos_api = str_api;
        fos_action = actiontypee;
        fos_location = true;
        list_dst.clear();
        list_dstmno.clear();
        list_from.clear();
        list_to.clear();
        list_UserApprovedStatus.clear();
        progress.showProgress(this);
        lv_messages.setVisibility(View.INVISIBLE);
        tv_error.setText("");
        Thread mainThread = new Thread(new Runnable() {
            public void run() {
                final String url = str_api;
                try {

                    HttpClient client = new DefaultHttpClient();

                    HttpPost req = new HttpPost(url);

                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
                    pairs.add(new BasicNameValuePair("MobileNo", get_spdata(Messages_list.this, "mobile")));
                    pairs.add(new BasicNameValuePair("s_key", get_spdata(Messages_list.this, "session_id")));
                    pairs.add(new BasicNameValuePair("CircleName", get_spdata(Messages_list.this, "circlename")));
                    pairs.add(new BasicNameValuePair("ActionType", actiontypee));
                    req.setEntity(new UrlEncodedFormEntity(pairs));

                    String response = client.execute(req, new BasicResponseHandler());
                    String string = "[" + response + "]";
                    try {
                        JSONArray jsonArray = new JSONArray(string);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                String dstlists = jsonObject.getString("dstlists");
                                try {
                                    JSONArray jsonArray1 = new JSONArray(dstlists);

                                    for (int k = 0; k < jsonArray1.length(); k++) {
                                        final JSONObject jsonObject1 = (JSONObject) jsonArray1.get(k);
                                        list_dst.add(jsonObject1.getString("RetailerName"));
                                        list_from.add(jsonObject1.getString("imagepath"));
                                        list_dstmno.add(jsonObject1.getString("MobileNo"));
                                        list_UserApprovedStatus.add(jsonObject1.getString("UserApprovedStatus"));
                                        // A check-out is added only when AttendanceOut_Time is
                                        // neither empty nor the text null. For example,
                                        // Attendance_Time 09:40 with no check-out and Distance 350
                                        // gives a line that ends with Distance: 350 mtr.
                                        if (jsonObject1.getString("AttendanceOut_Time").equalsIgnoreCase("null") || jsonObject1.getString("AttendanceOut_Time").equalsIgnoreCase("")) {
                                            list_to.add("<font color=#006400><u>Check-In: </u>" + jsonObject1.getString("Attendance_Time") + "</font>, Distance: " + jsonObject1.getString("Distance") + " mtr.");
                                        }else{
                                            list_to.add("<font color=#006400><u>Check-In: </u>" + jsonObject1.getString("Attendance_Time") + ",  <u>Check-Out: </u>" + jsonObject1.getString("AttendanceOut_Time") + "</font>, Distance: " + jsonObject1.getString("Distance") + " mtr.");
                                        }

                                    }
                                } catch (Exception e) {

                                }


                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // As in the other FOS loaders, an empty result leaves the previous
                                // arrays and adapter data in place and only shows the message.
                                if (list_dst.size() <= 0)
                                    tv_error.setText("No Fos available");
                                else {
                                    array_dst = new String[list_dst.size()];
                                    array_dstmno = new String[list_dst.size()];
                                    array_image = new String[list_dst.size()];
                                    array_status = new String[list_dst.size()];
                                    array_UserApprovedStatus = new String[list_dst.size()];
                                    array_dst = list_dst.toArray(array_dst);
                                    array_dstmno = list_dstmno.toArray(array_dstmno);
                                    array_UserApprovedStatus = list_UserApprovedStatus.toArray(array_UserApprovedStatus);
                                    array_image = list_from.toArray(array_image);
                                    array_status = list_to.toArray(array_status);

                                    lv_messages.setVisibility(View.VISIBLE);

                                    afosl = new Adapter_foslist(Messages_list.this, array_image, array_dst, array_dstmno, array_status, array_UserApprovedStatus, "");
                                    lv_messages.setAdapter(afosl);
                                }
                            } else {
                                tv_error.setText(string_message);

                            }
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("Network Error");
                        }
                    });
                }

            }


        });
        mainThread.start();
    }


}
