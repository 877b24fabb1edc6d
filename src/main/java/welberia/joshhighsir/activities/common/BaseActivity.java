/*
 * Acts as the common screen shell that content screens extend. onCreate sets the base layout,
 * wires the header links (profile, terms, FAQ, helpdesk, home) and warns once if no connection is
 * found. Subclasses then inflate their own layout into frameLayout and set tv_head, as
 * Attendance_summary does after calling super.onCreate. It also offers shared static helpers for
 * reading SecureSharedPreferences, posting requests and loading bitmaps. Every creation starts
 * forceUpdate, which reads a store page in the background and, if its listed version string
 * differs from the installed one, shows a non-cancelable update dialog.
 */
package welberia.joshhighsir.activities.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.fos.Cookies_history;
import welberia.joshhighsir.connection.ConnectionDetector;
import welberia.joshhighsir.constants.Open_home_page;
import welberia.joshhighsir.dialoges.Connection_dialog;
import welberia.joshhighsir.dialoges.Helpdesk_dialog;
import welberia.joshhighsir.dialoges.Logout_dialog;

import com.github.rtoshiro.secure.SecureSharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BaseActivity extends AppCompatActivity {

    /* Do not forget to edit the package name in
   * class ForceUpdateAsync (doInBackground())*/
    public FrameLayout frameLayout;
    /**
     * Captured after the layout is set; nothing in this class configures it further.
     */
    ActionBar ab;
    public ImageView iv_profilee,iv_faqq,iv_home,iv_terms;
    public TextView tv_profilee,tv_faqq,tv_head,tv_terms;
    public LinearLayout ll_profile,ll_faqs,ll_helpdesk,ll_terms;
    public TextView tv_namehead;
    public TextView tv_cookiescount;
    public ImageView iv_cookies;
    /**
     * Probed once in onCreate, so it does not track later connectivity changes.
     */
    Boolean isInternetPresent = false;
    public Animation mAnimation;

    /**
     * mCartItemCount starts at "0" and is replaced from preferences only in setupBadge for user
     * type "B".
     */
    String messageba,string_successba,str_redeemed,str_earn,mCartItemCount="0";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // ConnectionDetector is asked once at creation, and its answer only decides whether the
        // warning dialog below appears.
        isInternetPresent = cd.isConnectingToInternet();

        // Subclasses inflate their own content into this frame, so it must be set before any
        // subclass code that follows super.onCreate.
        frameLayout = (FrameLayout) findViewById(R.id.content_frame);

        iv_profilee=(ImageView)findViewById(R.id.iv_profilee);
        tv_profilee=(TextView)findViewById(R.id.tv_profilee);
        iv_faqq=(ImageView)findViewById(R.id.iv_faqq);
        tv_faqq=(TextView)findViewById(R.id.tv_faqq);
        ll_faqs=(LinearLayout)findViewById(R.id.ll_faqs);
        iv_home=(ImageView)findViewById(R.id.iv_home);
        tv_head=(TextView)findViewById(R.id.tv_head);
        ll_profile=(LinearLayout)findViewById(R.id.ll_profile);
        ll_helpdesk=(LinearLayout)findViewById(R.id.ll_helpdesk);
        ll_terms=(LinearLayout)findViewById(R.id.ll_terms);
        tv_namehead=(TextView)findViewById(R.id.tv_namehead);
        tv_terms=(TextView)findViewById(R.id.tv_terms);
        iv_terms=(ImageView)findViewById(R.id.iv_terms);

        // Shows the stored "retailername", or an empty header when that key was never saved.
        tv_namehead.setText(get_spdata(BaseActivity.this,"retailername"));

        ll_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent io=new Intent(getApplicationContext(),Profile.class);
                startActivity(io);
            }
        });

        ll_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent io=new Intent(getApplicationContext(),T_and_c.class);
                startActivity(io);
            }
        });

        ll_faqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent io=new Intent(getApplicationContext(),Faq.class);
                startActivity(io);
            }
        });

        ll_helpdesk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Helpdesk_dialog().show_dialog_method(BaseActivity.this);
            }
        });

        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Open_home_page().open_home_page(BaseActivity.this);
            }
        });


        // The dialog does not stop creation: listeners stay wired and forceUpdate still runs
        // without a connection.
        if (!isInternetPresent)
        {
            new Connection_dialog().showAlertDialog(BaseActivity.this,
                    "Error",
                    "We can not detect any internet connectivity. Please check your internet connection and try again.", false);
        }

        ab = getSupportActionBar();

        // Runs on every creation of any subclass screen, so each new screen repeats the store
        // check.
        forceUpdate();
    }

    /**
     * Builds a 30 ms fade from fully opaque to transparent and plays it once. It only prepares
     * mAnimation; a caller has to start it on a view.
     */
    public void animation_method()
    {
        mAnimation = new AlphaAnimation(1, 0);
        mAnimation.setDuration(30);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(0);
        mAnimation.setRepeatMode(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_cookies);
        View actionView = MenuItemCompat.getActionView(menuItem);
        // The badge views exist only once the menu is built, so setupBadge calls made before this
        // see tv_cookiescount as null and do nothing.
        tv_cookiescount = (TextView) actionView.findViewById(R.id.tv_cookiescount);
        iv_cookies = (ImageView) actionView.findViewById(R.id.iv_cookies);
        setupBadge();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item uses a custom action view, which does not route its own clicks to
                // onOptionsItemSelected, so clicks are forwarded by hand.
                onOptionsItemSelected(menuItem);
            }
        });

        return true;
    }

    public void setupBadge() {

        // tv_cookiescount is null until onCreateOptionsMenu runs, and this guard makes early calls
        // harmless.
        if (tv_cookiescount != null) {
            if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("B")) {
                mCartItemCount = get_spdata(getApplicationContext(), "cookies_count");

                // The non-short-circuit | evaluates all three checks, which is harmless because
                // get_spdata falls back to "". A stored "0", "null" or empty value all show as
                // "0".
                if (mCartItemCount.equalsIgnoreCase("0") | mCartItemCount.equalsIgnoreCase("null") | mCartItemCount.equalsIgnoreCase("")) {
                    tv_cookiescount.setText("0");
                }
                else
                {
                    tv_cookiescount.setText(mCartItemCount);
                }
            } else {
                // Users of any type other than "B" never see the badge or its icon.
                tv_cookiescount.setVisibility(View.GONE);
                iv_cookies.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if(id== android.R.id.home)
        {
            new Open_home_page().open_home_page(BaseActivity.this);
            return true;
        }

        if (id == R.id.action_logout) {
            new Logout_dialog().dialog_for_logout(BaseActivity.this);
            return true;
        }

        if (id == R.id.action_cookies)
        {
            // The click is consumed for every user type, but only type "B" gets the history
            // screen.
            if (get_spdata(getApplicationContext(), "utype").equalsIgnoreCase("B")) {
                Intent io = new Intent(getApplicationContext(), Cookies_history.class);
                startActivity(io);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * commit writes synchronously on the calling thread, so the value can be read as soon as this
     * returns.
     */
    public void add_spdata(Context mctx, String data_key, String data_value) {
        SharedPreferences s_pref2 = new SecureSharedPreferences(mctx);
        SharedPreferences.Editor e_pref = s_pref2.edit();
        e_pref.putString(data_key, data_value);
        e_pref.commit();
    }

    /**
     * Static, so any class can read values without an activity instance. A missing key yields the
     * "" default.
     */
    public static String get_spdata(Context mctx, String data_key) {
        SecureSharedPreferences s_pref = new SecureSharedPreferences(mctx);
        return s_pref.getString(data_key, "");
    }

    /** Posts on a client made for this one call and shuts the client down, whether or not the call succeeds. */
    public static String post_and_close(HttpClient client, HttpPost post) throws IOException {
        try {
            return client.execute(post, new BasicResponseHandler());
        } finally {
            // Shutting down the connection manager frees the client's connections, so the client
            // cannot be reused after this returns.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns null when opening or reading the URL throws an IOException, including a malformed
     * URL. The stream is closed and the connection disconnected on every path.
     */
    public static Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                Bitmap bm = BitmapFactory.decodeStream(input);
                return bm;
            } finally {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * Does nothing when no view has focus, because there is no window token to dismiss the
     * keyboard from.
     */
    public void hide_keyboard()
    {
        View v=getCurrentFocus();
        if(v!=null)
        {
            InputMethodManager inputmethodmanager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputmethodmanager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Returns the value stored under "sendtooo", or "" when none is saved.
     */
    public String sendtooooo(){
        String send = get_spdata(BaseActivity.this, "sendtooo");
        return send;
    }

    /**
     * Returns the value stored under "msggg", or "" when none is saved.
     */
    public String messageeeee(){
        String mee = get_spdata(BaseActivity.this, "msggg");
        return mee;
    }

    /**
     * Reads the installed versionName from the package manager and hands it to ForceUpdateAsync
     * for the background store check.
     */
    public void forceUpdate()
    {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentVersion = packageInfo.versionName;
        new ForceUpdateAsync(currentVersion,this).execute();
    }

    /**
     * Declared as an inner class so it can reach BaseActivity.this for the finishing check and the
     * dialog's themed context.
     */
    public class ForceUpdateAsync extends AsyncTask<String, String, JSONObject>
    {

        /**
         * Set on the background thread in doInBackground and read in onPostExecute on the main
         * thread; it stays null if nothing is found.
         */
        private String latestVersion;
        private String currentVersion;
        private Context context;

        public ForceUpdateAsync(String currentVersion, Context context){
            this.currentVersion = currentVersion;
            this.context = context;
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            try
            {
                // Fetches the store page with a 30000 ms, or 30 second, timeout, a desktop browser
                // user agent and a referrer.
                Document doc = Jsoup
                        .connect("https://play.google.com/store/apps/details?id=com.example.installer&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();

                if(doc!=null){
                    // Finds each element whose own text contains "Current Version" and walks its
                    // siblings, keeping the last sibling's text. With siblings "A" and "1.3.0",
                    // latestVersion ends as "1.3.0".
                    Elements versionElements = doc.getElementsContainingOwnText("Current Version");
                    for (Element e:versionElements) {
                        if(e.siblingElements()!=null){
                            Elements sibElem = e.siblingElements();
                            for(Element ee:sibElem){
                                this.latestVersion = ee.text();
                            }

                        }
                    }
                }
            }
            catch (IOException e) {
                // On an IOException latestVersion stays null, so onPostExecute shows no dialog.
                e.printStackTrace();
            }
            // The returned object carries nothing; the outcome travels to onPostExecute through
            // latestVersion.
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            if(latestVersion!=null){
                // Compares the strings for equality, not order, so any difference triggers the
                // dialog. "1.3.0" against "1.3" prompts an update, and so does a store version
                // older than the installed one.
                if(!currentVersion.equalsIgnoreCase(latestVersion))
                {
                    if(!BaseActivity.this.isFinishing())
                    { //This would help to prevent Error : BinderProxy@45d459c0 is not valid; is your activity running? error
                        showForceUpdateDialog();
                    }
                }
            }
            super.onPostExecute(jsonObject);
        }

        public void showForceUpdateDialog(){
            // Wraps the activity in AppTheme so the dialog takes the app's styling.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(BaseActivity.this, R.style.AppTheme));

            alertDialogBuilder.setTitle("Updation");
            alertDialogBuilder.setIcon(R.mipmap.ll);
            alertDialogBuilder.setMessage("Latest Version of app is "+latestVersion+" Update your app for better experience .");
            // Back and outside taps cannot close the dialog; only its two buttons do, and "Later"
            // simply cancels it.
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton("Update Now",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store listing through a market: URI with the activity
                            // passed to the constructor.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.installer")));
                        }
                    });

            alertDialogBuilder.setNegativeButton("Later",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alertDialogBuilder.show();
        }
    }

}
