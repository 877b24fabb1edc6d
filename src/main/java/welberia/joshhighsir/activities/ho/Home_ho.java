/*
 * Shows the activity_home_ho layout and adds no behaviour beyond the standard activity setup.
 */
package welberia.joshhighsir.activities.ho;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import welberia.joshhighsir.R;

public class Home_ho extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_ho);
    }
}
