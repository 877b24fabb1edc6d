/*
 * Feeds speed-test results to an Android list view, one row per entry of the parallel string
 * arrays given to the constructor. getView inflates a row only when no view can be reused, keeps
 * its child views in a ViewHolder stored as the view's tag, and fills them from the arrays at the
 * row's position. The screenshot URL goes to Adapter_vartalaap.load_image.
 */
package welberia.joshhighsir.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import welberia.joshhighsir.R;

/**
 * Speed-test rows: customer name and mobile, upload and download speed, date and the screenshot.
 * array_name sets the row count. The host list opens the details on a row tap.
 */
public class Adapter_apeedtest extends BaseAdapter {
    /**
     * Taken from the activity in the constructor; the field is static, so each new adapter
     * replaces the inflater that earlier instances read.
     */
    private static LayoutInflater inflater = null;
    private Activity activity;
    private String[] array_name, array_mobile, array_upload, array_download, array_lat, array_long, array_image, array_date, array_time;

    public Adapter_apeedtest(Activity activity, String[] array_name, String[] array_mobile, String[] array_upload, String[] array_download, String[] array_lat, String[] array_long, String[] array_image, String[] array_date, String[] array_time) {
        this.activity = activity;
        this.array_name = array_name;
        this.array_mobile = array_mobile;
        this.array_upload = array_upload;
        this.array_download = array_download;
        this.array_lat = array_lat;
        this.array_long = array_long;
        this.array_image = array_image;
        this.array_date = array_date;
        this.array_time = array_time;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // Only the name array decides the row count, so every other array that getView reads must
        // be at least as long, or that row throws ArrayIndexOutOfBoundsException.
        return array_name.length;
    }

    public Object getItem(int position) {
        // Returns the position itself rather than row data; callers that need the record index the
        // arrays with it.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the looked-up child views of one row so a reused row skips the findViewById calls.
     */
    public static class ViewHolder {
        public TextView tv_name, tv_mobile, tv_upload, tv_download, tv_date;
        ImageView iv_image;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder set as the tag; otherwise the holder saved here earlier is read back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_speedtest, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            holder.tv_upload = (TextView) convertView.findViewById(R.id.tv_upload);
            holder.tv_download = (TextView) convertView.findViewById(R.id.tv_download);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Names go through Html.fromHtml, so markup in them is rendered rather than shown as text.
        holder.tv_name.setText(Html.fromHtml(array_name[position]));
        holder.tv_mobile.setText("Mobile:  " + array_mobile[position]);
        // Speeds are shown as sent, with a unit appended: an upload of 4.2 becomes "Upload: 4.2
        // Mbps".
        holder.tv_upload.setText("Upload: " + array_upload[position] + " Mbps");
        holder.tv_download.setText("Download: " + array_download[position] + " Mbps");
        // Date and time are joined with a single space after the prefix.
        holder.tv_date.setText("Date:-  " + array_date[position] + " " + array_time[position]);
        Adapter_vartalaap.load_image(activity, array_image[position], holder.iv_image);
        return convertView;
    }
}
