package welberia.joshhighsir.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.fos.Attendance_summary_fos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonthSummaryTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void pickMonth(Activity a, int year, int month) {
        a.findViewById(R.id.tv_month).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(year, month - 1, 1);
        d.findViewById(R.id.date_time_set).performClick();
        Wait.until(() -> text(a, R.id.tv1).length() > 0);
    }

    @Test
    public void distributorSeesAFosMonth() {
        Login.as(Login.DISTRIBUTOR);
        Activity a = Robolectric.buildActivity(Attendance_summary_fos.class,
                new Intent().putExtra("name", "Farhan Shaikh").putExtra("mobile", Login.FOS)).setup().get();
        Wait.until(() -> text(a, R.id.tv1).length() > 0);
        System.out.println(text(a, R.id.tv1) + " " + text(a, R.id.tv4) + " " + text(a, R.id.tv5));
        pickMonth(a, 2024, 3);
        System.out.println(text(a, R.id.tv_month) + " " + text(a, R.id.tv1) + " " + text(a, R.id.tv4) + " " + text(a, R.id.tv5));
    }
}
