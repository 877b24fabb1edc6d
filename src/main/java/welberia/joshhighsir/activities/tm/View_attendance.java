/*
 * Shows an attendance summary whose content depends on the "utype" value read with get_spdata.
 * Type "C" gets a per-FOS check-in/check-out list. Type "E" gets a TM list that drills down to the
 * distributors of one TM. Any other type gets a distributor list directly. Each of the three
 * loaders posts the stored mobile, session key and circle name on a worker thread, parses the JSON
 * reply into the shared field arrays, then switches to the UI thread to bind an Adapter_attendance
 * or show an error. Item clicks and onBackPressed move between these lists using listtype.
 */
package welberia.joshhighsir.activities.tm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.adapter.Adapter_attendance;
import welberia.joshhighsir.utils.CShowProgress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class View_attendance extends BaseActivity {
	ListView lv_dist;
	TextView tv_error,h1,h2,h3,h4;
	/**
	 * Written by the worker thread and read afterwards in runOnUiThread. Holds the reply's XCNF1
	 * and XCNF2 values, or "" plus a fixed message when parsing fails, so that the UI branch falls
	 * to the error text.
	 */
	String string_success,string_message;
	/**
	 * These arrays and the ones below are parallel: index j in each describes the same list row.
	 * Every list loaded by get_attendance or get_tmlists has one extra slot at the end for the
	 * totals row.
	 */
	String[] array_name,array_OfficeOpenTime,array_OfficeCloseTime;
	String[] array_mobile,array_strength,array_present,array_absent,array_image,array_address,array_workinghour;
	CShowProgress progress;
	/**
	 * Running sums of FosCount, TotalPresent and TotalAbsent over the loaded rows. get_attendance
	 * and get_tmlists reset them to zero first, so repeated drill-down and back loads do not add
	 * onto the previous list.
	 */
	int total_strength=0,total_present=0,total_absent=0;
	/**
	 * "0" means the list came from get_attendance at start-up. "1" means the TM list shown to type
	 * "E". "2" means the distributor list of one TM reached from that TM list.
	 */
	String listtype="0";
	/**
	 * Filled by get_attendance_distributor for type "C", with length equal to the item count and
	 * no totals slot. array_date holds RetailerName and array_tl_status holds MobileNo.
	 * array_dist_lat and array_dist_lng are also reused by get_attendance for distributor
	 * coordinates.
	 */
	String[] array_dist_lat,array_dist_lng,array_ci_lat,array_ci_lng,array_co_lat,array_co_lng,array_ci_time,array_co_time,array_tl_status,array_date,array_co_distance,array_ci_distance,array_status,array_reason,array_markby;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen layout is inflated into the frameLayout inherited from BaseActivity, so the
		// views looked up below exist only after this call.
		getLayoutInflater().inflate(R.layout.activity_v_iew__attendance, frameLayout);
		tv_head.setText("View Attendance");
		lv_dist=(ListView)findViewById(R.id.lv_dist);
		tv_error=(TextView)findViewById(R.id.tv_error);
		h1=(TextView)findViewById(R.id.h1);
		h2=(TextView)findViewById(R.id.h2);
		h3=(TextView)findViewById(R.id.h3);
		h4=(TextView)findViewById(R.id.h4);
		progress=new CShowProgress();
		lv_dist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A type "C" row opens Single_fos_details with the row's RetailerName as "name"
				// and MobileNo as "mobile", taken from the arrays that get_attendance_distributor
				// filled.
				if(get_spdata(View_attendance.this, "utype").equalsIgnoreCase("C")){
					Context context = getApplicationContext();
					Intent intent = new Intent(context, Single_fos_details.class);
					intent.putExtra("name", array_date[arg2]);
					intent.putExtra("mobile",array_tl_status[arg2]);
					startActivity(intent);
				}else if(arg2<array_name.length-1){
					// In the TM list, a click reloads the screen with that TM's distributors:
					// array_mobile holds TMNo here and is sent as the TMNo form field. listtype
					// becomes "2" so that back returns to the TM list.
					if(listtype.equalsIgnoreCase("1")){
						tv_head.setText(array_name[arg2]);
						listtype="2";
						h1.setText("Distributor");
						get_attendance("https://attendance.example/JoshAttendanceWebService.asmx/RMWiseTMWiseDistributorWiseViewAttendance", array_mobile[arg2]);
					}else{
						// A distributor row, from the start-up list or the drilled-down one, opens
						// Distributor_withfos. The row's contact, office hours, address,
						// coordinates and FOS count are passed as extras.
						Intent sub_menu = new Intent(View_attendance.this, Distributor_withfos.class);
						sub_menu.putExtra("name", array_name[arg2]);
						sub_menu.putExtra("mobile", array_mobile[arg2]);
						sub_menu.putExtra("image",array_image[arg2]);
						sub_menu.putExtra("OfficeOpenTime",array_OfficeOpenTime[arg2]);
						sub_menu.putExtra("OfficeCloseTime",array_OfficeCloseTime[arg2]);
						sub_menu.putExtra("address",array_address[arg2]);
						sub_menu.putExtra("Latitude",array_dist_lat[arg2]);
						sub_menu.putExtra("Longitude",array_dist_lng[arg2]);
						sub_menu.putExtra("workinghour",array_workinghour[arg2]);
						sub_menu.putExtra("FosCount",array_strength[arg2]);
						startActivity(sub_menu);
					}
				}
				
			}
		});
		// Column headings and the loader are chosen by user type. The click listener above
		// branches on the same "utype" value and listtype, so the two must stay in step.
		if(get_spdata(View_attendance.this, "utype").equalsIgnoreCase("C")){
			h1.setText("FOS");
			h2.setText("Check-In");
			h3.setText("Check-Out");
			h4.setText("Working Hrs.");
			get_attendance_distributor();
		}else if(get_spdata(View_attendance.this, "utype").equalsIgnoreCase("E")){
			h1.setText("TM Name");
			listtype="1";
			get_tmlists();
		}else{
			// Types other than "C" and "E" load the distributor list with an empty TMNo and keep
			// listtype at "0".
			get_attendance("https://attendance.example/JoshAttendanceWebService.asmx/TMWiseViewAttendance","");
		}
		
	}
	/**
	 * url selects the endpoint. tm_mobile is sent as TMNo and is empty for the start-up load. The
	 * progress dialog is shown here and hidden in every outcome below, on the UI thread.
	 */
	public void get_attendance(final String url,final String tm_mobile){
		total_strength=0; total_present=0; total_absent=0;
		// The list is hidden and the old error cleared while the request runs. Only the success
		// branch makes the list visible again.
		lv_dist.setVisibility(View.INVISIBLE);
		tv_error.setText("");
		progress.showProgress(this);
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);
					List<NameValuePair> pairs = new ArrayList<NameValuePair>(3);
					pairs.add(new BasicNameValuePair("MobileNo",get_spdata(View_attendance.this, "mobile")));
					pairs.add(new BasicNameValuePair("s_key", get_spdata(View_attendance.this, "session_id")));
					pairs.add(new BasicNameValuePair("CircleName",get_spdata(View_attendance.this, "circlename")));
					pairs.add(new BasicNameValuePair("TMNo",tm_mobile));
					httppost.setEntity(new UrlEncodedFormEntity(pairs));
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					final String response = httpclient.execute(httppost,responseHandler);
					try{
						// The reply body is wrapped in brackets so that a single JSON object
						// parses as a one-element array. The loop then reads XCNF1, XCNF2 and
						// dstlists from that object.
						JSONArray Jarray = new JSONArray("["+response+"]");
						for (int i = 0; i < Jarray.length(); i++){
							JSONObject Jasonobject = (JSONObject)Jarray.get(i);
							string_success=Jasonobject.getString("XCNF1");
							string_message=Jasonobject.getString("XCNF2");
							// Only this exact code, compared case-insensitively, is treated as
							// success. Any other code leaves string_message from XCNF2 for the
							// error text.
							if(string_success.equalsIgnoreCase("0X1")){
								String string_distributorlist=Jasonobject.getString("dstlists");
								try{
									JSONArray JD_Items = new JSONArray(string_distributorlist);
									// Every array gets one more slot than there are items, so the
									// totals row can be written at the last index on the UI
									// thread.
									array_name=new String[JD_Items.length()+1];
									array_mobile=new String[JD_Items.length()+1];
									array_strength=new String[JD_Items.length()+1];
									array_absent=new String[JD_Items.length()+1];
									array_present=new String[JD_Items.length()+1];
									array_image=new String[JD_Items.length()+1];
									array_OfficeOpenTime=new String[JD_Items.length()+1];
									array_OfficeCloseTime=new String[JD_Items.length()+1];
									array_address=new String[JD_Items.length()+1];
									array_workinghour=new String[JD_Items.length()+1];
									array_dist_lat=new String[JD_Items.length()+1];
									array_dist_lng=new String[JD_Items.length()+1];
									for (int j = 0; j < JD_Items.length(); j++){
										JSONObject JDO_Items = (JSONObject)JD_Items.get(j);
										array_dist_lat[j]=JDO_Items.getString("Latitude");
										array_dist_lng[j]=JDO_Items.getString("Longitude");
										array_name[j]=JDO_Items.getString("DistributorName");
										array_mobile[j]=JDO_Items.getString("DistributorNo");
										array_strength[j]=JDO_Items.getString("FosCount");
										array_absent[j]=JDO_Items.getString("TotalAbsent");
										array_present[j]=JDO_Items.getString("TotalPresent");
										array_image[j]=JDO_Items.getString("imagepath");
										array_OfficeOpenTime[j]=JDO_Items.getString("OfficeOpenTime");
										array_OfficeCloseTime[j]=JDO_Items.getString("OfficeCloseTime");
										array_address[j]=JDO_Items.getString("Address");
										array_workinghour[j]=JDO_Items.getString("WorkingHours");
										// Counts must parse as integers. A non-numeric FosCount,
										// TotalPresent or TotalAbsent throws into the catch below,
										// which clears string_success so that an error is shown
										// instead of a partial list.
										total_strength=Integer.parseInt(array_strength[j])+total_strength;
										total_present=Integer.parseInt(array_present[j])+total_present;
										total_absent=Integer.parseInt(array_absent[j])+total_absent;
									}					
								}catch(Exception e){string_success="";string_message="Unable to load attendance. Please try again.";}
							}
						}
					}catch(Exception d){string_success="";string_message="Unable to load attendance. Please try again.";}
					runOnUiThread(new Runnable() {
						public void run() {
							progress.hideProgress();
							// For example, two distributors with FosCount 5 and 3 give
							// total_strength 8, so the totals row at index 2 shows "<b>8</b>" in
							// the strength column.
							if(string_success.equalsIgnoreCase("0X1")){
								// the extra last row holds the totals
								array_name[array_name.length-1]="<b>Total</b>";
								// array_name.length is used as the index for every array because
								// all of them were allocated with the same length in the worker.
								array_mobile[array_name.length-1]="";
								array_strength[array_name.length-1]="<b>"+total_strength+"</b>";
								array_absent[array_name.length-1]="<b>"+total_absent+"</b>";
								array_present[array_name.length-1]="<b>"+total_present+"</b>";
								array_image[array_name.length-1]="";
								array_OfficeOpenTime[array_name.length-1]="";
								array_OfficeCloseTime[array_name.length-1]="";
								array_address[array_name.length-1]="";
								array_workinghour[array_name.length-1]="";
								lv_dist.setVisibility(View.VISIBLE);
								// In this mode the adapter receives name, strength, present and
								// absent, with array_mobile in all three remaining array slots,
								// and the mode string "viewattendance".
								Adapter_attendance adapter_dist=new Adapter_attendance(View_attendance.this,array_name,array_strength,array_present,array_absent,array_mobile,array_mobile,array_mobile,"viewattendance");
								lv_dist.setAdapter(adapter_dist);
							}else{
								tv_error.setText(string_message);
							}
						};
					});	
				} catch (Exception e) {
					// Any failure of the HTTP call itself, including a non-success HTTP status
					// rejected by BasicResponseHandler, lands here and shows the connectivity
					// message.
					runOnUiThread(new Runnable() {
						public void run() {
							progress.hideProgress();
							tv_error.setText("We can not detect any internet connectivity. Please check your internet connection and try again.");
						};
					});
				}
			}
		}).start();
	}
	/**
	 * Same flow as get_attendance against the TM-wise endpoint with no TMNo field. Rows are keyed
	 * by TMName and TMNo, and the distributor-only columns are filled with "".
	 */
	public void get_tmlists(){
		total_strength=0; total_present=0; total_absent=0;
		lv_dist.setVisibility(View.INVISIBLE);
		tv_error.setText("");
		progress.showProgress(this);
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("https://attendance.example/JoshAttendanceWebService.asmx/RMWiseTMWiseViewAttendance");
					List<NameValuePair> pairs = new ArrayList<NameValuePair>(3);
					pairs.add(new BasicNameValuePair("MobileNo",get_spdata(View_attendance.this, "mobile")));
					pairs.add(new BasicNameValuePair("s_key", get_spdata(View_attendance.this, "session_id")));
					pairs.add(new BasicNameValuePair("CircleName",get_spdata(View_attendance.this, "circlename")));
					httppost.setEntity(new UrlEncodedFormEntity(pairs));
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					final String response = httpclient.execute(httppost,responseHandler);
					try{
						JSONArray Jarray = new JSONArray("["+response+"]");
						for (int i = 0; i < Jarray.length(); i++){
							JSONObject Jasonobject = (JSONObject)Jarray.get(i);
							string_success=Jasonobject.getString("XCNF1");
							string_message=Jasonobject.getString("XCNF2");
							if(string_success.equalsIgnoreCase("0X1")){
								String string_distributorlist=Jasonobject.getString("dstlists");
								try{
									JSONArray JD_Items = new JSONArray(string_distributorlist);
									array_name=new String[JD_Items.length()+1];
									array_mobile=new String[JD_Items.length()+1];
									array_strength=new String[JD_Items.length()+1];
									array_absent=new String[JD_Items.length()+1];
									array_present=new String[JD_Items.length()+1];
									array_image=new String[JD_Items.length()+1];
									array_OfficeOpenTime=new String[JD_Items.length()+1];
									array_OfficeCloseTime=new String[JD_Items.length()+1];
									array_address=new String[JD_Items.length()+1];
									array_workinghour=new String[JD_Items.length()+1];
									// array_dist_lat and array_dist_lng are not reallocated here.
									// TM rows are only clicked while listtype is "1", and that
									// branch does not read them.
									for (int j = 0; j < JD_Items.length(); j++){
										JSONObject JDO_Items = (JSONObject)JD_Items.get(j);
											array_name[j]=JDO_Items.getString("TMName");
											array_mobile[j]=JDO_Items.getString("TMNo");										
										array_strength[j]=JDO_Items.getString("FosCount");
										array_absent[j]=JDO_Items.getString("TotalAbsent");
										array_present[j]=JDO_Items.getString("TotalPresent");
										array_image[j]="";
										array_OfficeOpenTime[j]="";
										array_OfficeCloseTime[j]="";
										array_address[j]="";
										array_workinghour[j]="";
										total_strength=Integer.parseInt(array_strength[j])+total_strength;
										total_present=Integer.parseInt(array_present[j])+total_present;
										total_absent=Integer.parseInt(array_absent[j])+total_absent;
									}					
								}catch(Exception e){string_success="";string_message="Unable to load attendance. Please try again.";}
							}
						}
					}catch(Exception d){string_success="";string_message="Unable to load attendance. Please try again.";}
					runOnUiThread(new Runnable() {
						public void run() {
							progress.hideProgress();
							if(string_success.equalsIgnoreCase("0X1")){
								// the extra last row holds the totals
								array_name[array_name.length-1]="<b>Total</b>";
								array_mobile[array_name.length-1]="";
								array_strength[array_name.length-1]="<b>"+total_strength+"</b>";
								array_absent[array_name.length-1]="<b>"+total_absent+"</b>";
								array_present[array_name.length-1]="<b>"+total_present+"</b>";
								array_image[array_name.length-1]="";
								array_OfficeOpenTime[array_name.length-1]="";
								array_OfficeCloseTime[array_name.length-1]="";
								array_address[array_name.length-1]="";
								array_workinghour[array_name.length-1]="";
								lv_dist.setVisibility(View.VISIBLE);
								Adapter_attendance adapter_dist=new Adapter_attendance(View_attendance.this,array_name,array_strength,array_present,array_absent,array_mobile,array_mobile,array_mobile,"viewattendance");
								lv_dist.setAdapter(adapter_dist);
							}else{
								tv_error.setText(string_message);
							}
						};
					});	
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progress.hideProgress();
							tv_error.setText("We can not detect any internet connectivity. Please check your internet connection and try again.");
						};
					});
				}
			}
		}).start();
	}
	/**
	 * The type "C" loader. It does not touch the totals or append a totals row, so every row,
	 * including the last, is clickable.
	 */
	public void get_attendance_distributor(){
		lv_dist.setVisibility(View.INVISIBLE);
		tv_error.setText("");
		progress.showProgress(this);
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("https://attendance.example/JoshAttendanceWebService.asmx/FosTodayAttendanceList");
					List<NameValuePair> pairs = new ArrayList<NameValuePair>(3);
					pairs.add(new BasicNameValuePair("MobileNo",get_spdata(View_attendance.this, "mobile")));
					pairs.add(new BasicNameValuePair("s_key", get_spdata(View_attendance.this, "session_id")));
					pairs.add(new BasicNameValuePair("CircleName",get_spdata(View_attendance.this, "circlename")));
					
					httppost.setEntity(new UrlEncodedFormEntity(pairs));
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					final String response = httpclient.execute(httppost,responseHandler);
					try{
						JSONArray Jarray = new JSONArray("["+response+"]");
						for (int i = 0; i < Jarray.length(); i++){
							JSONObject Jasonobject = (JSONObject)Jarray.get(i);
							string_success=Jasonobject.getString("XCNF1");
							string_message=Jasonobject.getString("XCNF2");
							if(string_success.equalsIgnoreCase("0X1")){
								String string_distributorlist=Jasonobject.getString("dstlists");
								try{
									JSONArray JD_Items = new JSONArray(string_distributorlist);
									// Arrays are sized exactly to the item count because this list
									// has no totals row.
									array_dist_lat=new String[JD_Items.length()];
									array_dist_lng=new String[JD_Items.length()];
									array_ci_lat=new String[JD_Items.length()];
									array_ci_lng=new String[JD_Items.length()];
									array_co_lat=new String[JD_Items.length()];
									array_co_lng=new String[JD_Items.length()];
									array_ci_time=new String[JD_Items.length()];
									array_co_time=new String[JD_Items.length()];
									array_date=new String[JD_Items.length()];
									array_co_distance=new String[JD_Items.length()];
									array_ci_distance=new String[JD_Items.length()];
									array_status=new String[JD_Items.length()];
									array_tl_status=new String[JD_Items.length()];
									array_reason=new String[JD_Items.length()];
									array_markby=new String[JD_Items.length()];
									array_workinghour=new String[JD_Items.length()];
									for (int j = 0; j < JD_Items.length(); j++){
										JSONObject JDO_Items = (JSONObject)JD_Items.get(j);
										array_dist_lat[j]=JDO_Items.getString("DistributorLatitude");
										array_dist_lng[j]=JDO_Items.getString("DistributorLongitude");
										array_ci_lat[j]=JDO_Items.getString("Latitude");
										array_ci_lng[j]=JDO_Items.getString("Longitude");
										array_co_lat[j]=JDO_Items.getString("LatitudeOut");
										array_co_lng[j]=JDO_Items.getString("LongitudeOut");
										array_ci_time[j]=JDO_Items.getString("Attendance_Time");
										array_co_time[j]=JDO_Items.getString("AttendanceOut_Time");
										array_date[j]=JDO_Items.getString("RetailerName");
										array_co_distance[j]=JDO_Items.getString("DistanceCheckOut");
										array_ci_distance[j]=JDO_Items.getString("Distance");
										array_status[j]=JDO_Items.getString("Status");
										array_tl_status[j]=JDO_Items.getString("MobileNo");
										array_reason[j]=JDO_Items.getString("DistanceCheckOut");
										array_markby[j]=JDO_Items.getString("Distance");
										array_workinghour[j]=JDO_Items.getString("UserWorkingHour");
									}					
								}catch(Exception e){string_success="";string_message="Unable to load attendance. Please try again.";}
								
							}
						}
					}catch(Exception d){string_success="";string_message="Unable to load attendance. Please try again.";}
					runOnUiThread(new Runnable() {
						public void run() {
							progress.hideProgress();
							if(string_success.equalsIgnoreCase("0X1")){
								lv_dist.setVisibility(View.VISIBLE);
								// The adapter is given retailer name, check-in and check-out
								// times, working hours, both distances and status, with an empty
								// mode string, which matches the FOS/Check-In/Check-Out/Working
								// Hrs. headings set in onCreate.
								Adapter_attendance adapter_dist=new Adapter_attendance(View_attendance.this,array_date, array_ci_time, array_co_time, array_workinghour, array_ci_distance, array_co_distance,array_status,"");
								lv_dist.setAdapter(adapter_dist);
							}else{
								tv_error.setText(string_message);
							}
						};
					});	
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progress.hideProgress();
							tv_error.setText("We can not detect any internet connectivity. Please check your internet connection and try again.");
						};
					});
				}
			}
		}).start();
	}
	@Override
    public void onBackPressed() {
		// Back from a TM's distributor list restores the TM list heading and title and reloads the
		// TM list rather than closing the screen. In every other state the activity closes as
		// usual.
		if(listtype.equalsIgnoreCase("2")){
			h1.setText("TM Name");
			tv_head.setText("View Attendance");
			listtype="1";
			get_tmlists();
		}else{
			super.onBackPressed();
		}
    }
}
