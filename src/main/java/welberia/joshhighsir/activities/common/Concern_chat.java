/*
 * Shows the message thread for one concern and lets the user reply with text or with a photo.
 * get_chat_data picks an endpoint from the stored user type. get_complaint_history then posts on a
 * worker thread, fills six parallel arrays and hands them to Adapter_discussion on the UI thread.
 * Any send first goes through dialog_for_chatstatus, which sets str_satatus. A text reply then
 * goes to send_answer; an image goes to save_image_to_memory, which Base64-encodes it and passes
 * it to send_answer_withimage. Each successful post reloads the thread, and the worker threads
 * share string_success, string_message and str_satatus with the UI thread.
 */
package welberia.joshhighsir.activities.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.adapter.Adapter_discussion;
import welberia.joshhighsir.constants.Main_url;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.utils.CShowProgress;

import java.io.ByteArrayOutputStream;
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

/**
 * Builds on BaseActivity: its layout is inflated into the inherited frameLayout, the title goes
 * into tv_head, and get_spdata supplies stored values such as mobile, session_id, circlename and
 * utype.
 */
public class Concern_chat extends BaseActivity {

    /**
     * Holds the status and message of the most recent server response; a worker thread writes them
     * and its runOnUiThread callback reads them right after.
     */
    String string_success, string_message;
    CShowProgress progress;
    ListView lv_complaints;
    TextView tv_error;
    ImageView iv_camera, iv_send, iv_image, iv_save, iv_cancell, iv_attachment;
    EditText et_answer, et_title;
    /**
     * The two request codes only need to differ from each other, so onActivityResult can tell a
     * camera result from a gallery pick.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 1001;
    LinearLayout ll_chat;
    RelativeLayout rl_image;

    /**
     * Six parallel arrays, one per message field, all the same length; index i across them
     * describes one message, and each successful load replaces all six.
     */
    String[] array_sender_mobile = null;
    String[] array_message = null;
    String[] array_cdate = null;
    String[] array_img_link = null;
    String[] array_img_user = null;
    String[] array_sendername = null;
    Dialog dialog;
	String file_datetime;
	/**
	 * The image waiting to be sent: onActivityResult sets it and the cancel button clears it; it
	 * stays null while no image has been chosen.
	 */
	Bitmap send_bitmap=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated into frameLayout before the findViewById calls below, or
        // those lookups find nothing.
        getLayoutInflater().inflate(R.layout.activity_concern_chat, frameLayout);
        progress = new CShowProgress();
        lv_complaints = (ListView) findViewById(R.id.lv_complaints);
        tv_error = (TextView) findViewById(R.id.tv_error);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_send = (ImageView) findViewById(R.id.iv_send);
        et_answer = (EditText) findViewById(R.id.et_message);
        ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
        rl_image = (RelativeLayout) findViewById(R.id.rl_image);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        iv_save = (ImageView) findViewById(R.id.iv_save);
        iv_cancell = (ImageView) findViewById(R.id.iv_cancell);
        et_title = (EditText) findViewById(R.id.et_title);
        iv_attachment = (ImageView) findViewById(R.id.iv_attachment);

        // The header shows the discussion_type extra passed by the launching Intent, which
        // send_answer also posts as the Subject.
        tv_head.setText("Concern:- "+getIntent().getStringExtra("discussion_type"));

