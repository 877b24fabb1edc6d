/*
 * Builds a menu screen of attendance entries inside the base activity's layout and hides entries
 * by collapsing their layout size to zero, depending on the value returned by get_spdata for
 * "utype". Taps on the holiday-related entries open Add_holiday through startActivityForResult
 * with the RECOGNITION request code. Taps on the other entries open Messages_list with a heading
 * extra. onActivityResult picks up the results tagged with that code and reports them in an alert
 * dialog. show_dialog_method offers the same three holiday entries in a pop-up dialog, with the
 * same visibility rules.
 */
package welberia.joshhighsir.activities.tm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.activities.common.Messages_list;
import welberia.joshhighsir.activities.distributor.Add_holiday;
import welberia.joshhighsir.dialoges.Connection_dialog;

public class Attendance_management extends BaseActivity {

    LinearLayout ll_concerns,ll_holidays,ll_attendancealert,ll_attendancerequest,ll_birthdayalert,ll_createmessage,ll_messageforme;
    /**
     * The fields ending in 1 belong to the pop-up dialog and are assigned only inside
     * show_dialog_method; the others are assigned in onCreate.
     */
    LinearLayout ll_leaverequest,ll_addholiday,ll_addholiday1,ll_modifytime1,ll_modifytime,ll_holidays1;
    RelativeLayout ll_imageapproval;
    LinearLayout ll_count;
    TextView tv_requestcount,tv5,tv6;

    /**
     * onActivityResult handles only results carrying this request code. Any new Add_holiday launch
     * that should end in the result alert must pass it too.
     */
    private static final int RECOGNITION = 2222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen layout is inflated into the inherited frameLayout first, so every
        // findViewById call below can find its rows.
        getLayoutInflater().inflate(R.layout.activity_message_board, frameLayout);
        tv_head.setText("Attendance Management");
        ll_messageforme=(LinearLayout)findViewById(R.id.ll_messageforme);
        ll_birthdayalert=(LinearLayout)findViewById(R.id.ll_birthdayalert);
        tv6=(TextView)findViewById(R.id.tv6);
        tv5=(TextView)findViewById(R.id.tv5);
        tv_requestcount=(TextView)findViewById(R.id.tv_requestcount);
        ll_createmessage=(LinearLayout)findViewById(R.id.ll_createmessage);
        ll_concerns=(LinearLayout)findViewById(R.id.ll_concerns);
        ll_holidays=(LinearLayout)findViewById(R.id.ll_holidays);
        ll_attendancealert=(LinearLayout)findViewById(R.id.ll_attendancealert);
        ll_attendancerequest=(LinearLayout)findViewById(R.id.ll_attendancerequest);
        ll_leaverequest=(LinearLayout)findViewById(R.id.ll_leaverequest);
        ll_addholiday=(LinearLayout)findViewById(R.id.ll_addholiday);
        ll_imageapproval=(RelativeLayout)findViewById(R.id.ll_imageapproval);
        ll_modifytime=(LinearLayout)findViewById(R.id.ll_modifytime);

        // Setting width and height to zero shrinks a row to nothing while leaving it in the view
        // tree. This is the same hiding method used for every role-based rule below.
        ll_messageforme.getLayoutParams().height=0;
        ll_messageforme.getLayoutParams().width=0;


        ll_count=(LinearLayout)findViewById(R.id.ll_count);

        // The badge text is set before the check, so any value other than empty, the literal
        // "null" or "0" is shown as is. For example, "3" shows a badge reading 3, while "0" hides
        // it. INVISIBLE keeps the badge's space in the layout.
        tv_requestcount.setText(get_spdata(Attendance_management.this,"reqcount_image"));
        if(get_spdata(Attendance_management.this,"reqcount_image").equalsIgnoreCase("")||get_spdata(Attendance_management.this,"reqcount_image").equalsIgnoreCase("null")||get_spdata(Attendance_management.this,"reqcount_image").equalsIgnoreCase("0"))
        {
            ll_count.setVisibility(View.INVISIBLE);
        }

