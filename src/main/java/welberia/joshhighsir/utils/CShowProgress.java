package welberia.joshhighsir.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Modal "Please Wait.." dialog shown while a server call runs. hideProgress may be called from any
 * thread and when nothing is showing.
 */
public class CShowProgress {
    private ProgressDialog mDialog;

    public void showProgress(Context context) {
        hideProgress();
        try {
            mDialog = new ProgressDialog(context);
            mDialog.setMessage("Please Wait..");
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        } catch (Exception e) {
            // the activity is already finishing: nothing to show
            mDialog = null;
        }
    }

    public void hideProgress() {
        final ProgressDialog dialog = mDialog;
        mDialog = null;
        if (dialog == null) {
            return;
        }
        Runnable dismiss = new Runnable() {
            public void run() {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dismiss);
        }
    }
}