        // The image preview starts hidden; onActivityResult shows it and hides the composing bar
        // once a picture arrives.
        rl_image.setVisibility(View.INVISIBLE);
        // Show the send button only while there is text, otherwise the camera button
        et_answer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on every edit, so typing one character hides the camera button
                // and clearing the field brings it back.
                if (s.length() != 0) {
                    iv_camera.setVisibility(View.INVISIBLE);
                    iv_send.setVisibility(View.VISIBLE);
                } else {
                    iv_camera.setVisibility(View.VISIBLE);
                    iv_send.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The text path also passes send_bitmap, but with the type "text" the dialog never
				// reads it.
				dialog_for_chatstatus(send_bitmap,"text");
            }
        });

        // Loads the thread once at start; every successful send calls this again to refresh the
        // list.
        get_chat_data();

        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Confirms the previewed picture; the status dialog then routes it through
				// save_image_to_memory.
				dialog_for_chatstatus(send_bitmap,"image");

            }
        });

        iv_cancell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dropping the bitmap and swapping the panels back returns the screen to plain
				// text entry.
				rl_image.setVisibility(View.INVISIBLE);
				ll_chat.setVisibility(View.VISIBLE);
				send_bitmap = null;
			}
		});

        iv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				// With no output location given, the camera app returns only a small bitmap in the
				// "data" extra, which onActivityResult reads.
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(camera,CAMERA_REQUEST);
            }
        });

        iv_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker returns a content URI, which onActivityResult resolves to a file path
                // through MediaStore.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, GALLERY_REQUEST);
            }
        });

        lv_complaints.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

    }

    /**
     * Posts MobileNo, s_key, ConcernId and CircleName to the given endpoint, then fills the
     * message arrays. The progress indicator is shown on the calling thread before the worker
     * starts, and every outcome path hides it again.
     */
    public void get_complaint_history(final String str_apiii){
        progress.showProgress(Concern_chat.this);
        tv_error.setText("");
        // The request runs on its own thread because Android does not allow network calls on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(str_apiii);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(),"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(),"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("ConcernId", getIntent().getStringExtra("cid")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(),"circlename")));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a string and throws for HTTP status
                    // codes of 300 and up, which lands in the outer catch.
                    String responseBody = httpClient.execute(httpPost, responseHandler);

                    try {
                        // The service returns a single object; wrap it so it parses as an array
                        JSONArray jsoncomiingarray = new JSONArray("[" + responseBody + "]");
                        // After the wrapping, a body such as {...} gives an array of length one,
                        // so this loop reads that single object.
                        for (int j = 0; j < jsoncomiingarray.length(); j++) {
                            JSONObject json = (JSONObject) jsoncomiingarray.get(j);
                            // getString throws when a key is missing, so a reply without XCNF1 or
                            // XCNF2 ends up in the "Network Error" branch.
                            string_success = json.getString("XCNF1");
                            string_message = json.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // The list comes as a JSON array inside a string field, so it is
                                // parsed a second time here.
                                String str_data = json.getString("dstlists");
                                try {
                                    JSONArray array = new JSONArray(str_data);
                                    // Sizing every array to the list length keeps the indexes
                                    // aligned; an empty list gives six empty arrays.
                                    array_sender_mobile = new String[array.length()];
                                    array_sendername = new String[array.length()];
                                    array_message = new String[array.length()];
                                    array_cdate = new String[array.length()];
                                    array_img_link = new String[array.length()];
                                    array_img_user = new String[array.length()];

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) array.get(i);
                                        // Every entry must carry all six keys; one missing key
                                        // aborts the whole load rather than skipping that message.
                                        array_sender_mobile[i] = jsonObject.getString("SenderMobileNo");
                                        array_sendername[i] = jsonObject.getString("RetailerName");
                                        array_message[i] = jsonObject.getString("Message");
                                        array_cdate[i] = jsonObject.getString("MessageDate");
                                        array_img_link[i] = jsonObject.getString("ImagePath");
                                        array_img_user[i] = jsonObject.getString("UserImage");
                                    	}
                                }catch (Exception e){
                                    // Rethrowing passes any parse failure to the outer handler, so
                                    // the list is not shown half filled.
                                    throw e;

                                }
                            }
                        }
                    } catch (Exception e) {
                        throw e;

                    }

                    // Views may only be changed on the UI thread, so the result is applied through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                    Adapter_discussion adapter_discussion = new Adapter_discussion(Concern_chat.this,array_sender_mobile, array_message, array_cdate, array_img_link, array_sendername,"Suggestions",array_img_user);
                                    lv_complaints.setAdapter(adapter_discussion);
                                	// Scrolls to the last row after the adapter is replaced.
                                	lv_complaints.setSelection(lv_complaints.getAdapter().getCount() - 1);
                            } else {
                                // On a non-matching status the server's XCNF2 text replaces the
                                // list as the error message.
                                tv_error.setText(string_message);
                            }
                        }
                    });

                } catch (Exception e) {
                    // Any failure, whether the connection, the HTTP status or the JSON, ends here
                    // with the same generic text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            tv_error.setText("Network Error");
                        }
                    });
                }

            }
        }).start();
    }


    /**
     * Handles the camera and gallery results; anything other than RESULT_OK, such as the user
     * backing out, leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if(resultCode == RESULT_OK){
                // The preview panel swaps in before the request code is checked.
                rl_image.setVisibility(View.VISIBLE);
                ll_chat.setVisibility(View.INVISIBLE);
            if(requestCode == CAMERA_REQUEST){
                // The camera's thumbnail becomes both the preview and the bitmap that a later save
                // sends.
                Bitmap photo = (Bitmap) imageReturnedIntent.getExtras().get("data");
                iv_image.setImageBitmap(photo);
				send_bitmap = photo;
            }else if(requestCode == GALLERY_REQUEST){
                Uri selectedImage = imageReturnedIntent.getData();
                // Asks MediaStore for the DATA column, which holds the file path behind the picked
                // URI.
                String[] filePath = { MediaStore.Images.Media.DATA };
                Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
                String picturePath = null;
                if (c != null) {
                    try {
                        int columnIndex = c.getColumnIndex(filePath[0]);
                        // picturePath stays null when the cursor is null or empty or has no such
                        // column.
                        if (c.moveToFirst() && columnIndex >= 0) picturePath = c.getString(columnIndex);
                    } finally {
                        // Closing in finally releases the cursor even if reading the row throws.
                        c.close();
                    }
                }
                // Decodes the file at full size; this bitmap is both shown and stored for sending.
                Bitmap thumbnail = (BitmapFactory.decodeFile(picturePath));
				iv_image.setImageBitmap(thumbnail);
				send_bitmap = thumbnail;
            }
        }
    }

    /**
     * Posts a text reply with the status chosen in dialog_for_chatstatus. It must be called after
     * str_satatus is set, because the worker thread reads that field when it builds the form.
     */
    public void send_answer(final String str_api){
        progress.showProgress(Concern_chat.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(str_api);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(),"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(),"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("SenderMobileNo", get_spdata(getApplicationContext(),"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(),"circlename")));
                    nameValuePairs.add(new BasicNameValuePair("Subject", getIntent().getStringExtra("discussion_type")));
                    // The message is read from the EditText on the worker thread at send time, not
                    // when the button was pressed.
                    nameValuePairs.add(new BasicNameValuePair("Message", et_answer.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("SenderType", get_spdata(getApplicationContext(),"utype")));
                    nameValuePairs.add(new BasicNameValuePair("ConcernId", getIntent().getStringExtra("cid")));
                    // An empty ImagePath sends text only; send_answer_withimage puts the Base64
                    // image into this same field.
                    nameValuePairs.add(new BasicNameValuePair("ImagePath", ""));
                    // Carries "Resolved" or "In Progress", whichever button the status dialog set
                    // just before this call.
                    nameValuePairs.add(new BasicNameValuePair("ConcernStatus", str_satatus));
                    nameValuePairs.add(new BasicNameValuePair("ConcernInProgressTillDate", ""));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String responseBody = httpClient.execute(httpPost, responseHandler);

                    try {
                        // Wrapped the same way as in get_complaint_history so that the single
                        // reply object parses as an array of one.
                        JSONArray json = new JSONArray("[" + responseBody + "]");
                        for (int k = 0; k < json.length(); k++) {
                            JSONObject json_data = (JSONObject) json.get(k);
                            string_success = json_data.getString("XCNF1");
                            string_message = json_data.getString("XCNF2");
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // On success the input is cleared and the thread reloaded, so the new
                            // message appears from the server's copy.
                            if (string_success.equalsIgnoreCase("0X1")) {
                                et_answer.setText("");
                                get_chat_data();
                            } else {
                                // Shows the server's own message from XCNF2 when the status does
                                // not match.
                                new Connection_dialog().showAlertDialog(Concern_chat.this, "Oops!!", string_message, false);
                            }
                        }
                    });

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            // Parse failures also end here, so this connectivity text covers
                            // errors of any kind.
                            new Connection_dialog().showAlertDialog(Concern_chat.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Compresses the bitmap to JPEG at quality 50, Base64-encodes the bytes and sends them,
     * choosing the insert endpoint from utype. Nothing is written to storage, and the encoding
     * runs on the UI thread.
     */
    public void save_image_to_memory(Bitmap bitmap_data) {
        progress.showProgress(Concern_chat.this);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap_data.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] imageInByteArray = stream.toByteArray();
            // Base64.DEFAULT inserts line breaks into long output; the URL-encoded form entity
            // escapes them along with every other character.
            String data = Base64.encodeToString(imageInByteArray, Base64.DEFAULT);
            // The indicator is hidden here only because send_answer_withimage shows it again
            // straight away.
            progress.hideProgress();
            // utype C, D and F each get their own endpoint, and every other value, E included,
            // reaches the final else.
            if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("C")) {
                send_answer_withimage(data, "https://service.example/JoshAttendanceWebService.asmx/InsertConcernsDistributorWise");
            } else if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("D")) {
                send_answer_withimage(data, "https://service.example/JoshAttendanceWebService.asmx/InsertConcernsTMWise");
            }
			else if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("F"))
			{
      send_answer_withimage(data,Main_url.urll + "InsertConcernsTL3Wise");
			}
			
			else {
                send_answer_withimage(data, "https://service.example/JoshAttendanceWebService.asmx/InsertConcerns");
            }
        } catch (Exception e) {
            // A null bitmap, for example from a gallery path that could not be decoded, makes
            // compress throw and ends here.
            progress.hideProgress();
            new Connection_dialog().showAlertDialog(Concern_chat.this, "Oops!!", "Unable to read the selected image.", false);
        }
    }

    /**
     * Posts the same eleven fields as send_answer, with the Base64 image in ImagePath; on success
     * it also puts the text bar back in place of the preview.
     */
    public void send_answer_withimage(final String str_image,final String str_apiii){
        progress.showProgress(Concern_chat.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(str_apiii);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(10);
                    nameValuePairs.add(new BasicNameValuePair("MobileNo", get_spdata(getApplicationContext(),"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("s_key", get_spdata(getApplicationContext(),"session_id")));
                    nameValuePairs.add(new BasicNameValuePair("SenderMobileNo", get_spdata(getApplicationContext(),"mobile")));
                    nameValuePairs.add(new BasicNameValuePair("CircleName", get_spdata(getApplicationContext(),"circlename")));
                    nameValuePairs.add(new BasicNameValuePair("Subject", getIntent().getStringExtra("discussion_type")));
                    nameValuePairs.add(new BasicNameValuePair("Message", et_answer.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("SenderType", get_spdata(getApplicationContext(),"utype")));
                    nameValuePairs.add(new BasicNameValuePair("ConcernId", getIntent().getStringExtra("cid")));
                    nameValuePairs.add(new BasicNameValuePair("ImagePath", str_image));
                    nameValuePairs.add(new BasicNameValuePair("ConcernStatus", str_satatus));
                    nameValuePairs.add(new BasicNameValuePair("ConcernInProgressTillDate", ""));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String responseBody = httpClient.execute(httpPost, responseHandler);

                    try {
                        JSONArray json = new JSONArray("[" + responseBody + "]");
                        for (int k = 0; k < json.length(); k++) {
                            JSONObject json_data = (JSONObject) json.get(k);
                            string_success = json_data.getString("XCNF1");
                            string_message = json_data.getString("XCNF2");
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            if (string_success.equalsIgnoreCase("0X1")) {
                                et_answer.setText("");
                                // Restoring the composing bar is needed because onActivityResult
                                // hid it when the image arrived.
                                ll_chat.setVisibility(View.VISIBLE);
                                rl_image.setVisibility(View.INVISIBLE);
                                // Reloading makes the sent image appear through the adapter's
                                // ImagePath entry.
                                get_chat_data();
                            } else {
                                new Connection_dialog().showAlertDialog(Concern_chat.this, "Oops!!", string_message, false);
                            }
                        }
                    });

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            new Connection_dialog().showAlertDialog(Concern_chat.this, "Error", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Offers the camera or the gallery from one list dialog, starting the same requests with the
     * same codes as iv_camera and iv_attachment.
     */
    private void selectImage() {
        final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Options are matched by their label text, so renaming an entry in options means
                // changing these comparisons too.
                if (options[item].equals("Take Photo"))
                {
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(camera,CAMERA_REQUEST);
                }
                else if (options[item].equals("Choose from Gallery"))
                {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, GALLERY_REQUEST);

                }
                else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Maps the stored utype, compared without regard to case, to a details endpoint: C, D and F
     * each have their own, and any other value uses the general one. F is built on the
     * Main_url.urll prefix.
     */
    public void get_chat_data(){
        if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("C")){
            get_complaint_history("https://service.example/JoshAttendanceWebService.asmx/GetConcernsDistributorByDetails");
        }else if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("D")){
            get_complaint_history("https://service.example/JoshAttendanceWebService.asmx/GetConcernsTMByDetails");
        }else if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("F")){
            get_complaint_history(Main_url.urll + "GetConcernsTL3ByDetails");
        } else {
            get_complaint_history("https://service.example/JoshAttendanceWebService.asmx/GetConcernsDetails");
        }
    }
	
	/**
	 * Stays "0" until a button in the status dialog replaces it; the worker threads read it when
	 * they build their forms.
	 */
	String str_satatus="0";
	/**
	 * Asks whether the concern is Resolved or In Progress; each button stores its label in
	 * str_satatus before sending. The send_bitmap parameter hides the field of the same name, so
	 * the bitmap current when the dialog opened is the one sent, and closing the dialog without a
	 * button sends nothing.
	 */
	public void dialog_for_chatstatus(final Bitmap send_bitmap,final String sss_typeee)
	{
		  try{
        AlertDialog.Builder builder = new AlertDialog.Builder(Concern_chat.this);    
        builder.setTitle("Concern Status")
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage("Status of Concern is...")
	    .setPositiveButton("Resolved", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				str_satatus = "Resolved";
                // Images take the compress-and-upload path; text picks an insert endpoint from
                // utype, where C, D, E and F each have a branch and anything else uses the general
                // one.
                if(sss_typeee.equalsIgnoreCase("image")) {
                    save_image_to_memory(send_bitmap);
                }else{
				if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("C")){
					send_answer("https://service.example/JoshAttendanceWebService.asmx/InsertConcernsDistributorWise");
				}
				else if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("D")){
					send_answer("https://service.example/JoshAttendanceWebService.asmx/InsertConcernsTMWise");
				}
				else if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("E")){
					send_answer(Main_url.urll + "InsertConcernsTL2Wise");
				} 
				else if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("F")){
					send_answer(Main_url.urll + "InsertConcernsTL3Wise");
				}
				else {
					send_answer("https://service.example/JoshAttendanceWebService.asmx/InsertConcerns");
				}
              }
          }
        }).setNegativeButton("In Progress", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				// Same routing as the Resolved button; only the stored status text differs.
				str_satatus = "In Progress";
				if(sss_typeee.equalsIgnoreCase("image")) {
					save_image_to_memory(send_bitmap);
				}else{
					if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("C")){
						send_answer("https://service.example/JoshAttendanceWebService.asmx/InsertConcernsDistributorWise");
					}
					else if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("D")){
						send_answer("https://service.example/JoshAttendanceWebService.asmx/InsertConcernsTMWise");
					}
					else if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("E")){
						send_answer(Main_url.urll + "InsertConcernsTL2Wise");
					}
					else if(get_spdata(getApplicationContext(),"utype").equalsIgnoreCase("F")){
						send_answer(Main_url.urll + "InsertConcernsTL3Wise");
					}
					else {
						send_answer("https://service.example/JoshAttendanceWebService.asmx/InsertConcerns");
					}
				}
            }
        });
        // show returns the dialog; this local hides the dialog field, and only after show do the
        // framework's title views exist for the lookups below.
        Dialog dialog = builder.show();
		// Tint the dialog's title divider and title text with the primary color
		int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);
		divider.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		
		int textViewId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
		TextView tv = (TextView) dialog.findViewById(textViewId);
		tv.setTextColor(getResources().getColor(R.color.colorPrimary));
		}catch(Exception e){}
	}
}
