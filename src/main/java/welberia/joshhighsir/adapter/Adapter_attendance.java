/*
 * Fills attendance rows from parallel arrays indexed by position: date, check-in, check-out,
 * working hours, the two distances and a status. str_type chooses between two renderings:
 * "viewattendance" shows the raw check-in, check-out and hours strings, while any other value
 * derives every cell from the status. getCount follows the date array, so every array read for a
 * row must be at least that long. Rows are inflated from list_item_attendance once and then reused
 * through the ViewHolder kept in the view tag.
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

public class Adapter_attendance extends BaseAdapter implements OnClickListener {
	private static LayoutInflater inflater = null;
	private Activity activity;
	private String[] array_date,array_ci,array_co,array_wh;
	private String[] array_ci_distance;
	private String[] array_co_distance;
	private String[] array_status;
	String str_type;

	public Adapter_attendance(Activity activity, String[] array_date,String[] array_ci,String[] array_co,String[] array_wh,String[] array_ci_distance,String[] array_co_distance,String[] array_status,String str_type) {
		this.activity = activity;
		this.array_date = array_date;
		this.array_ci=array_ci;
		this.array_co=array_co;
		this.array_status=array_status;
		this.array_wh=array_wh;
		this.array_co_distance=array_co_distance;
		this.array_ci_distance=array_ci_distance;
		this.str_type=str_type;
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
		public TextView tv_date,tv_ci,tv_co,tv_wh;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_attendance, null);
			holder = new ViewHolder();
			holder.tv_ci=(TextView)convertView.findViewById(R.id.tv_ci);
			holder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
			holder.tv_co=(TextView)convertView.findViewById(R.id.tv_co);
			holder.tv_wh=(TextView)convertView.findViewById(R.id.tv_wh);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_date.setText(Html.fromHtml(array_date[position]));
		// The comparison ignores case; in this mode the status and distance arrays are not read.
		if(str_type.equalsIgnoreCase("viewattendance"))
		{
			holder.tv_ci.setText(Html.fromHtml(array_ci[position]));
			holder.tv_co.setText(Html.fromHtml(array_co[position]));
			holder.tv_wh.setText(Html.fromHtml(array_wh[position]));
		}
		else
		{

			// Weekly Off and Holiday show "0 Hrs" and "H" in orange.
			if (array_status[position].equalsIgnoreCase("Weekly Off")
					|| array_status[position].equalsIgnoreCase("Holiday")) {
				holder.tv_wh.setText(Html.fromHtml("<font color=\"#F8A51C\">0 Hrs</font>"));
				holder.tv_ci.setText(Html.fromHtml("<font color=\"#F8A51C\">H</font>"));
				holder.tv_co.setText(Html.fromHtml("<font color=\"#F8A51C\">H</font>"));
			} else {
				// Leave and Absent follow the same pattern as holidays, each with its own colour
				// and the letter L or A; these three checks compare the whole status string
				// ignoring case.
				if (array_status[position].equalsIgnoreCase("Leave")) {
					holder.tv_wh.setText(Html.fromHtml("<font color=\"#4AACC5\">0 Hrs</font>"));
					holder.tv_ci.setText(Html.fromHtml("<font color=\"#4AACC5\">L</font>"));
					holder.tv_co.setText(Html.fromHtml("<font color=\"#4AACC5\">L</font>"));
				} else {
					if (array_status[position].equalsIgnoreCase("Absent")) {
						holder.tv_wh.setText(Html.fromHtml("<font color=\"#C0504E\">0 Hrs</font>"));
						holder.tv_ci.setText(Html.fromHtml("<font color=\"#C0504E\">A</font>"));
						holder.tv_co.setText(Html.fromHtml("<font color=\"#C0504E\">A</font>"));
					} else {
						// Unlike the checks above, this is a case-sensitive substring test, so any
						// status containing "Half Day" lands here. The check-out cell shows the
						// status text itself instead of a time, and the hours are always red.
						if (array_status[position].contains("Half Day")) {
							holder.tv_wh.setText(Html.fromHtml("<font color=\"#FF0000\">" + array_wh[position] + " Hrs" + "</font>"));
							holder.tv_ci.setText(Html.fromHtml("<u>" + array_ci[position] + "</u><br><font color=\"#00AFC2\">" + array_ci_distance[position] + " Mtr. " + "away</font>"));
							holder.tv_co.setText(Html.fromHtml("<font color=\"#FF0000\">" + array_status[position] + "</font>"));
						} else {
							// A full working day: hours of "0" or the literal text "null" show as
							// red "0 Hrs"; any other value, e.g. "8.5", shows in black as "8.5
							// Hrs".
							if (array_wh[position].equalsIgnoreCase("0") || array_wh[position].equalsIgnoreCase("null")) {
								holder.tv_wh.setText(Html.fromHtml("<font color=\"#FF0000\">0 Hrs</font>"));
							} else {
								holder.tv_wh.setText(Html.fromHtml("<font color=\"#000000\">" + array_wh[position] + " Hrs" + "</font>"));
							}
							// The check-in time is underlined, with its distance on the next line;
							// with time "09:00" and distance "12" the cell reads "09:00" then "12
							// Mtr. away".
							holder.tv_ci.setText(Html.fromHtml("<u>" + array_ci[position] + "</u><br><font color=\"#00AFC2\">" + array_ci_distance[position] + " Mtr. " + "away</font>"));
							holder.tv_co.setText(Html.fromHtml("<u>" + array_co[position] + "</u><br><font color=\"#00AFC2\">" + array_co_distance[position] + " Mtr. " + "away</font>"));
						}
					}
				}
			}
		}
		return convertView;
	}
	
	@Override
	public void onClick(View view) {
	}

}
