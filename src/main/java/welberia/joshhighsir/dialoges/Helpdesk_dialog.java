/*
 * Builds and shows a custom dialog with no title bar and a transparent window background, filled
 * from the stored help-desk number. When that number is empty or the literal "null", a notice
 * replaces it and the call button is hidden; otherwise tapping call hands the number to the dialer
 * and closes the dialog. Any exception while the dialog is built or shown is caught, and the
 * dialog then does not appear.
 */
package welberia.joshhighsir.dialoges;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;

/**
 * Help-desk contact: the user's TM number (pref fostmmobile, from the login answer's TMNo), with a
 * button that opens the dialer on it.
 */
public class Helpdesk_dialog {
    Dialog dialog;
    Context context;
    BaseActivity ba = new BaseActivity();

    public void show_dialog_method(Context context) {
        try {
            // Kept in a field so the call listener can start the dialer with the same context
            // after this method has returned.
            this.context = context;
            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_helpdesk);
            // A transparent window background removes the default dialog frame, so only the
            // layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            final String str_tmno = ba.get_spdata(context, "fostmmobile");
            TextView tv_helpdesk_number = (TextView) dialog.findViewById(R.id.tv_helpdesk_number);
            TextView tv_helpdesk_call = (TextView) dialog.findViewById(R.id.tv_helpdesk_call);
            TextView tv_helpdesk_close = (TextView) dialog.findViewById(R.id.tv_helpdesk_close);
            // If the stored value is null, equalsIgnoreCase throws and the catch below leaves the
            // dialog unshown.
            if (str_tmno.equalsIgnoreCase("") || str_tmno.equalsIgnoreCase("null")) {
                tv_helpdesk_number.setText("Help desk number not available");
                // The button is hidden rather than disabled, so its listener can never fire with
                // an empty number.
                tv_helpdesk_call.setVisibility(View.GONE);
            } else {
                tv_helpdesk_number.setText(str_tmno);
            }
            tv_helpdesk_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only fills in the number; the user places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // For example, a stored "12345" becomes the URI tel:12345.
                    intent.setData(Uri.parse("tel:" + str_tmno));
                    Helpdesk_dialog.this.context.startActivity(intent);
                    // Closes the dialog once the dialer has been handed the number.
                    dialog.cancel();
                }
            });
            tv_helpdesk_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }
}
