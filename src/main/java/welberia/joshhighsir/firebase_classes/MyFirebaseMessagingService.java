package welberia.joshhighsir.firebase_classes;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import welberia.joshhighsir.activities.common.BaseActivity;

/**
 * Receives the app's pushes: keeps each message in the preference its home screen reads on start,
 * and hands it to an open home through the local broadcast "pushNotification".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /** Preference, and the words of the message it is kept for, tried in this order. */
    String[][] array_keys = {
            {"tmimageapproval", "Image for Approval"},
            {"rmholidayapproval", "Holiday Approval"},
            {"distholidayapproval", "Holiday Approve"},
            {"distholidayapproval", "Holiday Decline"},
            {"distattendancerequest", "Attendance Approval Request"},
            {"distleaverequest", "Leave Request"}};

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = remoteMessage.getData().get("message");
        if (message == null)
            return;

        BaseActivity baseActivity = new BaseActivity();
        if (BaseActivity.get_spdata(this, "utype").equalsIgnoreCase("B")) {
            if (message.contains("Leave"))
                baseActivity.add_spdata(this, "fosleaverequest", message);
        } else {
            for (String[] key : array_keys) {
                if (message.contains(key[1])) {
                    baseActivity.add_spdata(this, key[0], message);
                    break;
                }
            }
        }

        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }
}
