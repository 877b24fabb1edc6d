/*
 * Shows a dialog for editing a name and sends the edit to the UpdateDSTNameByTM service.
 * show_dialog_method builds the dialog and stores the context, the passed identifier and the edit
 * field in fields, so it must run before method_for_post_concern, which reads them. The post runs
 * on a worker thread, sends the new name with the values read under the keys mobile, session_id
 * and circlename, and hands the parsed result back to the main thread. On success the host
 * Distributor_withfos screen is asked to reload its list; in both outcomes an alert is shown and
 * the edit dialog closes.
 */
package welberia.joshhighsir.dialoges;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.tm.Distributor_withfos;
import welberia.joshhighsir.constants.Main_url;
import welberia.joshhighsir.utils.CShowProgress;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Change_name {
    Dialog dialog;
    Context context;

    BaseActivity ba=new BaseActivity();
    CShowProgress progress;
    EditText et_changename;
    /**
     * string_success and message are written by the worker thread and read afterwards by the
     * main-thread runnable it posts.
     */
    String string_success,message,str_mno;
    public void show_dialog_method(Context context,String str_name,String str_mno){
        try{
            this.str_mno=str_mno;
            this.context=context;
            progress=new CShowProgress();
            dialog=new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_changename);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


            et_changename = (EditText) dialog.findViewById(R.id.et_changename);
            et_changename.setText(str_name);

            TextView tv_submit = (TextView) dialog.findViewById(R.id.tv_submit);
            tv_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only emptiness is checked, so a name of just spaces is still sent.
                    if(et_changename.length()>0){
                        method_for_post_concern();
                    }else{
                        et_changename.setError("Fill Name");
                    }

                }
            });

            dialog.show();
        }catch(Exception e){

        }
    }
    public void method_for_post_concern() {

        progress.showProgress(context);
        new Thread(new Runnable() {
            public void run() {


                try {

                    HttpClient client = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Main_url.urll + "UpdateDSTNameByTM");
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(5);
                    String mno=ba.get_spdata(context,"mobile");
                    nameValuePair.add(new BasicNameValuePair("MobileNo", mno));
                    String skey=ba.get_spdata(context,"session_id");
                    nameValuePair.add(new BasicNameValuePair("s_key", skey));
                    // The str_mno passed to show_dialog_method goes out as EmployeeId, while
                    // MobileNo carries the value read under the mobile key.
                    String employee_id=str_mno;
                    nameValuePair.add(new BasicNameValuePair("EmployeeId", employee_id));
                    String name=et_changename.getText().toString();
                    nameValuePair.add(new BasicNameValuePair("RetailerName", name));

                    String circlename=ba.get_spdata(context,"circlename");
                    nameValuePair.add(new BasicNameValuePair("CircleName", circlename));



                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));

                    String responseText = BaseActivity.post_and_close(client, httppost);


                    System.out.println("Response : " + responseText);

                    try {

                        // Wrapping the body in brackets lets a single object parse as an array:
                        // {"XCNF1":"0X1","XCNF2":"Done"} becomes a one-element array and the loop
                        // runs once; with several comma-separated objects the last one wins.
                        String MainJson = "[" + responseText + "]";

                        JSONArray jsonarr = new JSONArray(MainJson);
                        for (int i = 0; i < jsonarr.length(); i++) {
                            JSONObject explrObject = (JSONObject) jsonarr.get(i);

                            // XCNF1 carries the status code and XCNF2 the text shown in the alert;
                            // a missing key throws, and the fields keep their earlier values.
                            string_success = explrObject.getString("XCNF1");
                            message = explrObject.getString("XCNF2");

                        }
                    }

                    catch (Exception e) {
                    }
                    // Views and dialogs can only be touched on the main thread, so the result
                    // handling is posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // The constant comes first so a null string_success, as when nothing
                            // was parsed, falls to the failure branch instead of throwing.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                // Precondition: the dialog must have been opened from a
                                // Distributor_withfos screen, since context is cast to it.
                                Distributor_withfos ab=(Distributor_withfos) context;
                                String url=Main_url.urll+"TMWiseDistributorWiseFOSList";
                                ab.get_fos(url);
                                new Connection_dialog().showAlertDialog(context,"Success!!",message,true);
                                // The dialog closes in both branches, so a failed edit has to be
                                // started again from the host screen.
                                dialog.cancel();
                            }
                            else
                            {
                                new Connection_dialog().showAlertDialog(context,"Oops!!",message,false);
                                dialog.cancel();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception from building or sending the request lands here and shows the
                    // connectivity message, whatever its real cause.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(context,"Error","We can not detect any internet connectivity. Please check your internet connection and try again.",false);
                        }
                    });
                }
            }
        }).start();
    }

}
