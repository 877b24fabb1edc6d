/*
 * Feeds a ListView from parallel string arrays, where index i of every array describes the same
 * row. getView inflates a row only when no recycled view is offered, caches the row's child views
 * in a ViewHolder stored as the view's tag, and then refills the texts from the arrays at that
 * position. The photo goes through load_image, which Adapter_visibility also calls. The
 * constructor sets the static inflater, so it must run before any getView call.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Vartalaap history rows: subject, date, total participants, expenses and the first photo.
 * array_subject sets the row count. The host list opens the details on a row tap.
 */
public class Adapter_vartalaap extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private Activity activity;
    /**
     * getView reads subject, date, participants, expenses and image at the row position, so each
     * of those arrays must be at least as long as array_subject or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] array_subject, array_participants, array_distributor, array_expenses, array_lat, array_long, array_image, array_date, array_dse;

    public Adapter_vartalaap(Activity activity, String[] array_subject, String[] array_participants, String[] array_distributor, String[] array_expenses, String[] array_lat, String[] array_long, String[] array_image, String[] array_date, String[] array_dse) {
        this.activity = activity;
        this.array_subject = array_subject;
        this.array_participants = array_participants;
        this.array_distributor = array_distributor;
        this.array_expenses = array_expenses;
        this.array_lat = array_lat;
        this.array_long = array_long;
        this.array_image = array_image;
        this.array_date = array_date;
        this.array_dse = array_dse;
        // The inflater field is static, so the activity of the most recently built adapter
        // supplies it to every instance of this class.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // A null array_subject throws here; an empty one gives an empty list.
        return array_subject.length;
    }

    public Object getItem(int position) {
        // Returns the position itself, not an entry, so callers index the arrays themselves.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView tv_subject, tv_date, tv_participants, tv_expenses;
        ImageView iv_image;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled row, inflate one and tag it with a fresh holder so later reuse skips
        // the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_vartalaap, null);
            holder = new ViewHolder();
            holder.tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_participants = (TextView) convertView.findViewById(R.id.tv_participants);
            holder.tv_expenses = (TextView) convertView.findViewById(R.id.tv_expenses);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the subject is parsed as HTML, so markup there renders as styling while the other
        // fields show their raw text.
        holder.tv_subject.setText(Html.fromHtml(array_subject[position]));
        holder.tv_date.setText("Date:-  " + array_date[position]);
        holder.tv_participants.setText("Participants: " + array_participants[position]);
        holder.tv_expenses.setText("Expenses: " + array_expenses[position]);
        // Runs on every bind, including recycled rows, so the previous row's image is always
        // replaced by the stub or a new Glide load.
        load_image(activity, array_image[position], holder.iv_image);
        return convertView;
    }

    /**
     * An empty or "null" URL shows the stub image; anything else is loaded by Glide.
     */
    static void load_image(Activity activity, String url, ImageView iv) {
        // The null check comes first so equalsIgnoreCase is never called on null; the literal text
        // "null" counts as a missing URL.
        if (url == null || url.equalsIgnoreCase("") || url.equalsIgnoreCase("null")) {
            iv.setImageResource(R.drawable.stub);
        } else {
            // crossFade animates the swap from the stub placeholder to the loaded image, and
            // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
            Glide.with(activity).load(url).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.stub).into(iv);
        }
    }
}
