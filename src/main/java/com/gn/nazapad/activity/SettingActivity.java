package com.gn.nazapad.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.gn.nazapad.R;

/**
 * The settings screen. For now it only opens, with its title.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.drawer_settings);
        setContentView(title);
    }
}
