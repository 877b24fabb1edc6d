/*
 * Shows an image-only dialog that loads the paraka drawable through Glide over the current screen
 * without dimming it.
 */
package welberia.joshhighsir.dialoges;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

public class Dialog_paraka {
    Dialog dialog;
    Context context;
    EditText et_name;
    TextView tv_dob,tv_doa;
    RadioButton rb_male,rb_female,rb_m,rb_um;
    LinearLayout ll_anniversary;
    String str_gender="";
    String str_mstatus="";
    BaseActivity ba=new BaseActivity();

    public void dialog_paraka(Context context) {
        try {

            this.context=context;


            dialog= new Dialog(this.context, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_parak);

            // The transparent background removes the default dialog frame around the image.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            ImageView iv = (ImageView) dialog.findViewById(R.id.iv_paraka);

            // Loading through a GlideDrawableImageViewTarget lets Glide handle animated GIF
            // drawables as well as still images.
            GlideDrawableImageViewTarget imageViewTarget_close = new GlideDrawableImageViewTarget(iv);
            Glide.with(context).load(R.drawable.paraka).into(imageViewTarget_close);


            // The window attributes are read and written after show, so the zero dimAmount applies
            // to the displayed window.
            dialog.show();

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // A dimAmount of 0 with FLAG_DIM_BEHIND set keeps the screen behind fully visible,
            // with no darkening.
            lp.dimAmount=0.0f;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        } catch (Exception e) {

        }
    }

}
