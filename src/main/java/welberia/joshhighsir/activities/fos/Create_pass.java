/*
 * Fetches a pass holder's details with a form POST, fills the front-side texts and profile image,
 * and saves a JPEG snapshot of ll_main before handing the back-side texts to Create_pass1.
 * onCreate calls get_details right away when storage read permission is already granted; otherwise
 * onRequestPermissionsResult calls it once the permission is granted. get_details parses the
 * response on a worker thread into shared String fields. The UI thread then sets the texts, an
 * AsyncTask loads the image with Glide, and a one-shot global-layout listener calls
 * takeScreenshot. The progress shown in onCreate is hidden on the failure paths and before the
 * hand-off; failures end in a toast and finish, or in an alert whose OK button finishes the
 * activity.
 */
package welberia.joshhighsir.activities.fos;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.utils.CShowProgress;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that loads pass details from the server and shows them in ll_main. It snapshots that
 * layout to page0.jpg under the "josh pass" folder, then starts Create_pass1 with the back's
 * texts, which adds page1.jpg, makes "Josh I-card.pdf" and offers it to a PDF viewer.
 */
public class Create_pass extends AppCompatActivity {

    /**
     * Image location from the response's imagepath field, loaded by Glide in the AsyncTask.
     */
    String str_image;
    ImageView iv_profile;
    /**
     * Written on the AsyncTask's background thread and read in onPostExecute; it stays null if
     * loading throws, and null leads to the error alert.
     */
    Bitmap theBitmap = null;
    /**
     * Used here only to read the stored values sent with the request.
     */
    BaseActivity ba = new BaseActivity();
    TextView tv_name, tv_mobile,tv_services,tv_employeename, tv_distname, tv_distaddress, tv_dist_mno,tv_distaddress1,tv_altermno,tv_validtill;
    CShowProgress progress;
    LinearLayout ll_main;
    /**
     * Filled from the last entry of dstlists on the worker thread and read on the UI thread;
     * str_distaddress, str_sltermno and str_validtill are also passed on to Create_pass1.
     */
    String str_mobile, str_name, str_distname, str_distaddress, str_dist_mno,str_distbusinessname,str_sltermno,str_validtill;
    /**
     * XCNF1 and XCNF2 of the response: string_success equal to 0X1, ignoring case, marks success,
     * and otherwise string_message becomes the alert text; both stay null if parsing fails before
     * they are set.
     */
    String string_message, string_success;
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Folder under the external storage root; Create_pass1 reads page0.jpg from this same folder.
     */
    String str_foldername = "josh pass";
    String str_pdfpath = "";
    /**
     * Both storage permissions are requested together, but onCreate checks only
     * READ_EXTERNAL_STORAGE to decide whether to fetch at once.
     */
    String[] permissions_camera = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pass);
        progress = new CShowProgress();
        progress.showProgress(Create_pass.this);
        ll_main=findViewById(R.id.ll_main);
        tv_name=findViewById(R.id.tv_name);
        tv_mobile=findViewById(R.id.tv_mobile);
        tv_distname=findViewById(R.id.tv_distname);
        tv_distaddress=findViewById(R.id.tv_distaddress);
        tv_dist_mno=findViewById(R.id.tv_dist_mno);
        iv_profile=findViewById(R.id.iv_profile);
        tv_employeename=findViewById(R.id.tv_employeename);
        tv_services=findViewById(R.id.tv_services);
        tv_altermno=findViewById(R.id.tv_altermno);
        tv_validtill=findViewById(R.id.tv_validtill);
        tv_distaddress1=findViewById(R.id.tv_distaddress1);
        tv_services.setText(Html.fromHtml("<u>Services</u> :<br>Telecommunication "));
        tv_employeename.setText(Html.fromHtml("<u>Employer Name</u> :<br>    (Distributor of Vodafone Idea Ltd.)"));
        // With read permission already granted the fetch starts now; otherwise it waits for
        // onRequestPermissionsResult, and below API 23 this branch makes no request.
        if (getPackageManager().checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE, this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            get_details();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions_location(permissions_camera);
            }
        }
    }

    /**
     * Requests only the permissions not yet granted, under PERMISSION_REQUEST_CODE. Returns true
     * when nothing is missing or the check throws, and false when a request was sent; onCreate
     * ignores the result, so the fetch is driven by onRequestPermissionsResult.
     */
    private boolean checkPermissions_location(String[] permissions) {
        try {
            List<String> permissions_needed = new ArrayList<>();
            for (String p : permissions) {
                int result = ContextCompat.checkSelfPermission(this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissions_needed.add(p);
                }
            }
            if (!permissions_needed.isEmpty()) {
                String[] reqPermission = permissions_needed.toArray(new String[permissions_needed.size()]);
                ActivityCompat.requestPermissions(this, reqPermission, PERMISSION_REQUEST_CODE);
            } else {
                return true;
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked; because permissions_needed keeps the input
                // order, that is READ_EXTERNAL_STORAGE whenever it was among the missing ones.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    get_details();
                } else {
                    Log.e("value", "Permission Denied, You cannot save image.");
                    progress.hideProgress();
                    // The alert's OK button finishes the activity, so a denial ends this screen.
                    showAlertDialog(Create_pass.this, "Oops!", "Permission Denied, You cannot save image.", false);
                }
                break;
        }
    }
    /**
     * Called on the UI thread from the global-layout listener, after the texts and image have been
     * set.
     */
    private void takeScreenshot() {
        try {
            File mediaStorage = new File(Environment.getExternalStorageDirectory() + File.separator + str_foldername);
            boolean success = true;
            // If mkdirs returns false, success stays false and the else branch shows a toast
            // instead of writing the file.
            if (!mediaStorage.exists()) {
                success = mediaStorage.mkdirs();
            }
            if (success) {
                String dirPath = Environment.getExternalStorageDirectory().toString()+ File.separator + str_foldername + File.separator + "page0.jpg";
                // Renders ll_main at its measured size; a width or height of 0 makes createBitmap
                // throw, and the Throwable catch turns that into a toast and finish.
                Bitmap bitmap = loadBitmapFromView(ll_main, ll_main.getWidth(), ll_main.getHeight());
                File myDir = new File(dirPath);
                FileOutputStream bitmapStream = new FileOutputStream(myDir);
                // Quality 100 is the highest JPEG setting; any earlier page0.jpg is replaced
                // because FileOutputStream truncates the file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);
                bitmapStream.flush();
                bitmapStream.close();
                str_pdfpath = dirPath;

                // The second page (Create_pass1) adds page1.jpg and makes the two-page PDF.
                Intent intent = new Intent(Create_pass.this, Create_pass1.class);
                // Values are HTML-escaped because Create_pass1 passes them through Html.fromHtml;
                // the key distname carries the address, not the distributor name.
                intent.putExtra("distname", encodeText(str_distaddress));
                intent.putExtra("altermno", encodeText(str_sltermno));
                intent.putExtra("validtill", encodeText(str_validtill));
                // Finishing after startActivity removes this screen, so back from Create_pass1
                // does not return here.
                progress.hideProgress();
                startActivity(intent);
                finish();
            } else {
                progress.hideProgress();
                Toast.makeText(Create_pass.this, "Something went wrong try again", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Throwable e) {
            progress.hideProgress();
            e.printStackTrace();
            Toast.makeText(Create_pass.this, "Something went wrong try again1"+e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Escapes HTML special characters so server text shows literally inside Html.fromHtml; for
     * example, A&B <Ltd> becomes A&amp;B &lt;Ltd&gt; and is displayed as typed. Null stays null,
     * and string concatenation then shows it as the word null.
     */
    private static String encodeText(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    /**
     * Draws v with its current layout onto a new ARGB_8888 bitmap of the given size; anything
     * beyond width by height is clipped.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }


    /**
     * The blocking HTTP call runs on a new thread because network access is not allowed on the
     * main thread; results come back through runOnUiThread.
     */
    public void get_details() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    HttpClient client = new DefaultHttpClient();
                    HttpPost httpost = new HttpPost("https://pass-service.example/AttendanceService.asmx/GetPassDetails");
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);

                    // The form fields are stored values read through ba.get_spdata under the keys
                    // mobile, session_id and circlename.
                    nameValuePair.add(new BasicNameValuePair("MobileNo", ba.get_spdata(Create_pass.this,"mobile")));
                    nameValuePair.add(new BasicNameValuePair("s_key", ba.get_spdata(Create_pass.this,"session_id")));
                    nameValuePair.add(new BasicNameValuePair("CircleName",ba.get_spdata(Create_pass.this,"circlename")));
                    httpost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    // BasicResponseHandler returns the body as a string and throws for status 300
                    // or above, so HTTP errors and I/O failures both reach the outer catch and
                    // show the connectivity alert.
                    String response = client.execute(httpost, new BasicResponseHandler());

                    try {
                        // The brackets let a single JSON object parse as an array of one; for
                        // example, {"XCNF1":"0X1"} becomes [{"XCNF1":"0X1"}].
                        response = "[" + response + "]";

                        JSONArray arr = new JSONArray(response);
                        // If there is more than one element, later ones overwrite string_success
                        // and string_message, so the last element decides the outcome.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject explrObject = (JSONObject) arr.get(i);
                            string_success = explrObject.getString("XCNF1");
                            string_message = explrObject.getString("XCNF2");
                            if (string_success.equalsIgnoreCase("0X1")) {
                                // dstlists holds a JSON array encoded as a string, so it is parsed
                                // a second time.
                                String str_list = explrObject.getString("dstlists");
                                try {
                                    JSONArray arr1 = new JSONArray(str_list);
                                    // Each entry overwrites the same fields, so only the last
                                    // entry is shown; an entry missing a key throws there and
                                    // keeps the values set up to that point.
                                    for (int j = 0; j < arr1.length(); j++) {
                                        JSONObject explrObject1 = (JSONObject) arr1.get(j);
                                        str_name= explrObject1.getString("RetailerName");
                                        str_mobile= explrObject1.getString("MobileNo");
                                        str_distname= explrObject1.getString("DistributorName");
                                        str_distbusinessname= explrObject1.getString("BusinessName");
                                        // Address, city and state are joined by newlines, state
                                        // and zip by a space.
                                        str_distaddress= explrObject1.getString("Address")+"\n"+explrObject1.getString("City")+"\n"+explrObject1.getString("State")+" "+explrObject1.getString("Zip");
                                        str_dist_mno= explrObject1.getString("DistributorNo");
                                        str_sltermno= explrObject1.getString("AlternateMobileNo");
                                        str_validtill= explrObject1.getString("ValidTill");
                                        str_image=explrObject1.getString("imagepath");
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }

                    } catch (Exception e) {
                    }
                    // Runs whether or not parsing succeeded; the literal comes first in
                    // equalsIgnoreCase, so a null string_success picks the alert branch instead of
                    // throwing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("0X1".equalsIgnoreCase(string_success)) {
                                // Each server value is escaped, so only the fixed <u> and <br>
                                // tags act as markup.
                                tv_name.setText(Html.fromHtml("<u>Name</u>: " + encodeText(str_name)));
                                tv_mobile.setText(Html.fromHtml("<u>Mobile No.</u> : " + encodeText(str_mobile)));
                                tv_distname.setText(Html.fromHtml("<u>Distributor Name</u>: " + encodeText(str_distname)));
                                tv_distaddress.setText(Html.fromHtml("<u>Distributor Address</u>:<br> "+encodeText(str_distaddress)));
                                tv_employeename.setText(Html.fromHtml("<u>Employer Name</u> :"+encodeText(str_distbusinessname)+"<br>    (Distributor of Vodafone Idea Ltd.)"));
                                tv_dist_mno.setText(Html.fromHtml("<u>Distributor Mobile No.</u>: " + encodeText(str_dist_mno)));
                                // Shows the address alone, without a label.
                                tv_distaddress1.setText(Html.fromHtml(encodeText(str_distaddress)));
                                tv_altermno.setText(Html.fromHtml("<u>Emergency Contact No.</u> :<br>" + encodeText(str_sltermno)));
                                tv_validtill.setText(Html.fromHtml("<u>Valid till</u> :<br>" + encodeText(str_validtill)));

                                  try {
                                      // FutureTarget.get blocks until the image is ready, so the
                                      // load runs in doInBackground and the view is updated in
                                      // onPostExecute on the UI thread.
                                      new AsyncTask<Void, Void, Void>() {

                                          @Override
                                          protected Void doInBackground(Void... params) {
                                              FutureTarget<Bitmap> futureTarget =
                                                      null;
                                              try {
                                                  // DiskCacheStrategy.ALL keeps both the source and
                                                  // the decoded result in Glide's disk cache, so a
                                                  // repeat visit can skip the download.
                                                  futureTarget = Glide.with(Create_pass.this)
                                                          .load(str_image)
                                                          .asBitmap()
                                                          .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                          .into(-1, -1);
                                                  theBitmap = futureTarget.get();
                                              } catch (ExecutionException | InterruptedException e) {

                                              }
                                              return null;
                                          }

                                          @Override
                                          protected void onPostExecute(Void result) {
                                              // A missing image counts as a failure: no snapshot
                                              // is taken, and the alert ends the screen.
                                              if (theBitmap != null) {
                                                  iv_profile.setImageBitmap(theBitmap);
                                                  // The snapshot waits for a global layout so that
                                                  // ll_main is measured with the new texts and image.
                                                  // The listener removes itself on its first call,
                                                  // so takeScreenshot runs only once.
                                                  ViewTreeObserver observer = ll_main.getViewTreeObserver();
                                                  // If the observer is no longer alive, no listener is
                                                  // added and takeScreenshot is not called.
                                                  if (observer.isAlive()) {
                                                      observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                          @Override
                                                          public void onGlobalLayout() {
                                                              ll_main.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                              takeScreenshot();
                                                          }
                                                      });
                                                  }
                                              } else {
                                                  progress.hideProgress();
                                                  showAlertDialog(Create_pass.this, "Oops!", "Something went wrong try again", false);
                                              }

                                          }
                                      }.execute();
                                  }catch (Exception e){

                                  }

                            } else {
                                // A failure reported by the server shows its XCNF2 text.
                                progress.hideProgress();
                                showAlertDialog(Create_pass.this, "Oops!", string_message, false);
                            }
                        }
                    });
                } catch (Exception e1) {
                    // Any exception from building or executing the request gives the same
                    // connectivity message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.hideProgress();
                            showAlertDialog(Create_pass.this, "Error!", "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Shows a custom alert whose OK button finishes the whole activity, not just the dialog;
     * status picks the success or error icon, and every call here passes false. Exceptions while
     * building the dialog are swallowed, so in that case nothing is shown.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_alert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            ImageView iconIv = dialog.findViewById(R.id.iv_alert);
            TextView titleTv = dialog.findViewById(R.id.tv_heading);
            TextView messageTv = dialog.findViewById(R.id.tv_message);
            titleTv.setText(title);
            messageTv.setText(message);
            TextView okBtn = dialog.findViewById(R.id.tv_ok);
            if (status) {
                iconIv.setImageResource(R.drawable.icon_successful);
            } else {
                iconIv.setImageResource(R.drawable.icon_error);
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.show();
            // With cancel disabled, back and outside touches do not dismiss the dialog, so OK is
            // the only way out.
            dialog.setCancelable(false);

        } catch (Exception e) {
        }
    }
}
