/*
 * Checks three field staff screens against the stub server's data: the points history, and the
 * I-card made across Create_pass and Create_pass1. Create_pass loads the card details, starts
 * Create_pass1 with them as extras and finishes. Create_pass1 then writes a PDF and offers it
 * through a chooser. A user with no card gets an alert instead.
 */
package welberia.joshhighsir.checkin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.fos.Cookies_history;
import welberia.joshhighsir.activities.fos.Create_pass;
import welberia.joshhighsir.activities.fos.Create_pass1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.Login.FOS;
import static welberia.joshhighsir.Login.FOS2;

@RunWith(RobolectricTestRunner.class)
public class PointsAndPassTest {

    private static String row(ListView list, int position, int id) {
        // Inflates the row at position with no recycled view and reads one TextView, so rows need
        // not be laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsThePointsNewestFirstWithTheirTotal() {
        Login.as(FOS);
        Activity screen = Robolectric.buildActivity(Cookies_history.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_cookies);
        assertTrue(Wait.until(() -> list.getAdapter() != null));
        // Five entries: four point rows, then a trailing "Total" row at position 4.
        assertEquals(5, list.getAdapter().getCount());
        // Yesterday's entry comes first, so the list is sorted newest first.
        assertEquals(LocalDate.now().minusDays(1).toString(), row(list, 0, R.id.tv_date));
        assertEquals("On Time Check-In", row(list, 0, R.id.tv_type));
        assertEquals("Total", row(list, 4, R.id.tv_date));
        // The total of 50 matches the cookies_count badge the home screen keeps.
        assertEquals("50", row(list, 4, R.id.tv_runs));
    }

    @Test
    public void makesTheTwoPageIcardPdfAndOffersIt() throws Exception {
        Login.as(FOS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity front = Robolectric.buildActivity(Create_pass.class).setup().get();
        // Peeking leaves the started Intent in the queue for the assertions below.
        assertTrue(Wait.until(() -> shadowOf(front).peekNextStartedActivity() != null));
        assertTrue(((TextView) front.findViewById(R.id.tv_distaddress)).getText().toString().endsWith("Maharashtra 400069"));
        Intent back = shadowOf(front).getNextStartedActivity();
        assertEquals(Create_pass1.class.getName(), back.getComponent().getClassName());
        assertEquals("9820012345", back.getStringExtra("altermno"));
        // The card is valid for 180 days from today.
        assertEquals(LocalDate.now().plusDays(180).toString(), back.getStringExtra("validtill"));
        assertTrue(back.getStringExtra("distname").startsWith("Shop 4, Station Road"));
        // Exactly one screen was started before Create_pass finished.
        assertNull(shadowOf(front).getNextStartedActivity());
        assertTrue(front.isFinishing());

        // Built from the handed-over Intent, so Create_pass1 gets the same extras.
        Activity second = Robolectric.buildActivity(Create_pass1.class, back).setup().get();
        // Advances the main looper clock by 300 ms so that posts delayed up to then run before the
        // test waits for the chooser.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(Wait.until(() -> shadowOf(second).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The PDF viewing Intent is the chooser's first initial Intent; its data path is the
        // written file.
        Intent view = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("application/pdf", view.getType());
        // Two pages, as the test name says: the card is a two-page PDF.
        assertEquals(2, new PdfReader(view.getData().getPath()).getNumberOfPages());
    }

    @Test
    public void refusesTheIcardOfAFosWithoutOne() {
        // FOS2 has no card issued in the stub data.
        Login.as(FOS2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(Create_pass.class).setup();
        // Waits for a dialog with a tv_message view; a progress dialog without one can be on top
        // first.
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals("Your I-card has not been issued yet", message.getText().toString());
    }
}
