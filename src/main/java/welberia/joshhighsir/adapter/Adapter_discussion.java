/*
 * Renders a chat thread in which each row is either the user's own message or someone else's,
 * decided by comparing the row's sender with the value BaseActivity.get_spdata returns for
 * "mobile". One layout, list_item_discussion, holds both kinds of bubble; getView collapses the
 * unused one by giving it zero-size LayoutParams and sizes the used one by whether the row has an
 * attachment. Attachments and profile pictures load through Glide with full disk caching. All
 * arrays are indexed by position and getCount follows the sender array, so the others must be at
 * least as long.
 */
package welberia.joshhighsir.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.utils.CircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class Adapter_discussion extends BaseAdapter implements OnClickListener {
	private static LayoutInflater inflater = null;
	private Activity activity;
	private String[] array_date,array_message,array_sender,array_attachment,array_userimage;
	private String[] array_name;
	String str_type;
	BaseActivity ba=new BaseActivity();
	
	public Adapter_discussion(Activity activity, String[] array_sender, String[] array_message,String[] array_date,String[] array_attachment,String[] array_name, String str_type,String[] array_userimage) {
		this.activity = activity;
		this.array_date = array_date;
		this.array_message=array_message;
		this.array_sender=array_sender;
		this.array_attachment=array_attachment;	
		this.array_name=array_name;
		this.str_type=str_type;
		this.array_userimage=array_userimage;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return array_sender.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		TextView tv_date_other,tv_date_my,tv_message_my,tv_message_other;
		TextView tv_sendby;
		ImageView iv_image_my,iv_image_other,iv_profileimage;
		LinearLayout ll_other,ll_my,ll_image_my,ll_image_other;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_discussion, null);
			holder = new ViewHolder();
			holder.tv_message_other=(TextView)convertView.findViewById(R.id.tv_message_other);
			holder.tv_sendby=(TextView)convertView.findViewById(R.id.tv_sendby);
			holder.tv_message_my=(TextView)convertView.findViewById(R.id.tv_message_my);
			holder.tv_date_other=(TextView)convertView.findViewById(R.id.tv_date_other);
			holder.tv_date_my=(TextView)convertView.findViewById(R.id.tv_date_my);

			holder.ll_other=(LinearLayout)convertView.findViewById(R.id.ll_other);
			holder.ll_my=(LinearLayout)convertView.findViewById(R.id.ll_my);
			holder.ll_image_my=(LinearLayout)convertView.findViewById(R.id.ll_image_my);
			holder.iv_image_my=(ImageView)convertView.findViewById(R.id.iv_image_my);
			holder.ll_image_other=(LinearLayout)convertView.findViewById(R.id.ll_image_other);
			holder.iv_image_other=(ImageView)convertView.findViewById(R.id.iv_image_other);
			holder.iv_profileimage=(ImageView)convertView.findViewById(R.id.iv_profileimage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The comparison ignores case; a sender equal to the stored mobile value is drawn on the
		// own-message side.
		if(array_sender[position].equalsIgnoreCase(BaseActivity.get_spdata(activity,"mobile")))
		{			
			holder.tv_date_my.setText(array_date[position]);
			holder.tv_message_my.setText(array_message[position]);
			// A width and height of 0 hide the other-side bubble. Because rows are recycled, each
			// branch resets both containers, so a row never keeps the layout of the item it showed
			// before.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
			holder.ll_other.setLayoutParams(lp);

			// An empty string or the literal "null" means there is no attachment: the image box
			// shrinks to nothing and the message bubble takes the full width.
			if(array_attachment[position].equalsIgnoreCase("") || array_attachment[position].equalsIgnoreCase("null"))
			{
				lp = new LinearLayout.LayoutParams(0, 0);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.ll_image_my.setLayoutParams(lp);
				holder.ll_my.setLayoutParams(lp1);
			}
			else
			{
				// With an attachment, the image box and the bubble are both 600 pixels wide, and
				// the bubble is aligned to the right edge.
				lp = new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.ll_image_my.setLayoutParams(lp);
				lp = new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity=Gravity.RIGHT;
				holder.ll_my.setLayoutParams(lp);
				Glide.with(activity).load(array_attachment[position]).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv_image_my);
			}

		}
		else
		{
			holder.tv_message_other.setText(array_message[position]);
			// Only the sender's name is underlined through HTML; messages and dates on both sides
			// are set as plain text.
			holder.tv_sendby.setText(Html.fromHtml("<u>" + array_name[position]+ "</u>"));
			holder.tv_date_other.setText(array_date[position]);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
			holder.ll_my.setLayoutParams(lp);
			
			// This uses the same empty-or-"null" rule as attachments, with user_icon as the
			// default. Otherwise the picture loads a half-size thumbnail first and is reshaped by
			// CircleTransform.
			if(array_userimage[position].equalsIgnoreCase("") || array_userimage[position].equalsIgnoreCase("null"))
			{
				holder.iv_profileimage.setImageResource(R.drawable.user_icon);
			}
			else
			{
				Glide.with(activity).load(array_userimage[position]).crossFade().thumbnail(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).bitmapTransform(new CircleTransform(activity)).into(holder.iv_profileimage);
			}

			if(array_attachment[position].equalsIgnoreCase("") || array_attachment[position].equalsIgnoreCase("null"))
			{
				lp = new LinearLayout.LayoutParams(0,0);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.ll_image_other.setLayoutParams(lp);
				holder.ll_other.setLayoutParams(lp1);
			}
			else
			{
				// Mirrors the own-message case, with the 600-pixel bubble aligned to the left
				// instead.
				lp = new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.ll_image_other.setLayoutParams(lp);
				lp = new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity=Gravity.LEFT;
				holder.ll_other.setLayoutParams(lp);
				Glide.with(activity).load(array_attachment[position]).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv_image_other);
			}
		}
		return convertView;
	}
	
	@Override
	public void onClick(View view) {
	}

}
