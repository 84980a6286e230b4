package com.garsazo.lib.upgrade;

public interface UpgradeStatusListener {

    void onStart();

    void onStatusChanged(String tips);

    void onFinish();

    void onFailure(String fail);

    void onPause();

    void onResume();
}
