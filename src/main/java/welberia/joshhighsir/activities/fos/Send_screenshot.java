/*
 * Shows a card built from intent extras (name, city, speed, photo) and shares it as a PDF. The
 * share icon checks read access to external storage and, on Android M and later, requests the
 * missing storage permissions. Once access is granted, the card layout is drawn into a bitmap and
 * saved as a timestamped JPEG. Its path is handed through str_pdfpath to the convertpdf task,
 * which writes a one-page A4 PDF named after the mobile extra. On success share_image offers that
 * same file to a chooser, and the share icon stays hidden only while the card is captured.
 */
package welberia.joshhighsir.activities.fos;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.utils.CShowProgress;
import welberia.joshhighsir.utils.CircleTransform_new;

import com.bumptech.glide.Glide;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Send_screenshot extends AppCompatActivity {

    TextView tv_details, tv_speed, tv_name, tv_city;
    ImageView iv_profile, iv_share;
    LinearLayout ll_lll;

    CShowProgress progress;
    /**
     * Both storage permissions are requested together, though the share click only checks the read
     * permission before capturing.
     */
    String[] permissions_gallery = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code that onRequestPermissionsResult matches before acting.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title removal and
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_send_screenshot);

        progress = new CShowProgress();

        ll_lll = (LinearLayout) findViewById(R.id.ll_lll);

        tv_details = (TextView) findViewById(R.id.tv_details);

        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_profile = (ImageView) findViewById(R.id.iv_profile);
        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap adds 90 degrees, so the photo steps through quarter turns; the angle
                // keeps growing, and 360 looks the same as 0.
                angle_rotate += 90;
                iv_profile.setRotation(angle_rotate);
            }
        });

        tv_speed = (TextView) findViewById(R.id.tv_speed);

        tv_name = (TextView) findViewById(R.id.tv_name);

        tv_city = (TextView) findViewById(R.id.tv_city);

        tv_name.setText(getIntent().getStringExtra("name1").toUpperCase());
        tv_city.setText(getIntent().getStringExtra("name"));
        // Rounds half up by adding 0.5 before truncating to int: 12.6 becomes 13 and 12.4 becomes
        // 12.
        tv_speed.setText((int) (Double.parseDouble(getIntent().getStringExtra("speed")) + 0.5) + "");

        // The sentence embeds the city extra in upper case, and fromHtml renders any markup it
        // contains.
        tv_details.setText(Html.fromHtml("मैं प्रमाणित करता हूँ की वोडाफोन आइडिया का नेटवर्क देता है " + getIntent().getStringExtra("city").toUpperCase() + " में दमदार डेटा स्पीड . "));
        try {

            // The photo arrives as a Base64 string that is decoded to bytes, loaded as a
            // circle-cropped bitmap, and replaced by the stub drawable if loading fails; a decode
            // exception is caught and shown as a toast.
            Glide.with(this)
                    .load(Base64.decode(getIntent().getStringExtra("image"), Base64.DEFAULT))
                    .asBitmap()
                    .thumbnail(0.5f)
                    .error(R.drawable.stub)
                    .transform(new CircleTransform_new(this))
                    .into(iv_profile);
        } catch (Exception e) {
            Toast.makeText(Send_screenshot.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager pm = getPackageManager();
                int hasPerm = pm.checkPermission(
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        getPackageName());
                // The share icon is hidden before capturing so it is not drawn into the saved
                // image.
                if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                    iv_share.setVisibility(View.INVISIBLE);
                    takeScreenshot();
                } else {
                    // Below Android M there is no runtime request, so a missing permission leaves
                    // the click doing nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermissions_location(permissions_gallery);

                    }
                }
            }
        });
    }

    /**
     * Requests only the permissions not yet granted and returns false when a request was made,
     * true when all were already held; the caller ignores the result and continues in
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions_location(String[] permissions) {
        try {
            List<String> listPermissionsNeeded = new ArrayList<>();
            for (String p : permissions) {
                int result = ContextCompat.checkSelfPermission(this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                }
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_CODE);
                return false;
            }

        } catch (Exception ex) {

        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first entry of grantResults is checked, which belongs to whichever
            // permission came first in the requested list.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Permission Granted
                Log.e("value", "Permission Granted, Now you can save image .");
                iv_share.setVisibility(View.INVISIBLE);
                takeScreenshot();

            } else {
                // Permission Denied
                Log.e("value", "Permission Denied, You cannot save image.");

            }
        }

    }

    /**
     * Current rotation of the profile photo in degrees, starting at 0.
     */
    int angle_rotate = 0;

    /**
     * Shares the PDF written by convertpdf, found again by the same mobile-extra file name,
     * through a chooser.
     */
    public void share_image() {

        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            File myFile = new File(Environment.getExternalStorageDirectory().toString() + "/" + getIntent().getStringExtra("mobile") + ".pdf");
            Uri uri = Uri.fromFile(myFile);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Select"));


        } catch (Exception ex) {

        }


    }

    /**
     * Path of the latest JPEG capture; set in takeScreenshot just before convertpdf runs and read
     * in its background step.
     */
    String str_pdfpath = "";

    private void takeScreenshot() {
        Date now = new Date();
        // The timestamp names the JPEG saved in the root of external storage.
        CharSequence stamp = android.text.format.DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);

        try {
            String mPath = Environment.getExternalStorageDirectory().toString() + "/" + stamp + ".jpg";

            // create bitmap screen capture
            Bitmap bitmap = loadBitmapFromView(ll_lll, ll_lll.getWidth(), ll_lll.getHeight());

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // Quality 100 saves the capture at the highest JPEG quality before it is embedded in
            // the PDF.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            iv_share.setVisibility(View.VISIBLE);
            // Must be set before execute below, since doInBackground loads the image from this
            // path.
            str_pdfpath = mPath;

            new convertpdf().execute();


        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            iv_share.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Draws the view onto a new ARGB_8888 bitmap of the given size, four bytes per pixel, so a
     * 1080 by 1600 view takes 6,912,000 bytes; a zero width or height, as before layout, makes
     * createBitmap throw.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));

        return b;
    }

    /**
     * Builds the PDF off the UI thread with the progress overlay shown, returning null on failure
     * and a non-null string on success so onPostExecute can choose between sharing and an error
     * toast.
     */
    class convertpdf extends AsyncTask<Void, Integer, String> {
        String TAG = getClass().getSimpleName();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.showProgress(Send_screenshot.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            /**
             * Creating Document
             */
            Document document = new Document();
            // Declared outside the try so the finally block can close it on every path.
            FileOutputStream fos = null;
            try {

                String directory_path = android.os.Environment.getExternalStorageDirectory().toString();

                /**
                 * Create Pdf Writer for Creating PDF
                 */
                fos = new FileOutputStream(directory_path + "/" + getIntent().getStringExtra("mobile") + ".pdf");
                PdfWriter.getInstance(document, fos);

                /**
                 * Open Document
                 */
                document.open();

                /**
                 * Add Image in PDF
                 */


                Image image = Image.getInstance(str_pdfpath);
                // The image is pinned at the page origin and stretched to the full A4 page, 595 by
                // 842 points, whatever the capture's own aspect ratio.
                image.setAbsolutePosition(0f, 0f);
                image.setBorderWidth(0);
                image.scaleAbsolute(PageSize.A4);
                document.add(image);


                /**
                 * Close Document after writing all content
                 */
                document.close();
            } catch (Exception ex) {
                Log.e(TAG, "PDF creation failed", ex);
                return null;
            } finally {
                // The document is closed again only if a failure left it open; the stream close
                // runs on every path, and errors from either are ignored.
                if (document.isOpen()) {
                    try {
                        document.close();
                    } catch (Exception ignored) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            // Any non-null value signals success; the text itself is not shown.
            return "You are at PostExecute";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progress.hideProgress();

            // A null result means the PDF step failed, so nothing is shared and a toast reports
            // it.
            if (result != null) {
                share_image();
            } else {
                Toast.makeText(Send_screenshot.this, "Could not create PDF", Toast.LENGTH_SHORT).show();
            }


        }
    }
}
