/*
 * Routes the user to a home screen using values read through get_spdata. When profile_status is
 * exactly "Y", the utype letter, compared ignoring case, picks one of six home screens; any other
 * letter only shows a "Coming Soon..." toast, and any other profile status opens Profile instead.
 * Each launch clears the existing task, so the chosen screen becomes the only one on the back
 * stack.
 */
package welberia.joshhighsir.constants;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Profile;
import welberia.joshhighsir.activities.distributor.Home_distributor;
import welberia.joshhighsir.activities.fos.Home_fos;
import welberia.joshhighsir.activities.ho.Home_ho;
import welberia.joshhighsir.activities.rm.Home_rm;
import welberia.joshhighsir.activities.tm.Home_tm;
import welberia.joshhighsir.activities.zm.Home_zm;

public class Open_home_page {


    /**
     * Used here only through get_spdata to look up values by key, such as profile_status and
     * utype.
     */
    BaseActivity ba=new BaseActivity();
    Context context;
    public final void open_home_page(Context context) {
        try {
            this.context = context;
            // equals is case-sensitive here, so "y" leads to Profile, while the utype checks below
            // ignore case.
            if (ba.get_spdata(this.context, "profile_status").equals("Y")) {

                // utype is read again for each branch; "b" and "B" both open Home_fos, and the
                // letters C to G map in order to the next five screens.
                if (ba.get_spdata(this.context, "utype").equalsIgnoreCase("B")) {
                    Intent i = new Intent(this.context, Home_fos.class);
                    // CLEAR_TASK only takes effect together with NEW_TASK; the pair empties the
                    // current task so Back cannot return to earlier screens, and NEW_TASK also
                    // lets a context that is not an Activity start the screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(i);
                } else if (ba.get_spdata(this.context, "utype").equalsIgnoreCase("C")) {
                    Intent i = new Intent(this.context, Home_distributor.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(i);
                } else if (ba.get_spdata(this.context, "utype").equalsIgnoreCase("D")) {
                    Intent i = new Intent(this.context, Home_tm.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(i);
                } else if (ba.get_spdata(this.context, "utype").equalsIgnoreCase("E")) {
                    Intent i = new Intent(this.context, Home_rm.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(i);
                } else if (ba.get_spdata(this.context, "utype").equalsIgnoreCase("F")) {
                    Intent i = new Intent(this.context, Home_zm.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(i);
                } else if (ba.get_spdata(this.context, "utype").equalsIgnoreCase("G")) {
                    Intent i = new Intent(this.context, Home_ho.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(i);
                } else {
                    Toast.makeText(context, "Coming Soon...", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Profile gets the same clearing flags, so it too becomes the only screen in the
                // task.
                Intent i = new Intent(this.context, Profile.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(i);
            }
        } catch (Exception ex) {

        }

    }
}
