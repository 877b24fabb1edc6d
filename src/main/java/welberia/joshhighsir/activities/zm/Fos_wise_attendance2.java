/*
 * Shows a grid of attendance summaries for the person whose name and mobile number arrive in the
 * launching intent. onCreate builds the view, stamps today's date and, for user type F, calls
 * get_fos. get_fos posts the stored mobile, session key and circle name, plus that date and
 * mobile, to a web service on a background thread. The reply fills five parallel field arrays,
 * which go to Adapter_foswiseattendance on the UI thread. Tapping a cell opens
 * Fos_wise_attendance1 with that row's name and mobile, read from the same arrays by grid
 * position.
 */
package welberia.joshhighsir.activities.zm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.rm.Fos_wise_attendance1;
import welberia.joshhighsir.adapter.Adapter_foswiseattendance;
import welberia.joshhighsir.utils.CShowProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Fos_wise_attendance2 extends BaseActivity {

	TextView tv_error;
	EditText et_search;
	LinearLayout ll_searchpannel, rl_searchby;
	GridView gv_bakery;
	ProgressBar pb_bakery;

	/**
	 * Parallel arrays indexed by grid position; get_fos replaces all five together, so they always
	 * share one length.
	 */
	String[] array_name = { "Radhe", "Aadhe", "fgtdyfdh vbgd", "dftydr" },
			array_mobile = { "Radhe", "Aadhe", "", "" },
			array_image = { "Radhe", "Aadhe", "", "" },
			array_present = { "Radhe", "Aadhe", "fghfr fg",
					"fgthfy vcghnrfyf h" },
			array_nextmno = { "Radhe", "Aadhe", "fghfr fg",
					"fgthfy vcghnrfyf h" };

	String click_type = "before_search";
	Adapter_foswiseattendance abl;
	String string_message, string_success, string_date;
	ArrayList<String> array_list_count = new ArrayList<String>();
	String str_listtype = "1";
	CShowProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_distributor_list,
				frameLayout);
		tv_head.setText(getIntent().getStringExtra("name"));

		gv_bakery = (GridView) findViewById(R.id.gv_bakery);
		tv_error = (TextView) findViewById(R.id.tv_error);
		pb_bakery = (ProgressBar) findViewById(R.id.pb_bakery);
		et_search = (EditText) findViewById(R.id.et_search);
		ll_searchpannel = (LinearLayout) findViewById(R.id.ll_searchpannel);
		rl_searchby = (LinearLayout) findViewById(R.id.rl_searchby);
		progress = new CShowProgress();

		// The date is formatted as a four-digit year, two-digit month and two-digit day, joined by
		// hyphens; it is sent as MonthDate.
		str_listtype = "2";
		// collapse the search-by bar
		rl_searchby.getLayoutParams().height = 0;
		rl_searchby.getLayoutParams().width = 0;

		Date date1 = Calendar.getInstance().getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		string_date = dateFormat.format(date1);

		String string_usertype = get_spdata(getApplicationContext(), "utype");

		// For any other user type no request is made, so the grid never gets an adapter and stays
		// empty.
		if (string_usertype.equalsIgnoreCase("F")) {
			get_fos("https://api.example/AttendanceWebService.asmx/ZMRMAttendanceSummary");
		}

		gv_bakery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent(getApplicationContext(),
						Fos_wise_attendance1.class);
				// The position indexes the same arrays the adapter was built from, so the tapped
				// cell's name and mobile are forwarded.
				intent.putExtra("name", array_name[pos]);
				intent.putExtra("mobile", array_mobile[pos]);
				startActivity(intent);
			}
		});

	}

	/**
	 * Hides the grid and search panel and shows the spinner before the request starts. Every view
	 * change after the network call is posted back with runOnUiThread.
	 */
	public void get_fos(final String str_api) {
		gv_bakery.setVisibility(View.INVISIBLE);
		tv_error.setText("");
		pb_bakery.setVisibility(View.VISIBLE);
		ll_searchpannel.setVisibility(View.INVISIBLE);
		new Thread(new Runnable() {

			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(str_api);

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							5);
					nameValuePairs.add(new BasicNameValuePair("MobileNo",
							get_spdata(getApplicationContext(), "mobile")));
					nameValuePairs.add(new BasicNameValuePair("s_key",
							get_spdata(getApplicationContext(), "session_id")));
					nameValuePairs.add(new BasicNameValuePair("CircleName",
							get_spdata(getApplicationContext(), "circlename")));
                    nameValuePairs.add(new BasicNameValuePair("MonthDate",
							string_date));
					// RMNo is the mobile extra this screen was opened with, not the logged-in
					// user's own mobile.
					nameValuePairs.add(new BasicNameValuePair("RMNo",getIntent()
							.getStringExtra("mobile")));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					final String response = post_and_close(httpclient, httppost);

					try {
						// the response is a single JSON object; wrap it to parse as an array
						JSONArray jsonary = new JSONArray("[" + response
								+ "]");

						// After the wrapping above, this loop runs once, for the single reply
						// object.
						for (int i = 0; i < jsonary.length(); i++) {

							JSONObject json = (JSONObject) jsonary.get(i);
							string_success = json.getString("XCNF1");
							string_message = json.getString("XCNF2");

							if (string_success.equalsIgnoreCase("0X1")) {
								String str_details = json.getString("dstlists");
								try {
									JSONArray jsonary1 = new JSONArray(
											str_details);

									// All five arrays are sized from one list, so index j lines up
									// across them; a three-entry list gives five arrays of length
									// 3.
									array_mobile = new String[jsonary1.length()];
									array_name = new String[jsonary1.length()];
									array_image = new String[jsonary1.length()];
									array_present = new String[jsonary1
											.length()];
									array_nextmno = new String[jsonary1
											.length()];

									for (int j = 0; j < jsonary1.length(); j++) {
										JSONObject json1 = (JSONObject) jsonary1
												.get(j);
										array_name[j] = json1
												.getString("TMName");
										array_mobile[j] = json1.getString("TMNo");
										array_image[j] = json1
												.getString("imagepath");
										array_present[j] = json1
												.getString("Percentage");
										array_nextmno[j] = json1
												.getString("ActiveEmploye");

									}
								} catch (Exception e) {
									throw e;
								}
							}
						}
					} catch (Exception e) {
						// Rethrown parse errors reach the outer catch, so a malformed reply also
						// shows "Network Error", and a grid filled by an earlier load stays
						// hidden.
						throw e;
					}

					runOnUiThread(new Runnable() {

						public void run() {
							pb_bakery.setVisibility(View.INVISIBLE);
							// With the literal first, a null string_success falls to the else
							// branch instead of throwing.
							if ("0X1".equalsIgnoreCase(string_success)) {
								gv_bakery.setVisibility(View.VISIBLE);
								ll_searchpannel.setVisibility(View.VISIBLE);
								abl = new Adapter_foswiseattendance(
										Fos_wise_attendance2.this, array_image,
										array_name, array_mobile,
										array_present, array_nextmno);
								gv_bakery.setAdapter(abl);
							} else {
								// Shows the server's XCNF2 text; the grid and search panel stay
								// hidden from the earlier setup.
								tv_error.setText(string_message);
							}
						}
					});
				} catch (Exception e) {
					// Catches request and parse failures alike and reports them with one fixed
					// message.
					runOnUiThread(new Runnable() {

						public void run() {
							pb_bakery.setVisibility(View.INVISIBLE);
							tv_error.setText("Network Error");
						}
					});
				}
			}
		}).start();
	}

}
