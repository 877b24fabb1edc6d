/*
 * Shows a dialog for writing a message and posts it to one of two services. show_dialog_method
 * builds the dialog and fills the fields that the two post methods read later, so it must run
 * first. A str_concern equal to "Concern", ignoring case, makes submit send a reply to
 * ReplyPostConcernTL1Wise; any other value becomes the field's hint, and submit sends a new
 * message to InsertMessage with the type chosen in the spinner. Each post runs on a worker thread,
 * parses the XCNF1 status and XCNF2 text, then shows an alert on the main thread, closing the
 * dialog only when the status is "0X1".
 */
package welberia.joshhighsir.dialoges;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.constants.Main_url;
import welberia.joshhighsir.utils.CShowProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class Send_message {
    Context context;
    Dialog dialog;

    BaseActivity ba=new BaseActivity();
    EditText et_message;
    CShowProgress progress;

    /**
     * string_success and message are set by the worker thread and read by the runnable it posts to
     * the main thread; rcvr_mno is the identifier sent as ReceiverMobileNo or, for replies, as ID.
     */
    String string_success,message,rcvr_mno;


    /**
     * Types offered for a normal message; the chosen text is sent as MessageType.
     */
    String[] array_messagetype={"Message","Appreciation","Warning"};
    /**
     * Single-entry list used instead when mode is 2.
     */
    String[] array_messagetypebday={"Message"};
    Spinner sp_type;
    /**
     * mode only affects the spinner: 2 restricts it to Message, and any other value keeps all
     * three types.
     */
    public void show_dialog_method(Context context,String rcvr_mno, String str_concern,int mode){
        try{
            this.context=context;
            this.rcvr_mno=rcvr_mno;

            dialog=new Dialog(this.context);
            progress=new CShowProgress();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_send_message);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, array_messagetype);


            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            LinearLayout ll_submit = (LinearLayout) dialog.findViewById(R.id.ll_submit);
            LinearLayout ll_cancel = (LinearLayout) dialog.findViewById(R.id.ll_cancel);
            TextView tvDate=(TextView) dialog.findViewById(R.id.tv_date);
            et_message = (EditText) dialog.findViewById(R.id.et_message);
            // The same str_concern test decides the submit path below, so the hint and the
            // endpoint always agree.
            if(!str_concern.equalsIgnoreCase("Concern"))
            {
                et_message.setHint(str_concern);
            }else{
                et_message.setText("");
            }

            sp_type=(Spinner)dialog.findViewById(R.id.sp_type);

            sp_type.setAdapter(dataAdapter);

            // The three-type adapter is set first and replaced here, so mode 2 leaves Message as
            // the only selection.
            if(mode==2){
                ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, array_messagetypebday);


                dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_type.setAdapter(dataAdapter1);

            }
            // The pattern gives day, short month name and four-digit year; with no explicit locale
            // the month name follows the device's default locale. The date is only displayed, not
            // sent.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy");
            String formattedDate = simpleDateFormat.format(new Date());
            tvDate.setText(formattedDate);
            ll_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only emptiness is checked, so text of just spaces is accepted.
                    if(et_message.length()>0){
                        if(!str_concern.equalsIgnoreCase("Concern")){
                         method_for_post_concern();


                        }else{
                            method_for_post_concern_reply();
                        }
                    }
                    else
                    {
                        et_message.setError("Fill message");
                    }
                }
            });
            ll_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            // Not cancellable, so the dialog closes only through Cancel or a successful post.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e)
        {

        }
    }
    /**
     * Sends a new message; requires show_dialog_method to have set context, progress, et_message
     * and sp_type.
     */
    public void method_for_post_concern() {

        progress.showProgress(context);
        new Thread(new Runnable() {
            public void run() {


                try {

                    HttpClient client = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Main_url.urll + "InsertMessage");
                    // Capacity 8 matches the eight parameters added below.
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(8);
                    String mno=ba.get_spdata(context,"mobile");
                    nameValuePair.add(new BasicNameValuePair("MobileNo", mno));
                    String messageText=et_message.getText().toString();
                    nameValuePair.add(new BasicNameValuePair("MessageData", messageText));
                    String skey=ba.get_spdata(context,"session_id");
                    nameValuePair.add(new BasicNameValuePair("s_key", skey));
                    String sendmno=rcvr_mno;
                    nameValuePair.add(new BasicNameValuePair("ReceiverMobileNo", sendmno));
                    // SenderType comes from the value read under utype, while ReceiverType is
                    // fixed to "B".
                    String stype=ba.get_spdata(context,"utype");
                    nameValuePair.add(new BasicNameValuePair("SenderType", stype));
                    String type="B";
                    nameValuePair.add(new BasicNameValuePair("ReceiverType", type));
                    // The spinner's current text is sent as is, for example "Warning" when that
                    // entry is selected.
                    String msgtype=sp_type.getSelectedItem().toString();
                    nameValuePair.add(new BasicNameValuePair("MessageType", msgtype));

                    String circlename=ba.get_spdata(context,"circlename");
                    nameValuePair.add(new BasicNameValuePair("CircleName", circlename));



                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));

                    String responseText = BaseActivity.post_and_close(client, httppost);


                    System.out.println("Response : " + responseText);

                    try {

                        // The bracket wrap turns a single JSON object into a one-element array, so
                        // {"XCNF1":"0X1","XCNF2":"Sent"} gives string_success "0X1"; when several
                        // objects come back comma-separated, the last one's values remain.
                        String MainJson = "[" + responseText + "]";

                        JSONArray jsonarr = new JSONArray(MainJson);
                        for (int i = 0; i < jsonarr.length(); i++) {
                            JSONObject explrObject = (JSONObject) jsonarr.get(i);

                            string_success = explrObject.getString("XCNF1");
                            message = explrObject.getString("XCNF2");

                        }
                    }

                    catch (Exception e) {
                    }
                    // Dialog and view changes must run on the main thread, hence the post to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Constant first, so a null status from an unparsed reply takes the
                            // failure branch rather than throwing.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                et_message.setText("");

                                new Connection_dialog().showAlertDialog(context,"Success!!",message,true);
                                dialog.cancel();
                            }
                            else
                            {
                                // On failure the dialog and its text stay open, so the user can
                                // submit again without retyping.
                                new Connection_dialog().showAlertDialog(context,"Oops!!",message,false);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building or sending the request, not only a lost
                    // connection, leads to this connectivity message.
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
    /**
     * Replies to a concern; rcvr_mno is sent as ID here, the text goes under Message rather than
     * MessageData, and no sender, receiver or message type is sent.
     */
    public void method_for_post_concern_reply() {

        progress.showProgress(context);
        new Thread(new Runnable() {
            public void run() {


                try {

                    HttpClient client = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Main_url.urll + "ReplyPostConcernTL1Wise");
                    // Capacity 5 matches the five parameters added below.
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(5);
                    String mno=ba.get_spdata(context,"mobile");
                    nameValuePair.add(new BasicNameValuePair("MobileNo", mno));
                    String messageText=et_message.getText().toString();
                    nameValuePair.add(new BasicNameValuePair("Message", messageText));
                    String skey=ba.get_spdata(context,"session_id");
                    nameValuePair.add(new BasicNameValuePair("s_key", skey));
                    String sendmno=rcvr_mno;
                    nameValuePair.add(new BasicNameValuePair("ID", sendmno));


                    String circlename=ba.get_spdata(context,"circlename");
                    nameValuePair.add(new BasicNameValuePair("CircleName", circlename));



                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));

                    String responseText = BaseActivity.post_and_close(client, httppost);


                    System.out.println("Response : " + responseText);

                    try {

                        String MainJson = "[" + responseText + "]";

                        JSONArray jsonarr = new JSONArray(MainJson);
                        for (int i = 0; i < jsonarr.length(); i++) {
                            JSONObject explrObject = (JSONObject) jsonarr.get(i);

                            string_success = explrObject.getString("XCNF1");
                            message = explrObject.getString("XCNF2");

                        }
                    }

                    catch (Exception e) {
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Same rule as for new messages: only status "0X1", ignoring case,
                            // clears the text and closes the dialog.
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                et_message.setText("");
                                new Connection_dialog().showAlertDialog(context,"Success!!",message,true);
                                dialog.cancel();
                            }
                            else
                            {
                                new Connection_dialog().showAlertDialog(context,"Oops!!",message,false);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Same fallback as the send path: any failure ends progress and shows the
                    // connectivity alert.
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
