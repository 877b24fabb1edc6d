/*
 * Shows a YES/NO alert in which only YES acts: it wipes every entry in the encrypted shared
 * preferences and then launches the login screen. The clear is written with commit before the
 * login screen starts, so that screen reads no leftover session values. NO only dismisses the
 * alert.
 */
package welberia.joshhighsir.dialoges;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import welberia.joshhighsir.activities.common.LoginActivity;

import com.github.rtoshiro.secure.SecureSharedPreferences;

/**
 * Asks for confirmation, then clears the stored session and preferences and opens the login screen
 * as a new task.
 */
public class Logout_dialog {

    public void dialog_for_logout(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Logout")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Do you want to logout?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        SecureSharedPreferences preferences = new SecureSharedPreferences(context);
                        // clear() removes every key, not only the session ones, so all stored
                        // settings are lost too.
                        preferences.edit().clear().commit();
                        Intent io = new Intent(context, LoginActivity.class);
                        // CLEAR_TASK works only together with NEW_TASK. The existing back stack is
                        // finished, so pressing Back on the login screen cannot return to a
                        // logged-in screen.
                        io.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        io.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(io);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }
}
