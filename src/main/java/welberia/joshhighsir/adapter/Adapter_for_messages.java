/*
 * Binds parallel string arrays into ListView rows for messages, where one index across all the
 * arrays describes one row and `array_date` sets the row count. Each row's colours, the visibility
 * of its read markers and its collapsed or expanded panels depend on that row's status, its accept
 * status, the `editable` flag and the list type. Accept and Decline taps open a confirmation
 * dialog, and YES hands the new status and the message id to the hosting `Messages_list`. The send
 * icon opens a `Send_message` dialog for the row's message id. Every array must be at least as
 * long as `array_date`, or binding a row throws.
 */
package welberia.joshhighsir.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import welberia.joshhighsir.dialoges.Send_message;

public class Adapter_for_messages extends BaseAdapter implements View.OnClickListener {
    private Activity activity;
    private String[] array_date, array_status, array_mid, array_by, array_message, array_acstatus;
    Boolean editable;
    String string_message, string_success,str_typeee;
    BaseActivity ba = new BaseActivity();
    /**
     * Static, so all instances share one inflater; each constructor replaces it with the one from
     * its own activity.
     */
    private static LayoutInflater inflater = null;
    ProgressDialog pd;

    /**
     * `str_type` decides whether the send icon can show. Only "Concern", in any letter case, keeps
     * it visible.
     */
    public Adapter_for_messages(Activity a, String[] array_date, String[] array_status, String[] array_mid, String[] array_by, String[] array_message, Boolean editable, String[] array_acstatus,String str_type) {
        activity = a;
        this.array_date = array_date;
        this.array_status = array_status;
        this.array_mid = array_mid;
        this.array_message = array_message;
        this.array_by = array_by;
        this.editable = editable;
        this.str_typeee=str_type;
        this.array_acstatus = array_acstatus;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pd = new ProgressDialog(activity);
        pd.setMessage("Please Wait..");
    }

    public int getCount() {
        return array_date.length;
    }

    // each row gets its own view type
    @Override
    public int getViewTypeCount() {
        // The adapter must report at least one view type even with zero rows, hence the floor of
        // 1. Because the type equals the position, ListView only hands back a recycled view that
        // was built for the same row. This keeps the zero-size layout tweaks below from leaking
        // into other rows.
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;

    }

