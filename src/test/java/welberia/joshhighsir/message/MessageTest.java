package welberia.joshhighsir.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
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

import stubserver.StubServer;
import welberia.joshhighsir.Login;
import welberia.joshhighsir.R;
import welberia.joshhighsir.Wait;
import welberia.joshhighsir.activities.tm.Create_message_tm;
import welberia.joshhighsir.utils.MultiSpinnerSearch;

import static org.junit.Assert.assertEquals;
import static welberia.joshhighsir.Login.TM;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    @Test
    public void tmSendsToAPickedFos() {
        Login.as(TM);
        Create_message_tm s = Robolectric.buildActivity(Create_message_tm.class).setup().get();
        Spinner send = s.findViewById(R.id.sp_sendtype);
        send.setSelection(3);
        MultiSpinnerSearch ms = s.findViewById(R.id.searchMultiSpinnerUnlimited);
        boolean ok = Wait.until(() -> ms.getVisibility() == View.VISIBLE && ms.getAdapter() != null);
        System.out.println("loaded " + ok + " csm=" + ((Spinner) s.findViewById(R.id.sp_csm)).getCount());
        System.out.println("sel " + ms.getSelectedItem());
    }
}
