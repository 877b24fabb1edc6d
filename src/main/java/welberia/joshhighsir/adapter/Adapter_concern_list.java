/*
 * Adapts a list of concerns to a list view from parallel string arrays, one row per date entry.
 * Each row shows the subject and message rendered from HTML, a prefixed date, and a status line
 * that is hidden when the status is empty or the text "null". Row views are reused through a
 * ViewHolder kept in the view's tag.
 */
package welberia.joshhighsir.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import welberia.joshhighsir.R;

/**
 * Concern rows: subject, first message and date, from parallel arrays; array_date sets the row
 * count. The host list opens the thread on a row tap.
 */
public class Adapter_concern_list extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private Activity activity;
    private String[] array_date, array_status, array_id, array_subject, array_message;

    public Adapter_concern_list(Activity activity, String[] array_date, String[] array_status, String[] array_id, String[] array_subject, String[] array_message) {
        this.activity = activity;
        this.array_date = array_date;
        this.array_status = array_status;
        this.array_id = array_id;
        this.array_subject = array_subject;
        this.array_message = array_message;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The date array sets the row count; the subject, message and status arrays must be at
        // least as long.
        return array_date.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView tv_subject, tv_message, tv_date, tv_status;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and tagged with its holder only when there is no view to reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_concern, null);
            holder = new ViewHolder();
            holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_subject.setText(Html.fromHtml(array_subject[position]));
        holder.tv_message.setText(Html.fromHtml(array_message[position]));
        holder.tv_date.setText("Date:-  " + array_date[position]);
        // The list sends an empty status for every concern; the line shows only when one is given.
        if (array_status[position].equalsIgnoreCase("") || array_status[position].equalsIgnoreCase("null")) {
            holder.tv_status.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a reused row may still be GONE from an
            // earlier row that had no status.
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_status.setText(array_status[position]);
        }
        return convertView;
    }
}
