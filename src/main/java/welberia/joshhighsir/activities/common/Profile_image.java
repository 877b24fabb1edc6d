/*
 * Shows one image full screen in a zoomable view, under a toolbar titled with the "heading" extra.
 * Glide loads the image from the "imglink" extra, and the options menu lets the user save or share
 * it. When Glide delivers the bitmap, setResource passes control to zoom_image, which hands the
 * bitmap to the touch-zoom view. Saving and sharing both take the bitmap back from that view's
 * drawable, so they depend on a load having finished first.
 */
package welberia.joshhighsir.activities.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import welberia.joshhighsir.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.theappguruz.imagezoom.ImageViewTouch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class Profile_image extends AppCompatActivity {

    CollapsingToolbarLayout collapsingToolbarLayout;
    ImageViewTouch iv_profile_image;
    BaseActivity ba = new BaseActivity();
    RelativeLayout rl_footer;
    ImageView iv_bg;

    private static final String urlNavHeaderBg = "http://images.example/header.png";

    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views use it.
        setTheme(R.style.AppThemeeee);
        setContentView(R.layout.activity_profile_image);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_profile_image = (ImageViewTouch) findViewById(R.id.iv_profileimage);
        rl_footer = (RelativeLayout) findViewById(R.id.rl_footer);

        pd = new ProgressDialog(this);
        pd.setMessage("Please wait while downloading....");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Shows the up arrow, whose press arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("heading"));

        // The "imglink" extra must be present. An empty string skips the load and leaves the view
        // without an image.
        if(!getIntent().getStringExtra("imglink").equalsIgnoreCase("")) {
            // DiskCacheStrategy.ALL keeps both the source and the resized result on disk, so
            // opening the same link again reads from cache.
            Glide.with(this).load(getIntent().getStringExtra("imglink"))
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.stub)
                    .into(new BitmapImageViewTarget(iv_profile_image) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            zoom_image();
                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home returns at once. Download and share still fall through to the superclass call after
        // their action.
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if(id==R.id.action_download){
            save_image_to_memory();
        }

        if(id==R.id.action_share){
            share_image();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the bitmap Glide just set and sets it again through ImageViewTouch's
     * setImageBitmapReset, with the reset flag true.
     */
    public void zoom_image()
    {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        Bitmap tempBMMain = ((BitmapDrawable) iv_profile_image.getDrawable()).getBitmap();

        if(bmOptions.outWidth > 3000 || bmOptions.outHeight > 2000) {
            bmOptions.inSampleSize = 4;
        }
        else {
            if (bmOptions.outWidth > 2000 || bmOptions.outHeight > 1500){
                bmOptions.inSampleSize = 3;
            }
            else {
                if(bmOptions.outWidth > 1000 || bmOptions.outHeight > 1000){
                    bmOptions.inSampleSize = 2;
                }
            }
        }
        bmOptions.inJustDecodeBounds = false;
        iv_profile_image.setImageBitmapReset(tempBMMain, 0, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the slide-down pair to the transition into this screen; onPause applies the
        // slide-up pair.
        overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_down);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
    }

    /**
     * Writes the shown bitmap as a full-quality JPEG to the root of external storage. rl_footer is
     * visible during the write and hidden again on both success and failure. Any exception is
     * reported only through a toast showing its message.
     */
    public void  save_image_to_memory()
    {
        rl_footer.setVisibility(View.VISIBLE);
        Bitmap bmMain = ((BitmapDrawable) iv_profile_image.getDrawable()).getBitmap();

        Calendar cal = Calendar.getInstance();
        int sec = cal.get(Calendar.SECOND);
        int minute = cal.get(Calendar.MINUTE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int day = cal.get(Calendar.DATE);
        // Calendar.MONTH counts from zero, so a March timestamp puts 2 in the month slot.
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        // The name only goes down to the second. Two saves within the same second build the same
        // name, and FileOutputStream truncates, so the later save replaces the earlier file.
        String uid = "" + year + "_" + month + "_" + day + "_" + hour + "_" + minute + "_" + sec + "_";

        String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        //Save Image to Memory
        try
        {
            File file = new File(mPath, uid+"society_download.JPEG");
            FileOutputStream out = new FileOutputStream(file);
            // The inner finally closes the stream even if compress or flush throws, and the outer
            // catch then reports the error.
            try {
                bmMain.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            rl_footer.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(),"Saved to Gallery",Toast.LENGTH_SHORT).show();
        }
        catch(Exception e)
        {
            rl_footer.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(),""+e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * MediaStore.insertImage copies the bitmap into the shared image store and returns its content
     * URI as a string, or null when the insert fails.
     */
    public void share_image(){

        Bitmap bmMain = ((BitmapDrawable) iv_profile_image.getDrawable()).getBitmap();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmMain.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bmMain, "Title", null);
        if (path == null) {
            Toast.makeText(getApplicationContext(),"Unable to share image",Toast.LENGTH_SHORT).show();
            return;
        }
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        // createChooser shows the app picker, titled "Select", on every share.
        startActivity(Intent.createChooser(share, "Select"));
    }
}
