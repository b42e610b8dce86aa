/*
 * Applies the night or day theme from the stored date mode before creating the activity, and
 * records the choice in isNightMode for subclasses.
 */
package com.ellavel.hqrw.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.hqrw.R;
import com.utils.PerfHelper;

public class MyBaseActivity extends FragmentActivity {

    public boolean isNightMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if ("night".equals(PerfHelper.getStringData(PerfHelper.P_DATE_MODE))) {
            this.setTheme(R.style.AppTheme_Night);
            isNightMode = true;
        } else {
            this.setTheme(R.style.AppTheme_Day);
            isNightMode = false;
        }
        // setTheme comes before super.onCreate so every view created afterwards uses the chosen
        // theme.
        super.onCreate(savedInstanceState);
    }
}
