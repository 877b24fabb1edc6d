/*
 * Shows approval or request rows whose meaning depends on str_mode, and carries out the approve or
 * decline that a user confirms. getView fills each row from the parallel arrays for the current
 * mode and uses the mode, str_sorttype and the row's data to decide whether the Approve/Decline
 * bar shows. A tap goes through dialog_for_confirmation to verify_request. That method builds form
 * pairs from stored user values and the row, posts them on a background thread, and back on the UI
 * thread shows the result; on success it reloads the host through reload_list. The host must be
 * the activity type that reload_list and the cancel button cast to.
 */
package welberia.joshhighsir.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Messages_list;
import welberia.joshhighsir.activities.rm.Holiday_management_rm;
import welberia.joshhighsir.constants.Apis;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.CShowProgress;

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
 * Request rows of parallel arrays (array_dst sets the row count), read by str_mode:
 * "tm"  FOS leaves for a TM (utype D) or distributor (C): dst=name, from/to=dates, total=days,
 *       reason, id=leave Id, dstmno=FOS mobile, attendancetype=leave type;
 * "dst" the user's own leaves: dst=VerifyStatus, the rest as "tm";
 * "attendance_requests" check-outs awaiting approval: dst=name, dstmno=EmpId, from=date,
 *       to=check-out time, total/reason=check-out latitude/longitude, id=Id, aid=AId,
 *       attendancetype=AttendanceType;
 * "tm_image_request" FOS photos for the TM: dst=ApprovedStatus, dstmno=FOS mobile,
 *       from=upload date, total=image URL, reason=name;
 * "rm" distributor holidays for the RM: dst=name, dstmno=distributor mobile, from/to=dates,
 *       total=holiday count, reason=holiday type.
 * Pending rows ("Pending" tab, "0" tab for "rm", ApprovedStatus "0" for images) offer Approve and
 * Decline; after the answer the host list is reloaded. "dst" rows not declined offer a
 * cancellation request.
 */
