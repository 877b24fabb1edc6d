/*
 * Builds the back side of the pass from three intent extras, saves it as page1.jpg, and combines
 * page0.jpg and page1.jpg into a two-page PDF with iText. onCreate fills the texts and schedules
 * takeScreenshot 300 ms later. takeScreenshot writes the JPEG, reads page0's pixel size into
 * widthhhh1 and heightttt1, and starts convertpdf. convertpdf writes the PDF on a background
 * thread, sizing its pages from those two fields, and its onPostExecute hides the progress and
 * opens a chooser for the file. Failures before the PDF is written show a toast and finish the
 * activity.
 */
package welberia.joshhighsir.activities.fos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.utils.CShowProgress;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;

public class Create_pass1 extends AppCompatActivity {

    TextView tv_validtill, tv_altermno,tv_distaddress;
    CShowProgress progress;
    LinearLayout ll_main;
    /**
     * Pixel size of a page image: set from page0.jpg before convertpdf starts, then overwritten
     * with page1.jpg's size inside the loop; these values give each PDF page its size.
     */
    int widthhhh1, heightttt1;
    BaseActivity ba = new BaseActivity();
    String str_foldername = "josh pass";
    String str_pdfpath = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pass1);
        progress = new CShowProgress();
        progress.showProgress(Create_pass1.this);
        ll_main=findViewById(R.id.ll_main);
        tv_validtill=findViewById(R.id.tv_validtill);
        tv_altermno=findViewById(R.id.tv_altermno);
        tv_distaddress=findViewById(R.id.tv_distaddress);
        // Extras arrive HTML-escaped from Create_pass, so Html.fromHtml shows their text literally
        // while the fixed <u> and <br> tags still format.
        tv_distaddress.setText(Html.fromHtml(getIntent().getStringExtra("distname")));
        tv_altermno.setText(Html.fromHtml("<u>Emergency Contact No.</u> :<br>" + getIntent().getStringExtra("altermno")));
        tv_validtill.setText(Html.fromHtml("<u>Valid till</u> :<br>" + getIntent().getStringExtra("validtill")));
        // The 300 ms delay gives ll_main time to be laid out before its size is read; if it is
        // still 0 by 0, createBitmap throws and the catch shows a toast and finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                takeScreenshot();
            }
        },300);
    }
    private void takeScreenshot() {
        try {
            File mediaStorage = new File(Environment.getExternalStorageDirectory() + File.separator + str_foldername);
            boolean success = true;
            if (!mediaStorage.exists()) {
                success = mediaStorage.mkdirs();
            }
            if (success) {
                String dirPath = Environment.getExternalStorageDirectory().toString()+ File.separator + str_foldername + File.separator + "page1.jpg";
                Bitmap bitmap = loadBitmapFromView(ll_main, ll_main.getWidth(), ll_main.getHeight());
                File myDir = new File(dirPath);
                FileOutputStream bitmapStream = new FileOutputStream(myDir);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);
                bitmapStream.flush();
                bitmapStream.close();
                str_pdfpath = dirPath;

                // With inJustDecodeBounds set, only the image header is read: outWidth and
                // outHeight are filled without allocating pixels, and they are -1 if page0.jpg
                // cannot be decoded.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + File.separator + str_foldername + File.separator + "page0.jpg", options);
                widthhhh1 = options.outWidth;
                heightttt1 = options.outHeight;
                // The progress stays visible until convertpdf's onPostExecute hides it.
                new convertpdf().execute();
            } else {
                progress.hideProgress();
                Toast.makeText(Create_pass1.this, "Something went wrong try again2", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Throwable e) {
            progress.hideProgress();
            e.printStackTrace();
            Toast.makeText(Create_pass1.this, "Something went wrong try again3", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }
    /**
     * Writes Josh I-card.pdf with one page per JPEG, each page sized from its image's pixel size;
     * it returns null on any exception so onPostExecute can report the failure.
     */
    class convertpdf extends AsyncTask<Void, Integer, String> {
        String TAG = getClass().getSimpleName();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            FileOutputStream pdfStream = null;
            try {
                Document document = new Document();
                String Your_Data= Environment.getExternalStorageDirectory().toString();
                // FileOutputStream replaces any earlier PDF at this path.
                pdfStream = new FileOutputStream(Your_Data+ File.separator + str_foldername + File.separator + "Josh I-card.pdf");
                PdfWriter.getInstance(document, pdfStream);
                document.open();
                Image image = null;

                // iText applies setPageSize to the next page started, so sizes are set one pass
                // ahead. At i = -1 no image is added and rect holds page0's size for the page
                // started at i = 0. At i = 0 page0.jpg is added, and rect, built from page1's size
                // read in the previous pass, sizes the page started at i = 1. There page1.jpg is
                // added and the document is closed.
                for (int i=-1;i<=1;i++){
                    document.newPage();
                    Rectangle rect = new Rectangle(widthhhh1, heightttt1);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + File.separator + str_foldername + File.separator + "page1.jpg", options);
                    widthhhh1 = options.outWidth;
                    heightttt1 = options.outHeight;
                    if (i>=0){
                        image = Image.getInstance(Environment.getExternalStorageDirectory().toString() + File.separator + str_foldername + File.separator + "page"+i+".jpg");
                        // A percentage that fits the image width to the page width, e.g. 540 /
                        // 1080 * 100 = 50; when the page has the image's own width the result is
                        // 100.
                        float scaler  = (document.getPageSize().getWidth() / image.getWidth()) * 100;
                        image.scalePercent(scaler);
                        image.setAlignment(Image.ALIGN_CENTER | Image.ALIGN_TOP);
                        // Position 0,0 puts the image's lower-left corner on the page's lower-left
                        // corner; with an absolute position set, the alignment flags do not decide
                        // where it goes.
                        image.setAbsolutePosition(0, 0);
                        image.setBorderWidth(0);
                        document.add(image);
                    }
                    document.setPageSize(rect);
                    // Closing on the last pass finishes the PDF; on the exception path only the
                    // stream is closed.
                    if (i==1){
                        document.close();
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
                if (pdfStream != null) {
                    try {
                        pdfStream.close();
                    } catch (Exception ignored) {
                    }
                }
                return null;
            }
            // Any non-null value means success, because onPostExecute checks only for null.
            return "You are at PostExecute";
        }

        @Override
        protected void onProgressUpdate(Integer... a) {
            super.onProgressUpdate(a);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progress.hideProgress();
            if (result == null) {
                Toast.makeText(Create_pass1.this,"Something went wrong try again4", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The file is opened only if it exists; otherwise nothing more happens and the
            // activity stays open.
            File pdfFile = new File(Environment.getExternalStorageDirectory() + File.separator + str_foldername + File.separator + "Josh I-card.pdf");
            if (pdfFile.exists()) {
                Toast.makeText(Create_pass1.this,"I-card Generated", Toast.LENGTH_SHORT).show();
                try {
                    Uri uri = Uri.fromFile(pdfFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // Setting the intent for pdf reader
                    Intent pdfIntent = new Intent(Intent.ACTION_EDIT);
                    intent.setDataAndType(uri, "application/pdf");

                    // The chooser's own target is the bare ACTION_EDIT intent, which carries no
                    // data; the typed ACTION_VIEW intent for the PDF appears only as an extra
                    // entry through EXTRA_INITIAL_INTENTS.
                    Intent testIntent = Intent.createChooser(pdfIntent,"Open in...");
                    testIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});

                    startActivity(testIntent);
                    // finish runs only after the chooser starts; if starting throws, the catch
                    // shows a toast and the activity stays open.
                    finish();
                } catch (Exception e) {
                    Toast.makeText(Create_pass1.this,"Something went wrong in showing pdf file"+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
