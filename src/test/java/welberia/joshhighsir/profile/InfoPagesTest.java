/*
 * Tests the FAQ and terms pages, whose content loads asynchronously and depends on the logged-in
 * user. The FAQ lists questions as groups with answers as children, opening one group at a time,
 * and shows an error text when none exist. The terms page shows circle-specific or common terms,
 * or a session message when the stored session_id is out of date.
 */
package welberia.joshhighsir.profile;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Faq;
import welberia.joshhighsir.activities.common.T_and_c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    private static String shown(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theFaqHoldsTheQuestionsForTheUsersTypeAndCircle() {
        Login.as(Login.FOS);
        Faq screen = Robolectric.buildActivity(Faq.class).setup().get();
        final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.faq_list);
        // The adapter is set only after the FAQ loads.
        Wait.until(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter faq = list.getExpandableListAdapter();
        assertEquals(3, faq.getGroupCount());
        // A parent is needed to inflate the group and child views outside the list.
        FrameLayout parent = new FrameLayout(screen);
        assertEquals("Q. How do I mark my attendance?", shown(faq.getGroupView(0, false, null, parent), R.id.tv_question));
        assertEquals("Q. Whom do I ask for leave?", shown(faq.getGroupView(2, false, null, parent), R.id.tv_question));

        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));
        assertTrue(shown(faq.getChildView(0, 0, true, null, parent), R.id.tv_answer).startsWith("Ans. Open the home screen"));
        // With group 0 open and its single answer below it, flat position 2 is group 1. Opening it
        // closes group 0.
        list.performItemClick(null, 2, 2);
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));

        Login.as(Login.HO);
        Faq none = Robolectric.buildActivity(Faq.class).setup().get();
        final TextView error = (TextView) none.findViewById(R.id.tv_error);
        Wait.until(() -> error.length() > 0);
        // For HO the load yields no questions, and the screen shows this error text.
        assertEquals("No FAQ available", error.getText().toString());
    }

    @Test
    public void theTermsAreTheCirclesOrElseTheCommonOnes() {
        Login.as(Login.TM);
        assertTrue(terms().startsWith("Terms of use (Mumbai circle)"));
        Login.as(Login.HO);
        // HO gets the common terms, whose first line has no circle.
        assertTrue(terms().startsWith("Terms of use\n"));
        // Login.as returns the context, used here to overwrite session_id so the terms request is
        // refused.
        new BaseActivity().add_spdata(Login.as(Login.HO), "session_id", "old");
        assertEquals("Session expired, please login again", terms());
    }

    private static String terms() {
        T_and_c screen = Robolectric.buildActivity(T_and_c.class).setup().get();
        final TextView tc = (TextView) screen.findViewById(R.id.tv_tc);
        // The terms load asynchronously; any non-empty text, including the session message, ends
        // the wait.
        Wait.until(() -> tc.length() > 0);
        return tc.getText().toString();
    }
}
