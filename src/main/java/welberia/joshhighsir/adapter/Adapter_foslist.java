/*
 * Builds ListView rows for a list of people from parallel arrays indexed by position, with
 * `array_name` setting the row count. Each row shows an HTML-rendered name, mobile and status,
 * plus a circular profile photo loaded by Glide or a default image when the URL is "" or "null".
 * The ring behind the photo reflects the row's approval status. An edit icon, shown only to "D"
 * users when the list type is "change", opens a `Change_name` dialog. A call icon opens the phone
 * dialer with the row's number.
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
import welberia.joshhighsir.dialoges.Change_name;
import welberia.joshhighsir.utils.CircleTransform_new;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class Adapter_foslist extends BaseAdapter implements View.OnClickListener {
    private Activity activity;
    private String[] array_name, array_mobile, array_status,array_image,array_UserApprovedStatus;
    String str_tyy;
    BaseActivity ba = new BaseActivity();
    /**
     * This static field is shared by every instance and is overwritten by each constructor.
     */
    private static LayoutInflater inflater = null;
    public static class ViewHolder{
        public TextView tv_name,tv_mobile,tv_attendance;
        ImageView iv_edit,iv_call,iv_profile;
    }


    /**
     * `str_type` equal to "change" (any case) is the only value that can reveal the edit icon. All
     * arrays must be at least as long as `array_name`.
     */
    public Adapter_foslist(Activity a, String[] array_image,String[] array_name, String[] array_mobile, String[] array_status,String[] array_UserApprovedStatus,String str_type) {
        this.array_image=array_image;
        this.array_name=array_name;
        this.array_mobile=array_mobile;
        this.array_status=array_status;
        this.str_tyy=str_type;
        this.array_UserApprovedStatus=array_UserApprovedStatus;
        activity = a;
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
            vi= inflater.inflate(R.layout.list_item_fos_list, null);
            holder = new ViewHolder();
            holder.tv_name=(TextView)vi.findViewById(R.id.tv_name);
            holder.iv_profile=(ImageView)vi.findViewById(R.id.iv_profile);
            holder.tv_mobile=(TextView)vi.findViewById(R.id.tv_mobile);
            holder.tv_attendance=(TextView)vi.findViewById(R.id.tv_attendance);
            holder.iv_edit=(ImageView)vi.findViewById(R.id.iv_edit);
            holder.iv_call=(ImageView)vi.findViewById(R.id.iv_call);
            vi.setTag(holder);
        }
        else{
            holder = (ViewHolder) vi.getTag();
        }
        // `Html.fromHtml` renders any markup in the server strings, so for example "<b>Ravi</b>"
        // shows in bold rather than with its tags visible.
        holder.tv_name.setText(Html.fromHtml(array_name[position]));
        holder.tv_mobile.setText(Html.fromHtml(array_mobile[position]));
        holder.tv_attendance.setText(Html.fromHtml(array_status[position]));
        // Both the empty string and the literal text "null" count as no photo. Either case sets
        // the local default image, which also replaces any photo left in a recycled view.
        if((array_image[position].equalsIgnoreCase(""))||(array_image[position].equalsIgnoreCase("null"))){
            holder.iv_profile.setImageResource(R.drawable.img_user);
        }  else {
            // Glide caches the image on disk, shows the stub drawable while loading, and crops the
            // result to a circle.
            Glide.with(activity).load(array_image[position])  .crossFade().bitmapTransform(new CircleTransform_new(activity)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.stub).into(holder.iv_profile);
        }
        // Approval "0" and "1" pick two different green ring drawables. Any other value, including
        // "" or "null", falls through to the red ring.
        if(array_UserApprovedStatus[position].equalsIgnoreCase("0")){
            holder.iv_profile.setBackgroundResource(R.drawable.circle_green);
        }else   if(array_UserApprovedStatus[position].equalsIgnoreCase("1")){
            holder.iv_profile.setBackgroundResource(R.drawable.bg_circle_green);
        }else{
            holder.iv_profile.setBackgroundResource(R.drawable.circle_red);
        }
        // The user type comes from stored preferences under "utype". Both the "D" check and the
        // "change" check must pass, and otherwise the icon is set INVISIBLE so a recycled row
        // never keeps it.
        if (ba.get_spdata(activity, "utype").equalsIgnoreCase("D")) {
            if(str_tyy.equalsIgnoreCase("change")){
                holder.iv_edit.setVisibility(View.VISIBLE);
            }else{
                holder.iv_edit.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.iv_edit.setVisibility(View.INVISIBLE);
        }
        // The listeners are reattached on each bind so they capture the current `position`, not
        // the one the recycled view last showed.
        holder.iv_edit.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        new Change_name().show_dialog_method(activity,array_name[position],array_mobile[position]);

                    }

                });
        holder.iv_call.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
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
