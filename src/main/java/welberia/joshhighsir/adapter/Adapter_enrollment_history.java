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

/**
 * Adapter for enrollment history rows. array_date sets the row count. Constructor parameters are
 * positional, so their order must match the caller's arrays.
 */
public class Adapter_enrollment_history extends BaseAdapter implements OnClickListener {
	private static LayoutInflater inflater = null;
	private Activity activity;
	private String[] array_date, array_name, array_mobile, array_enrolledby,status,SubDType;
	String action_type;
	
	public Adapter_enrollment_history(Activity activity, String[] array_name,String[] array_date, String[] array_mobile,	String[] array_enrolledby,String[] status,String action_type,String[] SubDType) {
		this.activity = activity;
		this.array_name = array_name;
		this.array_date = array_date;
		this.array_mobile = array_mobile;
		this.array_enrolledby = array_enrolledby;
		this.action_type = action_type;
		this.status=status;
		this.SubDType=SubDType;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return array_date.length;
	}

	/**
	 * Returns the index, not the row data.
	 */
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
		
		// Example: date "01/02 10:30" and mobile "98xxxx" display as "Date(Time): 01/02 10:30
		// (98xxxx)".
		holder.tv_date.setText("Date(Time): "+array_date[position]+" ("+array_mobile[position]+")");
		// Shows SubDType and status under fixed labels, and array_name as the target.
		holder.tv_credit.setText("Vodafone No.:  "+SubDType[position]+"\nIdea No.:  "+ status[position]);
		holder.tv_debit.setText("Target:  "+array_name[position]);
		holder.tv_details.setText(Html.fromHtml("<u>Show Location</u>"));

		// Set on every bind so that a recycled row reports its current position. The host activity
		// must be Enrollment_history, or the cast fails when tapped.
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