public class Adapter_leave_requests extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private Activity activity;
    private String[] array_dst, array_from, array_to, array_total, array_reason, array_id, array_dstmno, array_aid, array_attendancetype;
    private String str_mode, str_sorttype;
    /**
     * Written by the background thread in verify_request and then read in the UI-thread runnable
     * it posts; each request overwrites them.
     */
    String string_success, string_message;
    /**
     * In this class it is used only for get_spdata lookups of stored user values: utype, mobile,
     * session id and circle name.
     */
    BaseActivity ba = new BaseActivity();
    /**
     * One progress indicator per adapter; it is shown before a post and hidden on every outcome.
     */
    CShowProgress progress = new CShowProgress();

    public Adapter_leave_requests(Activity activity, String[] array_dst, String[] array_from, String[] array_to, String[] array_total, String[] array_reason, String[] array_id, String[] array_dstmno, String[] array_aid, String[] array_attendancetype, String str_mode, String str_sorttype) {
        this.activity = activity;
        this.array_dst = array_dst;
        this.array_from = array_from;
        this.array_to = array_to;
        this.array_total = array_total;
        this.array_reason = array_reason;
        this.array_id = array_id;
        this.array_dstmno = array_dstmno;
        this.array_aid = array_aid;
        this.array_attendancetype = array_attendancetype;
        this.str_mode = str_mode;
        this.str_sorttype = str_sorttype;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // array_dst sets the row count in every mode, so the arrays each mode reads must be at
        // least as long.
        return array_dst.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView tv_name, tv_dates, tv_days, tv_reason, tv_approve, tv_decline, tv_cancel;
        LinearLayout ll_action;
        ImageView iv_image;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_leave_request, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_dates = (TextView) convertView.findViewById(R.id.tv_dates);
            holder.tv_days = (TextView) convertView.findViewById(R.id.tv_days);
            holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
            holder.ll_action = (LinearLayout) convertView.findViewById(R.id.ll_action);
            holder.tv_approve = (TextView) convertView.findViewById(R.id.tv_approve);
            holder.tv_decline = (TextView) convertView.findViewById(R.id.tv_decline);
            holder.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Image and cancel views are hidden on every bind because a reused row keeps whatever an
        // earlier row set; only tm_image_request and dst turn them back on.
        holder.iv_image.setVisibility(View.GONE);
        holder.tv_cancel.setVisibility(View.GONE);
        // Each branch sets pending, and the bar's visibility is set after the branches, again so a
        // reused row does not keep an earlier row's state.
        boolean pending;
        if (str_mode.equalsIgnoreCase("attendance_requests")) {
            holder.tv_name.setText(Html.fromHtml(array_dst[position] + " (" + array_dstmno[position] + ")"));
            holder.tv_dates.setText("Date: " + array_from[position]);
            holder.tv_days.setText("Check-out: " + array_to[position]);
            holder.tv_reason.setText("Type: " + array_attendancetype[position]);
            // Here pending depends only on the tab, so every row on the Pending tab gets the
            // buttons.
            pending = str_sorttype.equalsIgnoreCase("Pending");
        } else if (str_mode.equalsIgnoreCase("tm_image_request")) {
            holder.tv_name.setText(Html.fromHtml(array_reason[position] + " (" + array_dstmno[position] + ")"));
            holder.tv_dates.setText("Uploaded on: " + array_from[position]);
            // Code 1 reads Approved, 2 reads Declined and anything else Pending, but only code 0
            // makes the row actionable: a row with code 5 reads Pending yet shows no buttons.
            holder.tv_days.setText("Status: " + (array_dst[position].equalsIgnoreCase("1") ? "Approved" : array_dst[position].equalsIgnoreCase("2") ? "Declined" : "Pending"));
            holder.tv_reason.setText("");
            holder.iv_image.setVisibility(View.VISIBLE);
            // In this mode the total array holds the image URL rather than a number.
            Adapter_vartalaap.load_image(activity, array_total[position], holder.iv_image);
            pending = array_dst[position].equalsIgnoreCase("0");
        } else if (str_mode.equalsIgnoreCase("rm")) {
            holder.tv_name.setText(Html.fromHtml(array_dst[position] + " (" + array_dstmno[position] + ")"));
            holder.tv_dates.setText("From: " + array_from[position] + "   To: " + array_to[position]);
            holder.tv_days.setText("Holidays: " + array_total[position]);
            holder.tv_reason.setText("Type: " + array_reason[position]);
            // For rm the tab value is compared with "0", not with "Pending".
            pending = str_sorttype.equalsIgnoreCase("0");
        } else {
            if (str_mode.equalsIgnoreCase("dst")) {
                holder.tv_name.setText("Status: " + array_dst[position]);
                // A FOS may ask to cancel a leave that is not declined.
                if (!str_sorttype.equalsIgnoreCase("Decline")) {
                    holder.tv_cancel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tv_name.setText(Html.fromHtml(array_dst[position] + " (" + array_dstmno[position] + ")"));
            }
            holder.tv_dates.setText("From: " + array_from[position] + "   To: " + array_to[position]);
            holder.tv_days.setText("Days: " + array_total[position] + "   Type: " + array_attendancetype[position]);
            holder.tv_reason.setText("Reason: " + array_reason[position]);
            // This branch handles tm, dst and any other mode string; only tm on the Pending tab is
            // actionable.
            pending = str_mode.equalsIgnoreCase("tm") && str_sorttype.equalsIgnoreCase("Pending");
        }
        holder.ll_action.setVisibility(pending ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind so a reused row acts on its current position, not
        // on the position it was first built for.
        holder.tv_approve.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog_for_confirmation("Do you want to Approve?", "Approve", position);
            }
        });
        holder.tv_decline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog_for_confirmation("Do you want to Decline?", "Decline", position);
            }
        });
        holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
            // Cancellation is handled by the host, which must be a Messages_list; any other host
            // fails the cast with ClassCastException when the button is tapped.
            public void onClick(View v) {
                ((Messages_list) activity).dialog_for_cancel_leave(position);
            }
        });
        return convertView;
    }

    /**
     * Only YES reaches verify_request, with the same action and row position; NO just closes the
     * dialog.
     */
    public void dialog_for_confirmation(String string_message, final String str_action, final int position) {
        new AlertDialog.Builder(activity).setTitle("Confirmation")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(string_message)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        verify_request(str_action, position);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Posts the decision (ActionType "Approve"/"Decline") for one row to the call of this mode.
     */
    public void verify_request(final String str_action, final int position) {
        // utype chooses the endpoint. In attendance mode "C" picks the distributor call and
        // anything else the TM call. In the leave modes "D" picks the TM call and anything else
        // the distributor call.
        final String utype = ba.get_spdata(activity, "utype");
        final String url;
        final List<NameValuePair> pairs = new ArrayList<NameValuePair>(8);
        // Every request carries the user's mobile, session key, circle name and the action; each
        // mode then adds the row fields its endpoint reads.
        pairs.add(new BasicNameValuePair("MobileNo", ba.get_spdata(activity, "mobile")));
        pairs.add(new BasicNameValuePair("s_key", ba.get_spdata(activity, "session_id")));
        pairs.add(new BasicNameValuePair("CircleName", ba.get_spdata(activity, "circlename")));
        pairs.add(new BasicNameValuePair("ActionType", str_action));
        if (str_mode.equalsIgnoreCase("attendance_requests")) {
            url = utype.equalsIgnoreCase("C") ? Apis.ApproveAndDeclineCheckOutByDistributor : Apis.ApproveAndDeclineCheckOutByTM;
            pairs.add(new BasicNameValuePair("Id", array_id[position]));
            pairs.add(new BasicNameValuePair("AId", array_aid[position]));
            // In attendance mode dstmno holds the employee id, so it is sent as EmployeeId.
            pairs.add(new BasicNameValuePair("EmployeeId", array_dstmno[position]));
        } else if (str_mode.equalsIgnoreCase("tm_image_request")) {
            url = Apis.VerifyImageByTM;
            pairs.add(new BasicNameValuePair("EmployeeId", array_dstmno[position]));
        } else if (str_mode.equalsIgnoreCase("rm")) {
            url = Apis.VerifyHolidayByRM;
            // Holidays are identified by distributor number and date range rather than by an id.
            pairs.add(new BasicNameValuePair("DistributorNo", array_dstmno[position]));
            pairs.add(new BasicNameValuePair("FromDate", array_from[position]));
            pairs.add(new BasicNameValuePair("ToDate", array_to[position]));
        } else {
            url = utype.equalsIgnoreCase("D") ? Apis.VerifyLeaveByTM : Apis.VerifyLeaveByDistributor;
            pairs.add(new BasicNameValuePair("Id", array_id[position]));
        }
        // Shown before the thread starts; each path back to the UI thread hides it.
        progress.showProgress(activity);
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost req = new HttpPost(url);
                    req.setEntity(new UrlEncodedFormEntity(pairs));
                    // The post runs off the UI thread, where Android rejects network access.
                    String response = BaseActivity.post_and_close(client, req);
                    // Cleared first so a value left from an earlier request cannot pass for
                    // success.
                    string_success = null;
                    try {
                        // Wrapping the reply in brackets lets a single JSON object parse as a
                        // one-element array; if the reply holds several comma-separated objects,
                        // the last one's values win.
                        JSONArray jsonArray = new JSONArray("[" + response + "]");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            string_success = jsonObject.getString("XCNF1");
                            string_message = jsonObject.getString("XCNF2");
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a missing XCNF1 or XCNF2 key, leaves
                        // success null, so the failure dialog shows this fallback text.
                        string_success = null;
                        string_message = "Unexpected response from server. Please try again.";
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            // Only an XCNF1 equal to 0X1, ignoring case, counts as success;
                            // calling equalsIgnoreCase on the literal means a null success cannot
                            // throw.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                new Connection_dialog().showAlertDialog(activity, "Success!!", string_message, true);
                                // The list is reloaded only after a success; after a failure the
                                // rows stay as they were.
                                reload_list(utype);
                            } else {
                                new Connection_dialog().showAlertDialog(activity, "Oops!!", string_message, false);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building or sending the request ends here and shows the
                    // connectivity message, whatever its cause.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(activity, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loads the host list again with the call it was filled from.
     */
    private void reload_list(String utype) {
        // rm mode requires a Holiday_management_rm host; every other mode casts the host to
        // Messages_list.
        if (str_mode.equalsIgnoreCase("rm")) {
            ((Holiday_management_rm) activity).leave_requests("https://attendance.example/JoshAttendanceWebService.asmx/GetHolidayRMWise");
            return;
        }
        Messages_list messages_list = (Messages_list) activity;
        if (str_mode.equalsIgnoreCase("attendance_requests")) {
            // Uses the same utype rule as verify_request: "C" reloads the distributor list,
            // anything else the TM list.
            if (utype.equalsIgnoreCase("C"))
                messages_list.get_data_from_server("https://attendance.example/AttendanceService.asmx/GetAttendanceForApprovalByDistributor");
            else
                messages_list.get_data_from_server("https://attendance.example/AttendanceService.asmx/GetAttendanceForApprovalByTM");
        } else if (str_mode.equalsIgnoreCase("tm_image_request")) {
            messages_list.get_image_request("https://attendance.example/AttendanceService.asmx/GetImageForApprovalByTM");
        } else if (utype.equalsIgnoreCase("D")) {
            messages_list.leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetailsByTM");
        } else {
            messages_list.leave_requests("https://attendance.example/AttendanceService.asmx/GetFosLeaveDetailsByDistributor");
        }
    }
}
