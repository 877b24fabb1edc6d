/*
 * Collects an OTP in a dialog and passes it to the submit_method of the screen that opened it.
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
import welberia.joshhighsir.activities.fos.Add_visibility;
import welberia.joshhighsir.activities.fos.add_speed_test;

public class Dialog_verifyotp {

    /**
     * pagetype "visibility", compared ignoring case, routes the OTP to Add_visibility; any other
     * value routes it to add_speed_test, so context must be an instance of the matching screen or
     * the cast fails.
     */
    public void show_dialog(final Context context, final String pagetype) {
        try{
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_verify_otp);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
            // Back presses and outside touches cannot dismiss it; only submit or the cross closes
            // it.
            dialog.setCancelable(false);
            TextView tv_submit =(TextView) dialog.findViewById(R.id.tv_submit);
             final TextView et_otp=(TextView)dialog.findViewById(R.id.et_otp);
            tv_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // the service checks the OTP with the submission
                    if(pagetype.equalsIgnoreCase("visibility")){
                        Add_visibility av=(Add_visibility) context;
                        // The OTP text is passed on as typed, even when empty, since nothing
                        // checks it in this dialog.
                        av.submit_method(et_otp.getText().toString());
                    }else {
                        add_speed_test ast=(add_speed_test) context;
                        ast.submit_method(et_otp.getText().toString());
                    }

                    dialog.cancel();

                }
            });



            ImageView cross=(ImageView)dialog.findViewById(R.id.cross);
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing with the cross does not call submit_method, so nothing is sent.
                    dialog.cancel();

                }
            });
        }catch (Exception e){

        }

    }
}
