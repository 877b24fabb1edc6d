/*
 * Downloads a fresh copy of the app's APK into a folder on external storage and passes it to the
 * system installer. onCreate, or onPermissionsGranted once the storage permission request comes
 * back through EasyPermissions, checks connectivity and then calls
 * delete_folder_and_start_download. That method empties the folder on a worker thread and starts
 * DownloadFile on the UI thread. DownloadFile streams the file to a timestamped name while driving
 * a progress dialog, and returns either the saved path or an error text. onPostExecute installs
 * the file only when it exists and its signatures equal those of the installed package.
 */
package welberia.joshhighsir.activities.common;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import welberia.joshhighsir.R;
import welberia.joshhighsir.connection.ConnectionDetector;
import welberia.joshhighsir.constants.CheckForSDCard;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class Update_app extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {


    /**
     * Request code passed to EasyPermissions; the permission callbacks below do not branch on it.
     */
    private static final int WRITE_REQUEST_CODE = 300;
    private static final String TAG = Update_app.class.getSimpleName();
    /**
     * Shown when the connectivity check fails, and made invisible, still taking its space, before
     * a download starts.
     */
    LinearLayout ll_internet;
    TextView tv_refresh;
    /**
     * Source of the APK; the text after its last slash becomes the saved file name, after the
     * timestamp prefix.
     */
    private String url = "http://app-download.example/joshhighsir.apk";
    Boolean isInternetPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);

        // Empty VM policy, so no file URI exposure checks are applied
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        ll_internet = (LinearLayout) findViewById(R.id.ll_internet);
        tv_refresh = (TextView) findViewById(R.id.tv_refresh);

        tv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh launches a new instance of this activity and finishes the current one,
                // so the whole storage, permission and connectivity sequence in onCreate runs
                // again.
                Intent intent = new Intent(getApplicationContext(), Update_app.class);
                startActivity(intent);
                finish();
            }
        });

        // Checks run in this order: storage present, then write permission, then connectivity, and
        // the download starts only when all three pass. Without the permission it is requested
        // here, and the flow continues in onPermissionsGranted.
        if (CheckForSDCard.isSDCardPresent()) {
            if (EasyPermissions.hasPermissions(Update_app.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                isInternetPresent = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
                if (!isInternetPresent) {
                    ll_internet.setVisibility(View.VISIBLE);
                } else {
                    ll_internet.setVisibility(View.INVISIBLE);
                    delete_folder_and_start_download();
                }
            } else {
                EasyPermissions.requestPermissions(Update_app.this, getString(R.string.write_file),
                        WRITE_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            Toast.makeText(getApplicationContext(), "SD Card not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the system installer for the APK at filepath, exposed as a FileProvider content URI
     * rather than a file path. On Android N and later the authority is the package name plus
     * .provider; below N a fixed authority string is used. Either must match a provider declared
     * for the app.
     */
    public void install_app(String filepath) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(filepath));
            // Grants read and write access on the URI to every package the activity query returns.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                grantUriPermission(resolveInfo.activityInfo.packageName, data, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            data = FileProvider.getUriForFile(this, "welberia.joshhighsir.provider", new File(filepath));
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task, and the read grant flag lets the
        // receiving activity open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Returns true only when the archive's signing certificates equal the installed app's, element
     * by element and in the same order, via Arrays.equals. Any null or empty signature array, an
     * archive that cannot be parsed, or any exception yields false, so a file that cannot be
     * checked counts as a mismatch.
     */
    private boolean isSignedLikeInstalledApp(String filepath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(filepath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Same connectivity check and download start as in onCreate, reached once the write
        // permission has been granted.
        isInternetPresent = new ConnectionDetector(getApplicationContext()).isConnectingToInternet();
        if (!isInternetPresent) {
            ll_internet.setVisibility(View.VISIBLE);
        } else {
            ll_internet.setVisibility(View.INVISIBLE);
            delete_folder_and_start_download();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // After a denial nothing further happens; there is no download until the user refreshes.
        Log.d(TAG, "Permission has been denied");
    }


    /**
     * Clears old downloads off the UI thread, then posts the download start to the main thread,
     * where the DownloadFile AsyncTask is started with execute.
     */
    public void delete_folder_and_start_download() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(Environment.getExternalStorageDirectory() + "/joshhighsir");
                    // Only direct entries of the folder are deleted. A failed delete, or an
                    // exception while listing, is ignored and the download still starts.
                    if (dir.isDirectory()) {
                        String[] children = dir.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(dir, children[i]).delete();
                        }
                    }
                } catch (Exception e) {

                }

                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadFile().execute(url);
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Update_app.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }


    /**
     * AsyncTask whose progress values are percentage strings and whose result is either the saved
     * file path or the text "Something went wrong". doInBackground sets folder and fileName, and
     * its error path uses them to remove the partial file.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String folder;
        private String fileName;
        private boolean isDownloaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Update_app.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Please wait while downloading Josh High Sir app, do not refresh or cancel the process while we downloading and after that follow the steps according to screen");
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... url) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url1 = new URL(url[0]);
                URLConnection connection = url1.openConnection();
                connection.connect();
                // The content length is -1 when the server does not send it; progress is then not
                // published, but the copy still runs.
                int lengthOfFile = connection.getContentLength();
                // The bytes are read through a second stream opened with openStream; the earlier
                // connection is used only for the length.
                input = new BufferedInputStream(url1.openStream(), 8192);
                // The name is the current time in this pattern, an underscore, then the text after
                // the URL's last slash, so repeated downloads get distinct names.
                SimpleDateFormat s = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
                String format = s.format(new Date());
                fileName = url[0].substring(url[0].lastIndexOf('/') + 1, url[0].length());
                fileName = format + "_" + fileName;
                folder = Environment.getExternalStorageDirectory() + File.separator + "joshhighsir/";
                File directory = new File(folder);

                if (!directory.exists()) {
                    directory.mkdirs();
                }
                output = new FileOutputStream(folder + fileName);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Copies in chunks of up to 1024 bytes until read returns -1.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (lengthOfFile > 0) {
                        // The percentage is computed in long arithmetic, so total*100 does not
                        // overflow for large files; for example, 512000 of 1024000 bytes gives
                        // 51200000/1024000 = 50.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        Log.d(TAG, "Progress: " + (int) ((total * 100) / lengthOfFile));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return folder + fileName;
            } catch (final Exception e) {
                Log.e("Error: ", e.getMessage());
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception ignored) {
                    }
                    new File(folder + fileName).delete();
                }
                return "Something went wrong";
            } finally {
                // Closes both streams on every exit path; errors from close are swallowed.
                try {
                    if (input != null) input.close();
                } catch (Exception ignored) {
                }
                try {
                    if (output != null) output.close();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Parses the percentage string back to an int; publishProgress only ever sends whole
            // numbers.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String message) {
            // A result that is not an existing file, such as the error text, is shown as a toast.
            // A file that fails the signature comparison is deleted and reported, so only a
            // matching file reaches install_app.
            progressDialog.dismiss();
            File apk = new File(message);
            if (!apk.isFile()) {
                Toast.makeText(Update_app.this, message, Toast.LENGTH_LONG).show();
                return;
            }
            if (!isSignedLikeInstalledApp(message)) {
                apk.delete();
                Toast.makeText(Update_app.this, "Downloaded file could not be verified", Toast.LENGTH_LONG).show();
                return;
            }
            install_app(message);
        }
    }
}