        // Concerns, birthday alert and create message are collapsed for every user type on this
        // screen.
        ll_concerns.getLayoutParams().height=0;
        ll_concerns.getLayoutParams().width=0;
        ll_birthdayalert.getLayoutParams().height=0;
        ll_birthdayalert.getLayoutParams().width=0;
        ll_createmessage.getLayoutParams().height=0;
        ll_createmessage.getLayoutParams().width=0;
        // The three holiday-related rows launch the same Add_holiday screen; only the heading
        // extra differs between them.
        ll_addholiday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),Add_holiday.class);
                i.putExtra("heading","Add Holiday");
                startActivityForResult(i, RECOGNITION);
            }
        });
        ll_modifytime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),Add_holiday.class);
                i.putExtra("heading","Modify Working Time");
                startActivityForResult(i, RECOGNITION);

            }
        });
        ll_holidays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),Add_holiday.class);
                i.putExtra("heading","Holidays");
                startActivityForResult(i, RECOGNITION);
            }
        });
        // Because equalsIgnoreCase is used, the role check ignores case. With "C", all three
        // holiday rows stay. With "D", only the holidays row stays. With any other value,
        // including empty, all three are collapsed.
        if(!get_spdata(Attendance_management.this,"utype").equalsIgnoreCase("C")) {
            ll_addholiday.getLayoutParams().height = 0;
            ll_addholiday.getLayoutParams().width = 0;
            ll_modifytime.getLayoutParams().height=0;
            ll_modifytime.getLayoutParams().width=0;
            if(!get_spdata(Attendance_management.this,"utype").equalsIgnoreCase("D"))
            {
                ll_holidays.getLayoutParams().height=0;
                ll_holidays.getLayoutParams().width=0;
            }

        }
        // Only the "D" type keeps the image approval row.
        if(!get_spdata(Attendance_management.this,"utype").equalsIgnoreCase("D")) {
            ll_imageapproval.getLayoutParams().height=0;
            ll_imageapproval.getLayoutParams().width=0;
        }
        // These launches do not wait for a result. For example, the heading becomes "Attendance
        // Management: <small><font color=#00afc2>Leave requests</small>", built from the current
        // title plus an HTML fragment.
        ll_leaverequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),Messages_list.class);
                i.putExtra("heading",tv_head.getText().toString()+": "+"<small><font color=#00afc2>Leave requests</small>");
                startActivity(i);
            }
        });

        ll_attendancerequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),Messages_list.class);
                i.putExtra("heading",tv_head.getText().toString()+": "+"<small><font color=#00afc2>Attendance requests</small>");
                startActivity(i);
            }
        });
        ll_imageapproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(),Messages_list.class);
                i.putExtra("heading",tv_head.getText().toString()+": "+"<small><font color=#00afc2>FOS image request</small>");
                startActivity(i);
            }
        });
        // The role is read again on each tap rather than cached. Type "B" gets the Appreciations
        // list, and every other type gets Attendance alerts.
        ll_attendancealert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(get_spdata(Attendance_management.this,"utype").equalsIgnoreCase("B"))
                {
                    Intent i=new Intent(getApplicationContext(),Messages_list.class);
                    i.putExtra("heading",tv_head.getText().toString()+": "+"<small><font color=#00afc2>Appreciations</small>");
                    startActivity(i);
                }
                else {

                    Intent i=new Intent(getApplicationContext(),Messages_list.class);
                    i.putExtra("heading",tv_head.getText().toString()+": "+"<small><font color=#00afc2>Attendance alerts</small>");
                    startActivity(i);
                }


            }
        });


    }
    /**
     * Builds a pop-up with the same holiday entries as the screen. Its entries start Add_holiday
     * with RECOGNITION but leave the dialog open, so the result alert can appear over it. Any
     * exception thrown while building or showing it, such as a null returned by findViewById, is
     * discarded with no log, and the user then sees no dialog.
     */
    public void show_dialog_method(Context dialog_context) {
        try {

            final Dialog dialog = new Dialog(dialog_context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //setting custom layout to dialog
            dialog.setContentView(R.layout.dialog_settings_andcustomisation);
            // A transparent window background means only the custom layout is drawn, not the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


            ImageView cross = (ImageView) dialog.findViewById(R.id.cross);
            cross.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            // These reads overwrite the dialog fields on each call, so the fields point at the
            // most recently built dialog.
            ll_addholiday1 = (LinearLayout)dialog.findViewById(R.id.ll_addholiday1);
            ll_modifytime1 = (LinearLayout)dialog.findViewById(R.id.ll_modifytime1);
            ll_holidays1 = (LinearLayout)dialog.findViewById(R.id.ll_holidays1);
            ll_addholiday1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(getApplicationContext(),Add_holiday.class);
                    i.putExtra("heading","Add Holiday");
                    startActivityForResult(i, RECOGNITION);
                }
            });
            ll_modifytime1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(getApplicationContext(),Add_holiday.class);
                    i.putExtra("heading","Modify Working Time");
                    startActivityForResult(i, RECOGNITION);

                }
            });

            ll_holidays1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(getApplicationContext(),Add_holiday.class);
                    i.putExtra("heading","Holidays");
                    startActivityForResult(i, RECOGNITION);
                }
            });
            // With cancelling disabled, the back key and outside taps do nothing; the cross is the
            // only way to close the dialog.
            dialog.setCancelable(false);
            dialog.show();
            // The role rules match those in onCreate and are applied after show(), on views
            // already attached to the dialog.
            if(!get_spdata(Attendance_management.this,"utype").equalsIgnoreCase("C")) {
                ll_addholiday1.getLayoutParams().height = 0;
                ll_addholiday1.getLayoutParams().width = 0;
                ll_modifytime1.getLayoutParams().height = 0;
                ll_modifytime1.getLayoutParams().width = 0;
                if (!get_spdata(Attendance_management.this, "utype").equalsIgnoreCase("D")) {
                    ll_holidays1.getLayoutParams().height = 0;
                    ll_holidays1.getLayoutParams().width = 0;
                }
            }
        }catch (Exception e){

        }
    }
    /**
     * Calls the parent handler first, then handles only RECOGNITION results. When the user leaves
     * Add_holiday without returning data, data is null. A missing "heading" extra also leads to a
     * null. In both cases the resulting NullPointerException is caught and printed, and no alert
     * appears.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RECOGNITION) {
            try {
                Connection_dialog cdd = new Connection_dialog();
                // The last argument to showAlertDialog is true only when the returned heading
                // equals "Success!!", ignoring case. Any other heading passes false, while the
                // same heading and message text is still shown.
                if(data.getStringExtra("heading").equalsIgnoreCase("Success!!")){
                    cdd.showAlertDialog(Attendance_management.this, data.getStringExtra("heading"), data.getStringExtra("message"), true);
                }else{
                    cdd.showAlertDialog(Attendance_management.this, data.getStringExtra("heading"), data.getStringExtra("message"), false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
