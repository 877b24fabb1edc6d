/*
 * Shows a team list in which each ListView row displays three HTML-rendered values from parallel
 * arrays: a name, a `dstcount` and a `fos` count. `array_name` sets the row count, and the two
 * count arrays must be at least as long. The view-holder pattern reuses inflated rows, and all
 * three text fields are rewritten on every bind.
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

public class Adapter_myteamrm extends BaseAdapter implements View.OnClickListener {
    private Activity activity;
    private String[] array_name, array_dstcount,array_foscount , array_mobile;
    private static LayoutInflater inflater = null;
    public static class ViewHolder{
        public TextView t1,t2,t3;
    }


    /**
     * `array_mobile` is stored with the other arrays but never read when binding a row.
     */
    public Adapter_myteamrm(Activity a, String[] array_name, String[] array_mobile, String[] array_dstcount, String[] array_foscount) {
        activity = a;
        this.array_name=array_name;
        this.array_dstcount=array_dstcount;
        this.array_foscount=array_foscount;
        this.array_mobile=array_mobile;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        return array_name.length;
    }
    public Object getItem(int position) {
        return position;}
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View vi, ViewGroup parent) {
        ViewHolder holder;
        if (vi == null) {
            vi= inflater.inflate(R.layout.list_item_team_rm, null);
            holder = new ViewHolder();
            holder.t1=(TextView)vi.findViewById(R.id.t1);
            holder.t2=(TextView)vi.findViewById(R.id.t2);
            holder.t3=(TextView)vi.findViewById(R.id.t3);
            vi.setTag(holder);
        }
        else{
            holder = (ViewHolder) vi.getTag();
        }
        // The fields map in order: `t1` is the name, `t2` is `array_dstcount` and `t3` is
        // `array_foscount`. Markup such as "<b>5</b>" is rendered rather than shown literally.
        holder.t1.setText(Html.fromHtml(array_name[position]));
        holder.t2.setText(Html.fromHtml(array_dstcount[position]));
        holder.t3.setText(Html.fromHtml(array_foscount[position]));

        return vi;
    }

    public void onClick(View v) {

    }
}
