/*
 * Builds rows for a list of distributors from parallel arrays by position: a picture, a name
 * rendered through Html.fromHtml, a mobile number, an FOS count and an approval status. getCount
 * follows the name array, so the other four arrays must be at least as long. Each row also gets a
 * call button that opens the dialer with that row's number. Rows come from
 * list_item_distributors_list and reuse their ViewHolder through the view tag.
 */
package welberia.joshhighsir.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.utils.CircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class Adapter_distributor_list extends BaseAdapter implements OnClickListener {
	private static LayoutInflater inflater = null;
	private Activity activity;
	private String[] array_mobile, array_UserApprovedStatus, array_image;
	private String[] array_bakery, array_foscount;
	
	public Adapter_distributor_list(Activity activity, String[] array_image,String[] array_bakery, String[] array_mobile,String[] array_foscount, String[] array_UserApprovedStatus) {
		this.array_image=array_image;
		this.array_bakery = array_bakery;
		this.array_mobile = array_mobile;
		this.array_UserApprovedStatus = array_UserApprovedStatus;
		this.array_foscount = array_foscount;
		this.activity=activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return array_bakery.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView tv_bakery, tv_mobile, tv_foscount;
		ImageView iv_bakery,iv_call;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_distributors_list, null);
			holder = new ViewHolder();
			holder.tv_bakery = (TextView) convertView.findViewById(R.id.tv_bakery);
			holder.iv_bakery=(ImageView)convertView.findViewById(R.id.iv_bakery);
			holder.tv_foscount = (TextView) convertView.findViewById(R.id.tv_foscount);
			holder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			holder.iv_call = (ImageView) convertView.findViewById(R.id.iv_call);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_bakery.setText(Html.fromHtml(array_bakery[position]));
		holder.tv_mobile.setText("Mobile:  "+array_mobile[position]);

		// An empty count hides the text, but INVISIBLE keeps its space in the layout. The else
		// branch sets VISIBLE again, so a recycled row that was hidden earlier shows its count
		// again.
		if (array_foscount[position].equalsIgnoreCase("")) {
			holder.tv_foscount.setVisibility(View.INVISIBLE);
		} else {
			holder.tv_foscount.setVisibility(View.VISIBLE);
			holder.tv_foscount.setText("FOS:  " + array_foscount[position]);
		}
		// An empty or "null" image path shows img_user. Otherwise Glide shows the stub placeholder
		// while loading, then a circle-cropped picture.
		if (array_image[position].equalsIgnoreCase("") || array_image[position].equalsIgnoreCase("null")) {
			holder.iv_bakery.setImageResource(R.drawable.img_user);
		} else {
			Glide.with(activity).load(array_image[position])
					.crossFade()
					.bitmapTransform(new CircleTransform(activity))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.stub)
					.into(holder.iv_bakery);
		}

		// The status picks the background behind the picture: "0" gives circle_green, "1" gives
		// bg_circle_green, and anything else gives circle_red.
		if (array_UserApprovedStatus[position].equalsIgnoreCase("0")) {
			holder.iv_bakery.setBackgroundResource(R.drawable.circle_green);
		} else if(array_UserApprovedStatus[position].equalsIgnoreCase("1")){
			holder.iv_bakery.setBackgroundResource(R.drawable.bg_circle_green);
		}
		else {
			holder.iv_bakery.setBackgroundResource(R.drawable.circle_red);
		}
		
		// A new listener is set on every bind and replaces the one from the row this view showed
		// before, so the button always dials the number at the current position.
		holder.iv_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			 	// ACTION_DIAL opens the dialer with "tel:" plus the row's number filled in; the
			 	// user still places the call.
			 	Intent intent = new Intent(Intent.ACTION_DIAL);
		        intent.setData(Uri.parse("tel:"+ array_mobile[position]));
		        activity.startActivity(intent);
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
