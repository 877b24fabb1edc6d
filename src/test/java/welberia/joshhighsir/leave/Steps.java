package welberia.joshhighsir.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.dalvinex.ver_id.session.Camera;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.face_recognition.LoadingActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the leave tests do on screen. */
final class Steps {
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.ENGLISH);

    static String shown(int days) {
        return LocalDate.now().plusDays(days).format(SHOWN);
    }

    /** Logs another seeded user in on the same server data. */
    static void as(String mobile) {
        Map<String, List<Map<String, String>>> t = new LinkedHashMap<>(StubServer.data().tables);
        Login.as(mobile);
        StubServer.data().tables.putAll(t);
    }

    /** Clicks a menu row and builds the screen it started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> next) {
        from.findViewById(id).performClick();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(next, i).setup().get();
    }

    /** Runs LoadingActivity with the intent the screen started, shows it the user's face (tests run behind the licence check), hands its result back and returns the message shown. */
    static String load(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), i.getComponent().getClassName());
        LoadingActivity l = Robolectric.buildActivity(LoadingActivity.class, i).setup().get();
        Camera.answer(l, Camera.ANNA);
        Wait.until(l::isFinishing);
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(from).receiveResult(i, Activity.RESULT_OK, shadowOf(l).getResultIntent());
        return result(before);
    }

    /** Shows the month of the day, then taps it. */
    static void tapDay(CalendarView cv, LocalDate d) {
        for (int m = 0; m < 13; m++) {
            for (int r = 2; r < cv.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) cv.getChildAt(r);
                for (int k = 0; k < row.getChildCount(); k++) {
                    Calendar c = (Calendar) row.getChildAt(k).getTag();
                    if (c != null && d.equals(LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)))) {
                        row.getChildAt(k).performClick();
                        return;
                    }
                }
            }
            ((ViewGroup) cv.getChildAt(0)).getChildAt(2).performClick();
        }
        throw new AssertionError("no day " + d);
    }

    /** The rows of a list once it (re)loaded: name | dates | days | reason, "+" when Approve/Decline show. */
    static String rows(Activity a) {
        ListView list = a.findViewById(R.id.lv_messages);
        TextView error = a.findViewById(R.id.tv_error);
        Wait.until(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null || error.length() > 0);
        StringBuilder s = new StringBuilder();
        for (int i = 0; list.getVisibility() == View.VISIBLE && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            for (int id : new int[] {R.id.tv_name, R.id.tv_dates, R.id.tv_days, R.id.tv_reason}) {
                s.append(((TextView) v.findViewById(id)).getText()).append(id == R.id.tv_reason ? "" : " | ");
            }
            s.append(v.findViewById(R.id.ll_action).getVisibility() == View.VISIBLE ? " +" : "").append('\n');
        }
        return s.length() == 0 ? error.getText().toString() : s.toString().trim();
    }

    /** Taps Approve (or Decline) on a row, answers YES and returns the answer shown once the list reloaded. */
    static String act(Activity a, int row, int button) {
        ListView list = a.findViewById(R.id.lv_messages);
        rows(a);
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        Dialog before = ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String answer = result(before);
        rows(a);
        return answer;
    }

    /** Waits for a message dialog shown after the one given and returns its message. */
    static String result(Dialog before) {
        Dialog[] d = new Dialog[1];
        Wait.until(() -> {
            List<Dialog> all = ShadowDialog.getShownDialogs();
            for (int i = all.size() - 1; i >= 0 && all.get(i) != before && d[0] == null; i--) {
                if (all.get(i).findViewById(R.id.tv_message) != null) d[0] = all.get(i);
            }
            return d[0] != null;
        });
        return ((TextView) d[0].findViewById(R.id.tv_message)).getText().toString();
    }
}
