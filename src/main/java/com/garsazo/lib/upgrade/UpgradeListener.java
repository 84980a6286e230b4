/*
 * Receives the final result of an UpgradeDialog download: success or failure.
 */
package com.garsazo.lib.upgrade;

public interface UpgradeListener {

    void onSuccess();

    void onFailure();
}