    public static class ViewHolder {
        public TextView tv_date, tv_by, tv_message,tv_acstatus,tv_accept,tv_decline;
        LinearLayout ll_header, ll_message, ll_view, ll_viewed, ll_messagebg,ll_edit;
        ImageView iv_send;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_items_for_messages, null);
            holder = new ViewHolder();
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_by = (TextView) convertView.findViewById(R.id.tv_by);
            holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            holder.ll_header = (LinearLayout) convertView.findViewById(R.id.ll_header);
            holder.ll_message = (LinearLayout) convertView.findViewById(R.id.ll_message);
            holder.ll_view = (LinearLayout) convertView.findViewById(R.id.ll_view);
            holder.ll_viewed = (LinearLayout) convertView.findViewById(R.id.ll_viewed);
            holder.ll_messagebg = (LinearLayout) convertView.findViewById(R.id.ll_messagebg);
            holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
            holder.tv_acstatus = (TextView) convertView.findViewById(R.id.tv_acstatus);
            holder.iv_send = (ImageView) convertView.findViewById(R.id.iv_send);
            holder.tv_accept = (TextView) convertView.findViewById(R.id.tv_accept);
            holder.tv_decline = (TextView) convertView.findViewById(R.id.tv_decline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The holder fields are rebound on every call, because a recycled view still carries the
        // previous bind's text and listeners.
        holder.tv_date.setText("Date:-  " + array_date[position]);
        holder.tv_by.setText("Initiated by:- " + array_by[position]);
        holder.tv_message.setText(array_message[position]);
        // Spaces are stripped before the case-insensitive compare, so " r" and "R " both take the
        // gray branch.
        if (array_status[position].replace(" ", "").equalsIgnoreCase("R")) {
            holder.ll_header.setBackgroundResource(R.color.gray);
            holder.ll_messagebg.setBackgroundResource(R.color.gray);
            // The message panel gets fresh MATCH_PARENT/WRAP_CONTENT params here. This undoes a
            // collapse that an earlier bind of this view may have applied.
            holder.ll_message.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.ll_viewed.setVisibility(View.VISIBLE);
            holder.ll_view.setVisibility(View.INVISIBLE);
        } else {
            holder.ll_header.setBackgroundResource(R.color.green);
            holder.ll_messagebg.setBackgroundResource(R.color.green);
            holder.ll_viewed.setVisibility(View.INVISIBLE);
            holder.ll_view.setVisibility(View.VISIBLE);
            // The existing params are shrunk in place to 0×0, which hides the message panel but
            // keeps it in the hierarchy.
            holder.ll_message.getLayoutParams().height = 0;
            holder.ll_message.getLayoutParams().width = 0;
        }
        // The accept/decline panel shows only when the list is editable and the row has no accept
        // status yet, meaning the value is "" or the literal text "null". For example,
        // editable=true with "null" expands the panel, and "Accepted" collapses it.
        if(editable&&((array_acstatus[position].equalsIgnoreCase("null")||array_acstatus[position].equalsIgnoreCase("")))){
            holder.ll_edit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }else{
            holder.ll_edit.getLayoutParams().height = 0;
            holder.ll_edit.getLayoutParams().width = 0;
        }
        // This shows the inverse of the no-decision test above. For example, "Declined" makes the
        // label visible and reads "Declined By You.".
        if((!array_acstatus[position].equalsIgnoreCase(""))&&(!array_acstatus[position].equalsIgnoreCase("null"))){
            holder.tv_acstatus.setVisibility(View.VISIBLE);
        }else{
            holder.tv_acstatus.setVisibility(View.INVISIBLE);
        }
        // The text is set even when the label is invisible. An empty status would read " By You."
        // but is not shown.
        holder.tv_acstatus.setText(array_acstatus[position] + " By You.");
        // A new listener is installed on each bind so that the captured `position` matches the row
        // this view now displays.
        holder.tv_accept.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog_for_confirmation("Do you want to Accept","Accepted",array_mid[position]);
                    }

                });
        holder.tv_decline.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog_for_confirmation("Do you want to Decline","Declined",array_mid[position]);
                    }

                });
        // The icon is collapsed in place and never restored in this method. That is consistent
        // only because `str_typeee` is fixed for the adapter's lifetime.
        if(!str_typeee.equalsIgnoreCase("Concern")){
            holder.iv_send.getLayoutParams().height = 0;
            holder.iv_send.getLayoutParams().width = 0;
        }
        holder.iv_send.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // This always opens the send dialog in "Concern" mode with the row's
                        // message id and the extra argument 2, whatever the adapter's own type.
                        new Send_message().show_dialog_method(activity,array_mid[position],"Concern",2);
                    }

                });
        return convertView;
    }

    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {


        }
    }

    public void onClick(View v) {

    }


    /**
     * `string_message` becomes the dialog body, and `str_status` is what gets recorded ("Accepted"
     * or "Declined" from the row listeners). YES requires the adapter's activity to be a
     * `Messages_list`, because it is cast to that type when the button is pressed.
     */
    public void dialog_for_confirmation(String string_message,String str_status,String msg_id) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle("Confirmation")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(string_message)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((Messages_list) activity).update_status(str_status,msg_id);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            final Dialog dialog = alertDialogBuilder.show();
            // The title divider and title are looked up by framework resource name after `show()`,
            // since they exist only once the dialog is on screen. If a platform lacks either view,
            // the null lookup throws, the catch swallows it, and the dialog stays up without the
            // red styling.
            dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null)).setBackgroundColor(activity.getResources().getColor(R.color.red));
            TextView textView = (TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
            textView.setTextColor(activity.getResources().getColor(R.color.red));
        } catch (Exception e) {
        }

    }

}
