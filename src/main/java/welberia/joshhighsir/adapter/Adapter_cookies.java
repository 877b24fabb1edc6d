/*
 * Lists rows of three parallel strings (date, type and runs), taken by position and rendered
 * through Html.fromHtml into list_item_cookies. getCount uses the date array's length, so the runs
 * and type arrays must be at least as long. Rows are inflated once and then refilled through the
 * ViewHolder kept in the view tag.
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

public class Adapter_cookies extends BaseAdapter implements OnClickListener {
	private static LayoutInflater inflater = null;
	private Activity activity;
	private String[] array_date,array_type,array_runs;
	
	/**
	 * The arguments come in the order date, runs, type.
	 */
	public Adapter_cookies(Activity activity, String[] array_date,String[] array_runs,String[] array_type) {
		this.activity = activity;
		this.array_date = array_date;
		this.array_runs=array_runs;
		this.array_type=array_type;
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
		public TextView tv_date,tv_type,tv_runs;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_cookies, null);
			holder = new ViewHolder();
			holder.tv_type=(TextView)convertView.findViewById(R.id.tv_type);
			holder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
			holder.tv_runs=(TextView)convertView.findViewById(R.id.tv_runs);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three texts are set on every bind, so no text from a previously shown row remains in
		// a recycled view.
		holder.tv_runs.setText(Html.fromHtml(array_runs[position]));
		holder.tv_type.setText(Html.fromHtml(array_type[position]));
		holder.tv_date.setText(Html.fromHtml(array_date[position]));
		return convertView;
	}
	
	@Override
	public void onClick(View view) {
	}

}
