/*
 * Binds parallel arrays of sender, message, date and status into ListView rows, with
 * `array_message` setting the row count. The three text fields are rendered from HTML. The status
 * icon depends on the list type: in "message" lists it marks each row as viewed or new, and in any
 * other type every row shows the same cloud icon.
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

public class Adapter_messageforme extends BaseAdapter implements View.OnClickListener {
    private Activity activity;
    private String[] array_sender,array_message,array_date,array_status;
    String str_type;
    private static LayoutInflater inflater = null;
    public static class ViewHolder{
        public TextView tv_sender,tv_message,tv_date;
       ImageView iv_status;
    }


    /**
     * The `array_status` entries are only read when `str_type` is "message", in any case. Every
     * other array must be at least as long as `array_message`.
     */
    public Adapter_messageforme(Activity a, String[] array_sender,String[] array_message, String[] array_date, String[] array_status,String str_type) {
        activity = a;
        this.array_date=array_date;
        this.array_message=array_message;
        this.array_sender=array_sender;
        this.array_status=array_status;
        this.str_type=str_type;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        return array_message.length;
    }
    public Object getItem(int position) {
        return position;}
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View vi, ViewGroup parent) {
        ViewHolder holder;
        if (vi == null) {
            vi= inflater.inflate(R.layout.list_item_messageforme, null);
            holder = new ViewHolder();
            holder.tv_sender=(TextView)vi.findViewById(R.id.tv_sender);
            holder.tv_message=(TextView)vi.findViewById(R.id.tv_message);
            holder.tv_date=(TextView)vi.findViewById(R.id.tv_date);
            holder.iv_status=(ImageView) vi.findViewById(R.id.iv_status);
            vi.setTag(holder);
        }
        else{
            holder = (ViewHolder) vi.getTag();
        }
        holder.tv_sender.setText(Html.fromHtml(array_sender[position]));
        holder.tv_date.setText(Html.fromHtml(array_date[position]));
        holder.tv_message.setText(Html.fromHtml(array_message[position]));
        // The type is fixed per adapter, so all rows of one list take the same branch.
        if(str_type.equalsIgnoreCase("message")) {
            // Only an exact "R", in any case, counts as viewed. Anything else, including "" or "
            // R" with a space, gets the new icon.
            if (array_status[position].equalsIgnoreCase("R")) {
                holder.iv_status.setImageResource(R.drawable.icon_viewed);
            } else {
                holder.iv_status.setImageResource(R.drawable.icon_new);
            }
        }else{
            holder.iv_status.setImageResource(R.drawable.icon_cloud);
        }
        return vi;
    }

    public void onClick(View v) {

    }
}
