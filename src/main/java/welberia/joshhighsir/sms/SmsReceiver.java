package welberia.joshhighsir.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import welberia.joshhighsir.activities.common.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts the OTP of an incoming SMS (its first number of 4 to 6 digits) into preference "otp",
 * where Enter_otp picks it up.
 */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String body="";
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body=body+sms.getMessageBody();
        }
        Matcher matcher = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(body);
        if (matcher.find()) {
            new BaseActivity().add_spdata(context,"otp",matcher.group());
        }
    }
}
