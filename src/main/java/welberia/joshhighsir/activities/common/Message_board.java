/*
 * Builds a menu of message-board tiles inside the frame that BaseActivity provides, and sends each
 * tap to a list or compose screen. All the work happens in onCreate: it inflates the layout,
 * collapses several tiles to zero size, attaches click listeners, then reads the stored "utype"
 * value to change which tiles stay visible and what they say. Most tiles open Messages_list with a
 * "heading" extra written in HTML that names the category. The create tile picks one of three
 * compose screens by user type.
 */
package welberia.joshhighsir.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.distributor.Create_message_distributor;
import welberia.joshhighsir.activities.rm.Create_message_rm;
import welberia.joshhighsir.activities.tm.Create_message_tm;

public class Message_board extends BaseActivity {

    LinearLayout ll_leaverequest, ll_addholiday, ll_modifytime, ll_holidays;
    TextView tv5, tv6;
    ImageView iv5, iv6;
    /**
     * For user type B, ll_birthdayalert and ll_attendancealert open the Cautions and Appreciations
     * lists instead of their usual ones.
     */
    LinearLayout ll_messageforme, ll_concerns, ll_birthdayalert, ll_attendancealert, ll_attendancerequest;
    LinearLayout ll_createmessage;
    /**
     * ll_imageapproval is a RelativeLayout, unlike the other tiles, so its cast in onCreate must
     * match that type.
     */
    RelativeLayout ll_imageapproval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating into frameLayout instead of calling setContentView keeps the base activity's
        // own views, such as tv_head, in place.
        getLayoutInflater().inflate(R.layout.activity_message_board, frameLayout);
        ll_leaverequest = (LinearLayout) findViewById(R.id.ll_leaverequest);
        ll_attendancealert = (LinearLayout) findViewById(R.id.ll_attendancealert);
        ll_addholiday = (LinearLayout) findViewById(R.id.ll_addholiday);
        ll_modifytime = (LinearLayout) findViewById(R.id.ll_modifytime);
        ll_imageapproval = (RelativeLayout) findViewById(R.id.ll_imageapproval);
        ll_holidays = (LinearLayout) findViewById(R.id.ll_holidays);
        ll_attendancerequest = (LinearLayout) findViewById(R.id.ll_attendancerequest);
        // Setting width and height to zero hides a tile without removing it or changing its
        // visibility, and seven tiles start collapsed this way. Because this runs in onCreate
        // before the first layout pass, changing the existing params object is enough for the
        // change to show.
        ll_attendancealert.getLayoutParams().height = 0;
        ll_attendancealert.getLayoutParams().width = 0;
        ll_holidays.getLayoutParams().height = 0;
        ll_holidays.getLayoutParams().width = 0;
        ll_leaverequest.getLayoutParams().height = 0;
        ll_leaverequest.getLayoutParams().width = 0;
        ll_attendancerequest.getLayoutParams().height = 0;
        ll_attendancerequest.getLayoutParams().width = 0;
        ll_addholiday.getLayoutParams().height = 0;
        ll_addholiday.getLayoutParams().width = 0;
        ll_modifytime.getLayoutParams().height = 0;
        ll_modifytime.getLayoutParams().width = 0;
        ll_imageapproval.getLayoutParams().height = 0;
        ll_imageapproval.getLayoutParams().width = 0;
        tv_head.setText("Message Board");
        ll_messageforme = (LinearLayout) findViewById(R.id.ll_messageforme);
        tv6 = (TextView) findViewById(R.id.tv6);
        tv5 = (TextView) findViewById(R.id.tv5);
        iv6 = (ImageView) findViewById(R.id.iv6);
        iv5 = (ImageView) findViewById(R.id.iv5);

