/*
 * Offers the two writing modes. Real time opens RealtimeModeActivity. Storage sends CMD_SET_MODE_0
 * to the pen through BleManager and confirms with a toast. Whatever is tapped, the screen then
 * finishes.
 */
package com.gn.nazapad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.gn.nazapad.R;
import com.gn.nazapad.utils.BleManager;
import com.gn.nazapad.utils.Constants;
import com.gn.nazapad.utils.ToastUtils;

/**
 * Chooses how the pen writes: in real time, on RealtimeModeActivity (which puts the pen in mode
 * 1 while it shows), or into the pen's memory (mode 0), from which the pages are received later.
 */
public class ActivityMode extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.ll_mode_realtime).setOnClickListener(this);
        findViewById(R.id.ll_mode_storage).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mode_realtime:
                startActivity(new Intent(this, RealtimeModeActivity.class));
                break;
            case R.id.ll_mode_storage:
                BleManager.getInstance().sendPacket(Constants.CMD_SET_MODE_0);
                ToastUtils.showToastRes(R.string.mode_storage_set);
                break;
        }
        // Every click reaches this line, back included, so the screen never stays open after a
        // choice. The realtime screen has already been started before this finish.
        finish();
    }
}
