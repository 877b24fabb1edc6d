/*
 * Shows a titled alert dialog whose icon marks success or error, closed by its OK button.
 */
package welberia.joshhighsir.dialoges;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import welberia.joshhighsir.R;

public class Connection_dialog {
    Context context;
    /**
     * status true picks the success icon and false the error icon; a new dialog is built from the
     * passed context on each call, so callers need not keep an instance.
     */
    public void showAlertDialog(final Context context, String title, String message, Boolean status) {
        try {
            this.context=context;
            final Dialog dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_alert);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            ImageView iv=(ImageView) dialog.findViewById(R.id.iv_alert);
            TextView tv_title=(TextView) dialog.findViewById(R.id.tv_heading);
            TextView tv_message=(TextView) dialog.findViewById(R.id.tv_message);
            tv_title.setText(title);
            tv_message.setText(message);
            TextView ok=(TextView)dialog.findViewById(R.id.tv_ok);
            if(status){
                iv.setImageResource(R.drawable.icon_successful);

            }
            else
            {
                iv.setImageResource(R.drawable.icon_error);
            }
            // OK only cancels the dialog; nothing is reported back to the caller.
            ok.setOnClickListener(new View.OnClickListener() {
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
