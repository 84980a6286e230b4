/*
 * Hosts SettingFragment as the whole content view, under the drawer's settings title.
 */
package com.gn.nazapad.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gn.nazapad.R;

/**
 * The settings screen of the drawer: the settings tab (SettingFragment) on a screen of its own.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.drawer_settings);
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // when there is no saved state; otherwise a second copy would appear.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingFragment()).commit();
        }
    }
}
