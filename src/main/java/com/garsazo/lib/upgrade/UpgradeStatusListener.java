/*
 * Callbacks for upgrade lifecycle events, status text and commands.
 */
package com.garsazo.lib.upgrade;

public interface UpgradeStatusListener {

    void onStart();

    void onStatusChanged(String tips);

    void onFinish();

    void onCommand(String command);

    void onPause();

    void onResume();
}
