/*
 * Shows the settings layout. click(View) has the signature a layout onClick handler needs, and it
 * hands rating to RateManager.
 */
package com.lordavia.nightlight.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lordavia.core.rate.RateManager;
import com.lordavia.nightlight.R;

public class SettingActivity extends AppCompatActivity {

    public void click(View view) {
        RateManager.rateApp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }
}
