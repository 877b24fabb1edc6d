/*
 * Fills ListView rows for an attendance list from parallel arrays indexed by position, with
 * `array_bakery` setting the row count. Each row shows an HTML-rendered title, a circular photo or
 * a default image, and a call button that opens the dialer on the row's mobile number. The two
 * text lines depend on the stored "utype". "C" always gets a mobile number and a present count.
 * "D", "E" and "F" get either the same layout or a total count with a present percentage, chosen
 * by comparing the two number arrays per row.
 */
package welberia.joshhighsir.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.utils.CircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class Adapter_foswiseattendance extends BaseAdapter implements View.OnClickListener {
    private Activity activity;
    private String[] array_bakery, array_mobile,array_foscount,array_nextmno,array_image;

    BaseActivity ba = new BaseActivity();
    private static LayoutInflater inflater = null;
    public static class ViewHolder{
        public TextView tv_bakery,tv_foscount,tv_mobile;
        ImageView iv_call,iv_bakery;
    }


    /**
     * All arrays must be at least as long as `array_bakery`, because each is read at every bound
     * position.
     */
    public Adapter_foswiseattendance(Activity a, String[] array_image,String[] array_bakery, String[] array_mobile, String[] array_foscount,String[] array_nextmno) {
        this.array_image=array_image;
        this.array_bakery=array_bakery;
        this.array_mobile=array_mobile;
        this.array_foscount=array_foscount;
        this.array_nextmno=array_nextmno;
        activity = a;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        return array_bakery.length;
    }
    public Object getItem(int position) {
        return position;}
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View vi, ViewGroup parent) {
        ViewHolder holder;
        if (vi == null) {
            vi= inflater.inflate(R.layout.list_item_distributors_list, null);
            holder = new ViewHolder();
            holder.tv_bakery=(TextView)vi.findViewById(R.id.tv_bakery);
            holder.iv_bakery=(ImageView) vi.findViewById(R.id.iv_bakery);
            holder.tv_foscount=(TextView)vi.findViewById(R.id.tv_foscount);
            holder.tv_mobile=(TextView)vi.findViewById(R.id.tv_mobile);
            holder.iv_call=(ImageView)vi.findViewById(R.id.iv_call);
            vi.setTag(holder);
        }
        else{
            holder = (ViewHolder) vi.getTag();
        }
        holder.tv_bakery.setText(Html.fromHtml(array_bakery[position]));
        // If the user type is not C, D, E or F, neither text line is set. A recycled view then
        // keeps the text from the row it showed before.
        if (ba.get_spdata(activity, "utype").equalsIgnoreCase("C")) {
            holder.tv_mobile.setText("Mobile:  "+array_mobile[position]);
            holder.tv_foscount.setText("Present:  "+array_foscount[position]);
        }else if(ba.get_spdata(activity, "utype").equalsIgnoreCase("D")||ba.get_spdata(activity, "utype").equalsIgnoreCase("E")||ba.get_spdata(activity, "utype").equalsIgnoreCase("F")){
            // When the mobile equals `array_nextmno`, the row is treated as an individual.
            // Otherwise `array_nextmno` holds a count: nextmno "12" with foscount "75" shows
            // "Total FOS:  12" and "Present:  75 %".
            if(array_mobile[position].equalsIgnoreCase(array_nextmno[position])){
                holder.tv_mobile.setText("Mobile:  "+array_nextmno[position]);
                holder.tv_foscount.setText("Present:  "+array_foscount[position]);
            }else{
                holder.tv_mobile.setText("Total FOS:  "+array_nextmno[position]);
                holder.tv_foscount.setText("Present:  "+array_foscount[position]+" %");
            }
        }
        // The empty string or the literal "null" selects the bundled default image. Any other
        // value is loaded by Glide as a URL, with disk caching, a stub placeholder and a circle
        // transform.
        if((array_image[position].equalsIgnoreCase(""))||(array_image[position].equalsIgnoreCase("null"))){
            holder.iv_bakery.setImageResource(R.drawable.img_user);
        }else{
            Glide.with(activity).load(array_image[position])  .crossFade().bitmapTransform(new CircleTransform(activity)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.stub).into(holder.iv_bakery);
        }
        // Unlike the FOS list, every row here gets the same green ring regardless of status.
        holder.iv_bakery.setBackgroundResource(R.drawable.bg_circle_green);
        holder.iv_call.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The call always dials `array_mobile`, even in rows whose visible text
                        // shows a total count instead of the number.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" +array_mobile[position]));
                        activity.startActivity(intent);
                    }

                });
        return vi;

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
}
