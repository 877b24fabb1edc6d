/*
 * Shows two attendance fragments as swipeable pages inside the base frame, and tabs above them
 * take their titles from array_tabs.
 */
package welberia.joshhighsir.activities.distributor;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import welberia.joshhighsir.R;
import welberia.joshhighsir.activities.common.BaseActivity;
import welberia.joshhighsir.fragments.Attendance_foswise;
import welberia.joshhighsir.fragments.Attendance_summary_old;

/**
 * The homes' attendance tile: today's counts (Attendance_summary_old) and the month per team
 * member (Attendance_foswise) in two tabs.
 */
public class Tab_attendance_summary extends BaseActivity {
    /**
     * This array sets both the page count and the titles, while getItem sends position 0 to the
     * summary and every other position to the team-wise fragment.
     */
    String[] array_tabs={"Summary","Team wise"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_tab_attendance_summary, frameLayout);
        tv_head.setText("ATTENDANCE SUMMARY");
        ViewPager vp_summary=(ViewPager)findViewById(R.id.vp_summary);
        TabLayout tl_summary=(TabLayout)findViewById(R.id.tl_summary);
        vp_summary.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter asks for a fragment only when none exists for that position
                // yet, so each page is normally created once.
                return position==0?new Attendance_summary_old():new Attendance_foswise();
            }

            @Override
            public int getCount() {
                return array_tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return array_tabs[position];
            }
        });
        // Called after the adapter is set, so the tabs are built from getPageTitle.
        tl_summary.setupWithViewPager(vp_summary);
    }
}
