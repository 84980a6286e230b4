/*
 * Hosts a two-tab screen that swaps a note list or a settings fragment into one container, and
 * ties Bluetooth scanning and background services to the activity's lifetime. onCreate builds the
 * tabs, shows the note tab, registers a scan receiver, starts BLEService and runs a version check.
 * Tab clicks go through onClick to showNoteTab or showSettingTab. Both of these use the lazily
 * created fragment fields through hideFragments. onDestroy unregisters the receiver and stops
 * either service if it is still running.
 */
package com.gn.nazapad.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.gn.nazapad.R;
import com.gn.nazapad.helper.ExitConfirmHelper;
import com.gn.nazapad.service.AppNewVersionDownloadService;
import com.gn.nazapad.service.BLEService;
import com.gn.nazapad.utils.BleManager;
import com.gn.nazapad.utils.ServiceUtils;
import com.gn.nazapad.utils.VersionUpdater;
import com.gn.nazapad.view.TabIndicator;
import com.vise.basebluetooth.receiver.ScanBroadcastReceiver;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays null until the settings tab is first opened, and hideFragments skips it while null.
     */
    private Fragment settingFragment;
    private BroadcastReceiver broadcastReceiver;
    private ScanBroadcastReceiver bleReceiver;

    private TabIndicator noteTab;
    /**
     * Created on the first showNoteTab call and reused on every later switch back to the note tab.
     */
    private Fragment noteFragment;
    private TabIndicator settingTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main1);

        initTabs();
        showNoteTab();

        registerBleReceiver();
        startService(new Intent(this, BLEService.class));
        VersionUpdater.checkVersion(MainActivity.this, false);//检查新版本
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in onCreate, which also sets this field, so it is
        // non-null here.
        unregisterReceiver(bleReceiver);
        // Each service is stopped only when ServiceUtils reports it running.
        if(ServiceUtils.isServiceRunning(this, BLEService.class)) {
            stopService(new Intent(MainActivity.this, BLEService.class));
        }
        if(ServiceUtils.isServiceRunning(this, AppNewVersionDownloadService.class)) {
            stopService(new Intent(MainActivity.this, AppNewVersionDownloadService.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_note:
                showNoteTab();
                // Both indicators are set on every click so that exactly one tab shows as current.
                noteTab.setCurrentFocus(true);
                settingTab.setCurrentFocus(false);
                break;
            case R.id.tab_setting:
                showSettingTab();
                noteTab.setCurrentFocus(false);
                settingTab.setCurrentFocus(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling, which finishes the activity, runs only when confirmExit
        // returns false.
        if(!ExitConfirmHelper.confirmExit(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void initTabs() {
        noteTab = (TabIndicator) findViewById(R.id.tab_note);
        noteTab.setOnClickListener(this);
        // The note tab starts focused, matching the showNoteTab call that follows initTabs in
        // onCreate.
        noteTab.setCurrentFocus(true);

        settingTab = (TabIndicator) findViewById(R.id.tab_setting);
        settingTab.setOnClickListener(this);
        settingTab.setCurrentFocus(false);
    }

    private void showNoteTab() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (noteFragment == null) {
            noteFragment = new NoteListFragment();
        }
        // replace removes whatever fragment currently sits in homeTabContent before adding this
        // one.
        transaction.replace(R.id.homeTabContent,noteFragment);
        // hideFragments hides every created fragment, including the one just passed to replace
        // above, so show on the chosen fragment must come after it.
        hideFragments(transaction);
        transaction.show(noteFragment);
        transaction.commit();
    }

    private void showSettingTab() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Uses the same lazy creation as the note tab, so the settings fragment instance survives
        // switching away and back.
        if (settingFragment == null) {
            settingFragment = new SettingFragment();
        }
        transaction.replace(R.id.homeTabContent,settingFragment);
        hideFragments(transaction);
        transaction.show(settingFragment);
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (noteFragment != null) {
            transaction.hide(noteFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
    }

    private void registerBleReceiver(){
        // An existing receiver is reused, and its scan callback comes from the BleManager
        // singleton.
        if(bleReceiver==null){
            bleReceiver = new ScanBroadcastReceiver(BleManager.getInstance().connectCallback);
        }
        IntentFilter filter=new IntentFilter();
        // The receiver gets only the device-found and discovery-finished broadcasts.
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(bleReceiver,filter);
    }
}
