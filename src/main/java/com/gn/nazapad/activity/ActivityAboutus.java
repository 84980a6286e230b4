/*
 * Shows the about page, with the version name from AppInfo filled into the about_version string,
 * and a back control that closes the screen.
 */
package com.gn.nazapad.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.gn.nazapad.R;
import com.gn.nazapad.utils.AppInfo;

/** About the app: its name and version. */
public class ActivityAboutus extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.about_version, AppInfo.getVersionName()));
        // Back only finishes this activity and returns nothing to the caller.
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