        ll_messageforme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                // The heading is the only extra passed, and the tiles differ only in the text
                // after the colon.
                intent.putExtra("heading", "MESSAGE BOARD: <small><font color=#00afc2>Message for me</small>");
                startActivity(intent);
            }
        });

        ll_concerns = (LinearLayout) findViewById(R.id.ll_concerns);
        ll_concerns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Concerns_list.class);
                startActivity(intent);
            }
        });

        ll_leaverequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                intent.putExtra("heading", "MESSAGE BOARD: <small><font color=#00afc2>Leave requests</small>");
                startActivity(intent);
            }
        });

        ll_attendancerequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                intent.putExtra("heading", "MESSAGE BOARD: <small><font color=#00afc2>Attendance requests</small>");
                startActivity(intent);
            }
        });

        ll_birthdayalert = (LinearLayout) findViewById(R.id.ll_birthdayalert);
        ll_birthdayalert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // utype is read at the time of the tap, not cached, so B selects Cautions and any
                // other value selects Birthday alerts.
                if (BaseActivity.get_spdata(Message_board.this, "utype").equalsIgnoreCase("B")) {
                    Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                    intent.putExtra("heading", "MESSAGE BOARD: <small><font color=#00afc2>Cautions</small>");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                    intent.putExtra("heading", "MESSAGE BOARD: <small><font color=#00afc2>Birthday alerts</small>");
                    startActivity(intent);
                }
            }
        });

        // This tile starts at zero size. Only for type B does the block at the end of onCreate
        // replace its params, so in practice it is shown only to B, where a tap opens
        // Appreciations.
        ll_attendancealert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.get_spdata(Message_board.this, "utype").equalsIgnoreCase("B")) {
                    Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                    intent.putExtra("heading", "MESSAGE BOARD: <small><font color=#00afc2>Appreciations</small>");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), Messages_list.class);
                    intent.putExtra("heading", "MESSAGE BOARD: <small><font color=#00afc2>Attendance alerts</small>");
                    startActivity(intent);
                }
            }
        });

        ll_createmessage = (LinearLayout) findViewById(R.id.ll_createmessage);
        ll_createmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing by utype: C opens Create_message_distributor, E opens Create_message_rm,
                // and any other value falls through to Create_message_tm.
                if (get_spdata(Message_board.this, "utype").equalsIgnoreCase("C")) {
                    Intent intent = new Intent(getApplicationContext(), Create_message_distributor.class);
                    startActivity(intent);
                } else if (get_spdata(Message_board.this, "utype").equalsIgnoreCase("E")) {
                    Intent intent = new Intent(getApplicationContext(), Create_message_rm.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), Create_message_tm.class);
                    startActivity(intent);
                }
            }
        });

        // This runs after every listener is attached, so it changes only sizes, text and icons,
        // never which screen a tap opens. For B it collapses the create tile, collapses attendance
        // request again, and gives ll_attendancealert a new params object, because its old one was
        // set to 0 by 0 above.
        if (get_spdata(Message_board.this, "utype").equalsIgnoreCase("B")) {
            ll_createmessage.getLayoutParams().height = 0;
            ll_createmessage.getLayoutParams().width = 0;
            ll_attendancerequest.getLayoutParams().height = 0;
            ll_attendancerequest.getLayoutParams().width = 0;
            // MATCH_PARENT by WRAP_CONTENT gives a full-width tile whose height follows its
            // content. Any margins or weight from the inflated layout are lost with the old
            // params.
            ll_attendancealert.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv6.setText("Appreciations");
            tv5.setText("Need Attention");
            iv5.setImageResource(android.R.drawable.ic_dialog_alert);
            iv6.setImageResource(R.drawable.apperciation);
        } else if (get_spdata(Message_board.this, "utype").equalsIgnoreCase("E")) {
            ll_concerns.getLayoutParams().height = 0;
            ll_concerns.getLayoutParams().width = 0;
            ll_leaverequest.getLayoutParams().height = 0;
            ll_leaverequest.getLayoutParams().width = 0;
            ll_attendancerequest.getLayoutParams().height = 0;
            ll_attendancerequest.getLayoutParams().width = 0;
        }
    }
}
