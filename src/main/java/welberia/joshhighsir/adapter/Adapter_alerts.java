/*
 * Displays alert rows in a list: each row shows the sender, message and date at the same index of
 * three parallel arrays, and takes its background from a fourth, status array. getCount takes its
 * size from the message array, so the sender, date and status arrays must be at least that long.
 * getView inflates list_item_alerts only for a new row and caches its child views in a ViewHolder
 * kept in the view tag, so recycled rows skip the lookups and are only refilled.
 */
package welberia.joshhighsir.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;

public class Adapter_alerts extends BaseAdapter implements OnClickListener {
	/**
	 * Static, so it is shared by every instance and is set again from the given activity each time
	 * an adapter is built.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity;
	private String[] array_date,array_message,array_sender;
	private String[] array_status;
	String alert_type;

	public Adapter_alerts(Activity activity, String[] array_sender,String[] array_message,String[] array_date,String[] array_status,String alert_type) {
		this.activity = activity;
		this.array_date = array_date;
		this.array_message=array_message;
		this.array_sender=array_sender;
		this.array_status=array_status;
		this.alert_type=alert_type;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return array_message.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView tv_date,tv_sender,tv_mobile;
		ImageView iv_status;
		LinearLayout ll_main;
	}

	/**
	 * All three texts go through Html.fromHtml, so markup in the data is rendered rather than
	 * shown as raw tags.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_alerts, null);
			holder = new ViewHolder();
			holder.tv_sender=(TextView)convertView.findViewById(R.id.tv_sender);
			holder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
			holder.tv_mobile=(TextView)convertView.findViewById(R.id.tv_mobile);
			holder.iv_status=(ImageView)convertView.findViewById(R.id.iv_status);
			holder.ll_main=(LinearLayout)convertView.findViewById(R.id.ll_main);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_sender.setText(Html.fromHtml(array_sender[position]));
		holder.tv_mobile.setText(Html.fromHtml(array_message[position]));
		holder.tv_date.setText(Html.fromHtml(array_date[position]));
		
		// Status "1" and "5" both give button_blue; any other value, including an empty string,
		// gives button_green. A null status entry would throw here.
		if(array_status[position].equalsIgnoreCase("1"))
		{
			holder.ll_main.setBackground(activity.getResources().getDrawable(R.drawable.button_blue));
		}
		else if(array_status[position].equalsIgnoreCase("5"))
		{
			holder.ll_main.setBackground(activity.getResources().getDrawable(R.drawable.button_blue));
		}
		else
		{
			holder.ll_main.setBackground(activity.getResources().getDrawable(R.drawable.button_green));
		}
		// Only these two alert types, compared ignoring case, set the send icon; for other types
		// the icon view keeps whatever image it already holds.
		if(alert_type.equalsIgnoreCase("BirthdayAlert") || alert_type.equalsIgnoreCase("AttendanceAlert"))
		{
			holder.iv_status.setImageResource(android.R.drawable.ic_menu_send);
		}
		
		return convertView;
	}
	
	@Override
	public void onClick(View view) {
	}

}
