/*
 * Shows a static page of session tips under the tips title; Done only finishes the activity,
 * returning to the screen that opened it without setting a result.
 */
package com.dalvinex.ver_id.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalvinex.ver_id.R;

/**
 * Tips for a successful face session, shown from the retry dialog
 */
public class TipsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verid_tips_activity);
        setTitle(R.string.tips);
        findViewById(R.id.verid_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
