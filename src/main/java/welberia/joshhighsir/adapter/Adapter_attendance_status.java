/*
 * Supplies a grid of tiles, each showing a count above a label, taken from two parallel string
 * arrays at the same position. A tile view is inflated only when none can be reused; its two text
 * views are kept in a ViewHolder tag and refilled each time the tile is reused.
 */
package welberia.joshhighsir.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import welberia.joshhighsir.R;

/**
 * Dashboard tiles: a count over its label, one per array_text entry; array_count holds the counts
 * at the same positions.
 */
public class Adapter_attendance_status extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private Activity activity;
    private String[] array_count, array_text;

    public Adapter_attendance_status(Activity activity, String[] array_count, String[] array_text) {
        this.activity = activity;
        this.array_count = array_count;
        this.array_text = array_text;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The label array sets the tile count; the count array must be at least as long.
        return array_text.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView tv_count, tv_text;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when the grid has no view to reuse; a reused view brings its holder back
        // in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_attendance_status, null);
            holder = new ViewHolder();
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Counts are strings, so setText shows them exactly as given, with no number formatting.
        holder.tv_count.setText(array_count[position]);
        holder.tv_text.setText(array_text[position]);
        return convertView;
    }
}
