/*
 * Robolectric tests drive the message screens for each login role: the board tiles, the inbox and
 * alert lists, the role-specific create-message screens and the concern threads. Each test logs a
 * role in with Login.as and often switches role with Login.switchTo to see the other side of an
 * exchange. The helpers build screens and idle the main looper, and they block with Wait.until on
 * asynchronous loads. They flatten list rows into joined text, capture the message of the result
 * dialog an action brings up, and tick entries in the multi-pick spinner. Screen outcomes are
 * cross-checked against StubServer's data rows, read directly or through inbox.
 */
package welberia.joshhighsir.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.common.Concern_chat;
import welberia.joshhighsir.activities.common.Concerns_list;
import welberia.joshhighsir.activities.common.Message_board;
import welberia.joshhighsir.activities.common.Messages_list;
import welberia.joshhighsir.activities.distributor.Create_message_distributor;
import welberia.joshhighsir.activities.fos.Queries_concern;
import welberia.joshhighsir.activities.rm.Create_message_rm;
import welberia.joshhighsir.activities.tm.Create_message_tm;
import welberia.joshhighsir.utils.MultiSpinnerSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welberia.joshhighsir.Login.DISTRIBUTOR;
import static welberia.joshhighsir.Login.FOS;
import static welberia.joshhighsir.Login.FOS2;
import static welberia.joshhighsir.Login.RM;
import static welberia.joshhighsir.Login.TM;
import static welberia.joshhighsir.Login.ZM;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Matches the day/month/year form the screens print, so expected texts can be built from
     * LocalDate.now() offsets and stay valid on any run day.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** Builds the screen and lets it lay out and report its first spinner selections, as before a user's first tap. */
    private static <T extends Activity> T open(Class<T> screen) {
        T a = Robolectric.buildActivity(screen).setup().get();
        // Without this idle, the first selection callbacks stay queued on the main looper and
        // could run after a later choose, undoing it.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Picks a spinner row as a tap does (one selection event; Robolectric's setSelection(int) reports it twice). */
    private static void choose(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position, false);
        // Runs the selection listener now, so the next step sees the state that the pick produces.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the list screen directly rather than through a board tile; the title, wrapped in the
     * same markup as the extra here, is what the tests vary ("Message for me", "Cautions",
     * "Birthday alerts", ...) to reach each list.
     */
    private static Messages_list list(String title) {
        Intent i = new Intent().putExtra("heading", "MESSAGE BOARD: <small><font color=#00afc2>" + title + "</small>");
        return Robolectric.buildActivity(Messages_list.class, i).setup().get();
    }

    /** The texts of each row (these view ids, joined with " | ") once the list loaded, or its error text. */
    private static List<String> rows(Activity a, int listId, int... ids) {
        AbsListView lv = a.findViewById(listId);
        TextView error = a.findViewById(R.id.tv_error);
        // && binds tighter than ||, so the wait ends either when the list is shown with an adapter
        // or when any error text appears.
        Wait.until(() -> lv.getVisibility() == View.VISIBLE && lv.getAdapter() != null || error.length() > 0);
        List<String> r = new ArrayList<>();
        // The boolean from Wait.until is ignored, so the branch is decided again from the current
        // state. A list that never showed yields a single entry with the error text, e.g. "[No
        // appreciation for you yet]".
        if (lv.getVisibility() != View.VISIBLE || lv.getAdapter() == null) r.add(error.getText().toString());
        else for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so no text
            // is carried over from an earlier row.
            View v = lv.getAdapter().getView(i, null, lv);
            StringBuilder s = new StringBuilder();
            // The separator goes only between values. For example, ids tv_date, tv_by and
            // tv_message give "Date:- … | Initiated by:- … | <text>".
            for (int id : ids) s.append(s.length() == 0 ? "" : " | ").append(((TextView) v.findViewById(id)).getText());
            r.add(s.toString());
        }
        return r;
    }

    /** Runs the action and returns the message of the result dialog it brings up. */
    private static String result(Runnable action) {
        // Taken before the action so that a dialog already on screen cannot satisfy the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // Requires a dialog different from the earlier one that also holds tv_message, so a newly
        // shown dialog without that view does not end the wait.
        Wait.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    private static String click(View v) {
        return result(v::performClick);
    }

    /** Picks the entries containing these texts in the multi-pick spinner, once it has loaded. */
    private static void pick(Activity a, String... names) {
        MultiSpinnerSearch s = a.findViewById(R.id.searchMultiSpinnerUnlimited);
        // The spinner's entries come from a load, so clicking before it shows with an adapter
        // would open an empty picker.
        Wait.until(() -> s.getVisibility() == View.VISIBLE && s.getAdapter() != null);
        s.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = d.findViewById(R.id.lv_multispinner_items);
        for (String n : names) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                // Matching uses contains, so one name ticks every entry holding it;
                // "(Distributor)" selects by that tag rather than by a person's name.
                if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.cb_multispinner_item)).getText().toString().contains(n)) {
                    lv.performItemClick(null, i, i);
                }
            }
        }
        // Only the positive button confirms the picks into the spinner.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the spinner's summary to differ from the text "Select FOS". This is the only
        // sign the picks were applied.
        Wait.until(() -> !s.getSelectedItem().toString().equals("Select FOS"));
    }

    /** "Sender: text" of the messages of this type the server holds for a receiver. */
    private static List<String> inbox(String mobile, String type) {
        List<String> r = new ArrayList<>();
        // Rows come back in StubServer's own order, so seeded messages precede ones sent during
        // the test.
        for (Map<String, String> m : StubServer.data().rows("messages", "ReceiverNo", mobile)) {
            // Each message's SenderNo is looked up as a user, and that user's RetailerName becomes
            // the "Sender" prefix.
            if (m.get("MessageType").equals(type)) r.add(StubServer.data().user(m.get("SenderNo")).get("RetailerName") + ": " + m.get("MessageData"));
        }
        return r;
    }

    @Test
    public void boardTilesOpenTheListsOfEachRole() {
        Login.as(FOS);
        Message_board board = Robolectric.buildActivity(Message_board.class).setup().get();
        // For FOS the two tiles are labelled "Need Attention" and "Appreciations".
        assertEquals("Need Attention | Appreciations", ((TextView) board.findViewById(R.id.tv5)).getText() + " | "
                + ((TextView) board.findViewById(R.id.tv6)).getText());
        board.findViewById(R.id.ll_birthdayalert).performClick();
        // For FOS the birthday-alert tile opens the cautions list; the loop below shows the same
        // tile opens birthday alerts for the other roles.
        assertTrue(shadowOf(board).getNextStartedActivity().getStringExtra("heading").contains("Cautions"));
        board.findViewById(R.id.ll_concerns).performClick();
        // getNextStartedActivity consumes the queued intent, so each check sees only the intent
        // from the click just before it.
        assertEquals(Concerns_list.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());

        String[] roles = {DISTRIBUTOR, TM, RM, ZM};
        // Parallel to roles by index; ZM expects the same create screen as TM.
        Class<?>[] create = {Create_message_distributor.class, Create_message_tm.class, Create_message_rm.class, Create_message_tm.class};
        for (int i = 0; i < roles.length; i++) {
            Login.as(roles[i]);
            // Rebuilt after each login so the board reads the newly logged-in role.
            board = Robolectric.buildActivity(Message_board.class).setup().get();
            board.findViewById(R.id.ll_createmessage).performClick();
            assertEquals(create[i].getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
            board.findViewById(R.id.ll_birthdayalert).performClick();
            assertTrue(shadowOf(board).getNextStartedActivity().getStringExtra("heading").contains("Birthday alerts"));
        }
    }

    @Test
    public void fosReadsMessagesAndTheReadMarkSticks() {
        Login.as(FOS);
        Message_board board = Robolectric.buildActivity(Message_board.class).setup().get();
        board.findViewById(R.id.ll_messageforme).performClick();
        // Uses the intent the tile produced, so the heading is the board's own rather than one
        // built by list.
        Messages_list inbox = Robolectric.buildActivity(Messages_list.class, shadowOf(board).getNextStartedActivity()).setup().get();
        // Rows run newest first: the message from two days ago, then the one from six days ago,
        // each shown as date and time, sender, then text.
        assertEquals("[Date:-  " + LocalDate.now().minusDays(2).format(DMY) + " 09:15 AM | Initiated by:- Dinesh Patil"
                        + " | Team meeting at the office on Monday at 10 AM., Date:-  " + LocalDate.now().minusDays(6).format(DMY)
                        + " 05:40 PM | Initiated by:- Dinesh Patil | New visibility kits are at the office; collect yours this week.]",
                rows(inbox, R.id.lv_messages, R.id.tv_date, R.id.tv_by, R.id.tv_message).toString());
        ListView lv = inbox.findViewById(R.id.lv_messages);
        // Before the tap, the first row shows ll_view.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_view).getVisibility());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // Later assertions read updates through this same map: the read mark here, and
        // AcceptDeclineStatus further down.
        Map<String, String> first = StubServer.data().rows("messages", "ReceiverNo", FOS).get(0);
        assertTrue(Wait.until(() -> "R".equals(first.get("MessageRead"))));

        // A newly built screen shows ll_viewed on the first row, so the read state comes back from
        // the server, not from the screen that was tapped.
        Messages_list again = list("Message for me");
        // Called only to wait until the new list has loaded.
        rows(again, R.id.lv_messages, R.id.tv_message);
        ListView lv2 = again.findViewById(R.id.lv_messages);
        assertEquals(View.VISIBLE, lv2.getAdapter().getView(0, null, lv2).findViewById(R.id.ll_viewed).getVisibility());
        assertEquals("[Please check in on time; you were late twice this month.]", rows(list("Cautions"), R.id.lv_messages, R.id.tv_message).toString());
        Login.switchTo(FOS2);
        assertEquals("[No appreciation for you yet]", rows(list("Appreciations"), R.id.lv_messages).toString());

        // an invitation is answered once (the list offers the buttons only under the heading "Invitations")
        Login.switchTo(FOS);
        assertEquals("Invitation accepted", result(() -> again.update_status("Accepted", first.get("Id"))));
        assertEquals("Accepted", first.get("AcceptDeclineStatus"));
        // Once accepted, a later answer of either kind is refused, and the status stays
        // "Accepted".
        assertEquals("You have already accepted this invitation", result(() -> again.update_status("Declined", first.get("Id"))));
    }

    @Test
    public void managersSeeAlertsAndGreetAFos() {
        Login.as(DISTRIBUTOR);
        assertEquals("[Send the FOS leave plan for next month by Friday.]", rows(list("Message for me"), R.id.lv_messages, R.id.tv_message).toString());
        // A date of birth exactly 25 years ago puts the birthday today, which the row marks
        // "(today)".
        String dob = LocalDate.now().minusYears(25).format(DMY);
        StubServer.data().row("profiles", "MobileNo", FOS).put("DOB", dob);
        Messages_list alerts = list("Birthday alerts");
        assertEquals("[Farhan Shaikh | 9000000005 | DOB: " + dob + " (today)]",
                rows(alerts, R.id.lv_messages, R.id.tv_sender, R.id.tv_mobile, R.id.tv_date).toString());
        ((ListView) alerts.findViewById(R.id.lv_messages)).performItemClick(null, 0, 0);
        Dialog send = ShadowDialog.getLatestDialog();
        // Submitting with an empty text sets an error on the field instead of sending.
        send.findViewById(R.id.ll_submit).performClick();
        assertEquals("Fill message", ((EditText) send.findViewById(R.id.et_message)).getError().toString());
        ((EditText) send.findViewById(R.id.et_message)).setText("Happy birthday, Farhan!");
        // The count is worded in the singular for one receiver and "2 people" for two (see the TM
        // send below).
        assertEquals("Message sent to 1 person", click(send.findViewById(R.id.ll_submit)));
        // The greeting lands in the FOS inbox as type "Message", after the two seeded messages.
        assertEquals("[Dinesh Patil: Team meeting at the office on Monday at 10 AM., "
                + "Dinesh Patil: New visibility kits are at the office; collect yours this week., Dinesh Patil: Happy birthday, Farhan!]",
                inbox(FOS, "Message").toString());

        Login.switchTo(TM);
        String yesterday = LocalDate.now().minusDays(1).format(DMY);
        // Both FOS users are listed with their last attendance yesterday.
        assertEquals("[Farhan Shaikh | Last attendance: " + yesterday + ", Sneha Jadhav | Last attendance: " + yesterday + "]",
                rows(list("Attendance alerts"), R.id.lv_messages, R.id.tv_sender, R.id.tv_date).toString());
        Login.switchTo(RM);
        assertEquals("[Farhan Shaikh]", rows(list("Birthday alerts"), R.id.lv_messages, R.id.tv_sender).toString());
        // Moving the date of birth eight more days back puts this year's birthday eight days in
        // the past, so the next one is almost a year away and outside the 7-day window.
        StubServer.data().row("profiles", "MobileNo", FOS).put("DOB", LocalDate.now().minusYears(25).minusDays(8).format(DMY));
        assertEquals("[No birthdays in the next 7 days]", rows(list("Birthday alerts"), R.id.lv_messages).toString());
    }

    @Test
    public void distributorAndTmMessageTheirFos() {
        Login.as(DISTRIBUTOR);
        Create_message_distributor d = open(Create_message_distributor.class);
        ((EditText) d.findViewById(R.id.et_message)).setText("Stock audit tomorrow at 9.");
        d.findViewById(R.id.tv_send).performClick();
        // With text but no receiver, sending stops at a toast and shows no result dialog.
        assertEquals("Select FOS", ShadowToast.getTextOfLatestToast());
        pick(d, "Sneha");
        // On this screen, position 2 of the type spinner is the caution type; the result names it
        // "Caution".
        choose(d, R.id.sp_messagetype, 2);
        assertEquals("Caution sent to 1 person", click(d.findViewById(R.id.tv_send)));
        // A caution is stored with MessageType "Warning".
        assertEquals("[Dinesh Patil: Stock audit tomorrow at 9.]", inbox(FOS2, "Warning").toString());

        Login.as(TM);
        Create_message_tm t = open(Create_message_tm.class);
        // Position 3 of the send type brings up the receiver picker, which then loads; the wait
        // below covers that load.
        choose(t, R.id.sp_sendtype, 3);
        MultiSpinnerSearch s = t.findViewById(R.id.searchMultiSpinnerUnlimited);
        Wait.until(() -> s.getVisibility() == View.VISIBLE && s.getAdapter() != null);
        ((EditText) t.findViewById(R.id.et_message)).setText("Well done on the launch.");
        t.findViewById(R.id.tv_send).performClick();
        assertEquals("Select Receiver", ShadowToast.getTextOfLatestToast());
        pick(t, "Farhan", "(Distributor)");
        choose(t, R.id.sp_messagetype, 1);
        // One FOS entry plus the distributor entry make two receivers, hence the plural.
        assertEquals("Appreciation sent to 2 people", click(t.findViewById(R.id.tv_send)));
        assertEquals("[Dinesh Patil: Great work on the visibility drive this week., Tushar Deshpande: Well done on the launch.]",
                inbox(FOS, "Appreciation").toString());
        assertEquals("[Tushar Deshpande: Well done on the launch.]", inbox(DISTRIBUTOR, "Appreciation").toString());
    }

    @Test
    public void rmMessagesAllTmsOrOneFos() {
        Login.as(RM);
        Create_message_rm r = open(Create_message_rm.class);
        ((EditText) r.findViewById(R.id.et_message)).setText("Quarterly targets are out.");
        // Position 1 sends without any pick; the result counts one receiver, and the TM's inbox
        // gains it after the seeded message.
        choose(r, R.id.sp_sendtype, 1);
        assertEquals("Message sent to 1 person", click(r.findViewById(R.id.tv_send)));
        assertEquals("[Rekha Menon: Regional review call on Thursday at 4 PM., Rekha Menon: Quarterly targets are out.]",
                inbox(TM, "Message").toString());

        // Position 4 switches to the FOS picker; the text is replaced after the pick, so the
        // earlier message is not resent.
        choose(r, R.id.sp_sendtype, 4);
        pick(r, "Sneha");
        ((EditText) r.findViewById(R.id.et_message)).setText("Welcome to the team, Sneha.");
        assertEquals("Message sent to 1 person", click(r.findViewById(R.id.tv_send)));
        assertEquals("[Rekha Menon: Welcome to the team, Sneha.]", inbox(FOS2, "Message").toString());
    }

    @Test
    public void fosRaisesAConcernAndTheTeamAnswersTheThread() {
        Login.as(FOS);
        Queries_concern q = Robolectric.buildActivity(Queries_concern.class).setup().get();
        Spinner subject = q.findViewById(R.id.sp_subject);
        // Subjects load asynchronously; choosing before all 5 exist would miss position 4.
        Wait.until(() -> subject.getCount() == 5);
        // Position 4 is paired with a typed et_type, and the typed text is what the concern list
        // shows as its subject.
        choose(q, R.id.sp_subject, 4);
        q.findViewById(R.id.tv_submit).performClick();
        assertEquals("Enter Message", ((EditText) q.findViewById(R.id.et_message)).getError().toString());
        ((EditText) q.findViewById(R.id.et_type)).setText("Uniform");
        ((EditText) q.findViewById(R.id.et_message)).setText("My uniform has not arrived.");
        assertEquals("Your concern has been raised", click(q.findViewById(R.id.tv_submit)));
        // Newest first: the concern raised here, then the seeded one.
        assertEquals("[Uniform | My uniform has not arrived., Incentive | My incentive for last month has not been paid yet.]",
                rows(Robolectric.buildActivity(Concerns_list.class).setup().get(), R.id.lv_messages, R.id.tv_subject, R.id.tv_message).toString());

        Login.switchTo(DISTRIBUTOR);
        Concerns_list concerns = Robolectric.buildActivity(Concerns_list.class).setup().get();
        assertEquals(2, rows(concerns, R.id.lv_messages, R.id.tv_subject).size());
        ((ListView) concerns.findViewById(R.id.lv_messages)).performItemClick(null, 1, 1);
        Intent thread = shadowOf(concerns).getNextStartedActivity();
        assertEquals("9001", thread.getStringExtra("cid"));
        Concern_chat chat = Robolectric.buildActivity(Concern_chat.class, thread).setup().get();
        assertEquals(2, rows(chat, R.id.lv_complaints, R.id.tv_message_my).size());
        ((EditText) chat.findViewById(R.id.et_message)).setText("Paid today, please check.");
        chat.findViewById(R.id.iv_send).performClick();
        // The positive answer to the confirmation after sending marks the concern "Resolved" and
        // appends the reply as the third entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> ((ListView) chat.findViewById(R.id.lv_complaints)).getAdapter().getCount() == 3);
        assertEquals("Paid today, please check.", rows(chat, R.id.lv_complaints, R.id.tv_message_my).get(2));
        assertEquals("Resolved", StubServer.data().row("concerns", "Id", "9001").get("ConcernStatus"));

        Login.switchTo(ZM); // the thread and a photo reply through the ZM's own calls
        Concern_chat zm = Robolectric.buildActivity(Concern_chat.class, thread).setup().get();
        // The distributor's reply shows its sender's name in tv_sendby.
        assertEquals("Dinesh Patil", rows(zm, R.id.lv_complaints, R.id.tv_sendby).get(2));
        zm.findViewById(R.id.iv_camera).performClick();
        Intent camera = shadowOf(zm).getNextStartedActivityForResult().intent;
        // Answers the camera request with RESULT_OK and an 8x8 bitmap under the "data" extra.
        shadowOf(zm).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        zm.findViewById(R.id.iv_save).performClick();
        // The negative answer here leads to "In Progress", unlike the positive answer above, which
        // gave "Resolved".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Wait.until(() -> ((ListView) zm.findViewById(R.id.lv_complaints)).getAdapter().getCount() == 4));
        // Index 3 is the fourth reply, the photo, stored with a .jpg ImagePath.
        assertTrue(StubServer.data().rows("concern_replies", "ConcernId", "9001").get(3).get("ImagePath").endsWith(".jpg"));
        assertEquals("In Progress", StubServer.data().row("concerns", "Id", "9001").get("ConcernStatus"));
    }
}
