/*
 * Lists enrollment history entries from parallel arrays by position: date and time, two phone
 * numbers, a target and a "Show Location" link on each row. Tapping the link hands the row's
 * position back to the hosting activity, which must be an Enrollment_history. getCount follows the
 * date array, so the other arrays must be at least as long. Rows come from
 * list_items_for_enrollment_history and reuse a ViewHolder kept in the view tag.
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
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.Enrollment_history;

public class Adapter_enrollment_history extends BaseAdapter implements OnClickListener {
	private static LayoutInflater inflater = null;
	private Activity activity;
	private String[] array_date, array_activation_target, array_time, array_location,array_idea_no,array_vodafone_no;
	String action_type;
	
	/**
	 * The argument order differs from the field order: the target comes before the date, and the
	 * vodafone array comes last, after action_type.
	 */
	public Adapter_enrollment_history(Activity activity, String[] array_activation_target,String[] array_date, String[] array_time,	String[] array_location,String[] array_idea_no,String action_type,String[] array_vodafone_no) {
		this.activity = activity;
		this.array_activation_target = array_activation_target;
		this.array_date = array_date;
		this.array_time = array_time;
		this.array_location = array_location;
		this.action_type = action_type;
		this.array_idea_no=array_idea_no;
		this.array_vodafone_no=array_vodafone_no;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return array_date.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView tv_date, tv_credit, tv_debit, tv_details;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_items_for_enrollment_history, null);
			holder = new ViewHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_credit = (TextView) convertView.findViewById(R.id.tv_credit);
			holder.tv_debit = (TextView) convertView.findViewById(R.id.tv_debit);
			holder.tv_details = (TextView) convertView.findViewById(R.id.tv_details);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Example: date "01/02" and time "10:30" display as "Date(Time): 01/02 (10:30)".
		holder.tv_date.setText("Date(Time): "+array_date[position]+" ("+array_time[position]+")");
		// Both numbers share one text view and are split onto two lines by a newline.
		holder.tv_credit.setText("Vodafone No.:  "+array_vodafone_no[position]+"\nIdea No.:  "+ array_idea_no[position]);
		holder.tv_debit.setText("Target:  "+array_activation_target[position]);
		holder.tv_details.setText(Html.fromHtml("<u>Show Location</u>"));

		// The cast requires the adapter's activity to be an Enrollment_history; any other activity
		// throws ClassCastException on a tap. The listener is replaced on each bind, so it always
		// passes the current position.
		holder.tv_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Enrollment_history) activity).show_loaction(position);
			}
		});
		
		return convertView;
	}

	@Override
	public void onClick(View view) {
	}

	private class OnItemClickListener implements OnClickListener {
		private int mPosition;

		OnItemClickListener(int position) {
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {

		}

	}

}
