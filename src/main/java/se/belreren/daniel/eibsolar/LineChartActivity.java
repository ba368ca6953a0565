package se.belreren.daniel.eibsolar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * One day of power readings; LineChartFragment reads the facilityIndex extra and handles Up.
 */
public class LineChartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, LineChartFragment.newInstance(0, 5))
                    .commit();
        }
    }
}
