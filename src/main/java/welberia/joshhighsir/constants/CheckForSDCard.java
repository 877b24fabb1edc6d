package welberia.joshhighsir.constants;

import android.os.Environment;

public class CheckForSDCard {
    // Check If SD Card is present or not method
    public static boolean isSDCardPresent() {
        // check if available and not read only
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
}
