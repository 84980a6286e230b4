/*
 * Runs a firmware upgrade of a connected device, driven by three broadcasts and reported through
 * UpgradeStatusListener. A GET_DEVICE_BATTERY broadcast supplies the mode, battery level and
 * version, and a server check on that version can open a dialog whose download button hands the
 * URL to UpgradeDialog and sets upgradeState to STATE_CHANGE_MODE. The next CONNECT_STATE
 * broadcast with value 1, in application mode, loads and unpacks the firmware file and sends the
 * first block header. Each UPGRADE_DATA broadcast then counts as a reply and triggers the next
 * packet or header, passed as a hex string to listener.onCommand. The transfer state lives in
 * fields shared by these callbacks, so registerReceivers must come first and unregisterReceivers
 * last.
 */
package com.garsazo.lib.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsazo.lib.upgrade.bean.ResponseBean;
import com.garsazo.lib.upgrade.bean.VersionBean;
import com.garsazo.lib.upgrade.config.UpgradeConfig;
import com.garsazo.lib.upgrade.config.UpgradeConfig.UpdateMode;
import com.garsazo.lib.upgrade.util.DialogCallback;
import com.garsazo.lib.upgrade.util.DialogUtils;
import com.garsazo.lib.upgrade.util.FileUtils;
import com.garsazo.lib.upgrade.util.StringUtils;
import com.garsazo.lib.upgrade.util.http.HttpRequest;
import com.garsazo.lib.upgrade.util.http.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class UpGradeMcuHandler {

    Activity activity;
    Dialog versionDialog;
    /**
     * When true, a bootloader-mode battery broadcast starts the version check at once instead of
     * asking with a confirm dialog; nothing in this class sets it to true.
     */
    boolean autoUpgrade = false;
    /**
     * Set by startUpgrade; while true, bootloader-mode battery broadcasts no longer start their
     * own check or prompt.
     */
    boolean checkingVersion = false;
    /**
     * Progress dialog created on the download click; the receiver writes to it throughout the
     * transfer, so it must exist before CONNECT_STATE or UPGRADE_DATA handling reaches it.
     */
    UpgradeDialog downloadDialog;
    /**
     * Either UpdateMode.MODE_BOOTLOADER or MODE_APP, set from the battery broadcast and switched
     * to MODE_APP on reconnection; it decides how download success, cancel and reconnection are
     * handled.
     */
    private int updateMode;
    private static final int STATE_NONE = -1;//升级状态
    private static final int STATE_CHANGE_MODE = 1;//升级状态-切换模式
    private static final int STATE_UPGRADE = 2;//升级状态-升级再切换模式成功
    /**
     * Upper bound of the download bar: 0 while downloading, 1 after the download, 2 after the mode
     * change, then 2 to 99 while writing.
     */
    private int maxProgress = 100;
    UpgradeBroadcastReceiver receiver;
    /**
     * Set once the last block is answered, so unregisterReceivers skips its own onFinish call.
     */
    boolean upgradeFinished = false;
    UpgradeStatusListener listener;

    /**
     * The listener may be null; every call to it in this class is guarded.
     */
    public UpGradeMcuHandler(Activity activity, UpgradeStatusListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Must run before the upgrade starts, since every step after the version check is driven by
     * the three actions added here.
     */
    public void registerReceivers() {
        receiver = new UpgradeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_BATTERY");
        filter.addAction("CONNECT_STATE");
        filter.addAction("UPGRADE_DATA");
        // From Android 13 a flag is required for runtime registration; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * Reports onFinish unless the upgrade completed, then drops the receiver; it needs a prior
     * registerReceivers call, as receiver is only assigned there.
     */
    public void unregisterReceivers() {
        if (!upgradeFinished && listener != null) {
            listener.onFinish();
        }
        activity.unregisterReceiver(receiver);
    }

    public void notifyDeviceReady() {
        if (listener != null) {
            listener.onResume();
        }
    }

    /**
     * Dotted decimal version such as "1.4", built from the hex version in the battery broadcast;
     * null until one arrives, and sent as the version parameter of the server check.
     */
    private String firmwareVersion;

    public String getDisplayVersion() {
        return displayVersion;
    }

    /**
     * firmwareVersion with a leading "v", or empty while no version has been received.
     */
    private String displayVersion;

    public String getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Percentage text mapped from the broadcast level; empty when the level is missing or
     * unmapped.
     */
    private String batteryLevel;

    /**
     * Marks checkingVersion before the server check, so later bootloader broadcasts don't prompt
     * again.
     */
    public void startUpgrade() {
        checkingVersion = true;
        checkVersion(firmwareVersion);
    }

    /**
     * Posts the current version to /version/update; a reply with code "0" and data shows the
     * update dialog, while any other reply or an error only shows the is_news_version toast, and
     * the listener gets onStart in both the data and error cases.
     */
    private void checkVersion(final String currentVersion) {
        if (listener != null) {
            listener.onStatusChanged("");
        }
        ResponseCallback<VersionBean> callback = new ResponseCallback<VersionBean>(activity) {
            @Override
            public void onSuccess(ResponseBean<VersionBean> resBody) {
                if (listener != null) {
                    listener.onStart();
                }
                if (resBody != null && "0".equals(resBody.getCode())) {
                    VersionBean version = resBody.getData();
                    if (version != null) {
                        Integer code = version.getVersionCode();
                        int versionCode = code != null ? code : 0;
                        // The dialog is built once; later successful checks show the same instance
                        // again, keeping the first reply's URL and text.
                        if (versionDialog == null) {
                            showUpdateDialog(activity, com.gn.nazapad.utils.ServerHost.of("http://firmware.example:16904//") + version.getDownloadPath(), version.getContent(),
                                    activity.getResources().getString(UpgradeResources.StringResources.get_new_version), versionCode, version.getPackageSize());
                        } else if (!versionDialog.isShowing()) {
                            versionDialog.show();
                        }
                    }
                } else {
                    DialogUtils.showToast(activity, activity.getResources().getString(UpgradeResources.StringResources.is_news_version));
                }
            }

            @Override
            public void onError(String code, String msg) {
                DialogUtils.showToast(activity, activity.getResources().getString(UpgradeResources.StringResources.is_news_version));
                if (listener != null) {
                    listener.onStart();
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("version", currentVersion);
        // osType and updateType are sent as fixed strings.
        params.put("osType", "1");
        params.put("updateType", "2");
        new HttpRequest("/version/update", params, callback).send(activity);
    }

    /**
     * Called by UpgradeDialog when the download succeeds; it moves the bar to 1 and then, in
     * bootloader mode, ends with onFinish, otherwise pauses the listener with onPause, and shows
     * the updating_tips toast in both cases.
     */
    UpgradeListener downloadListener = new UpgradeListener() {

        @Override
        public void onSuccess() {
            downloadDialog.setLoadingText(activity.getString(UpgradeResources.StringResources.change_update_model));
            downloadDialog.setProgress(1);
            if (updateMode == UpdateMode.MODE_BOOTLOADER) {
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                if (listener != null) {
                    listener.onPause();
                }
            }
            Toast.makeText(activity, activity.getString(UpgradeResources.StringResources.updating_tips), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure() {

        }
    };

    /**
     * Builds the non-cancelable version dialog and sizes it to the screen width less 40 pixels;
     * the download button starts the transfer, while cancel does more than close it only in
     * bootloader mode.
     */
    private void showUpdateDialog(final Activity ownerActivity, final String url, final String content, final String title, final int versionCode, final String packageSize) {
        versionDialog = new Dialog(ownerActivity, UpgradeResources.StyleResources.dialog);
        View view = ownerActivity.getLayoutInflater().inflate(UpgradeResources.LayoutResources.dialog_version_update, null);
        ScrollView scrollView = (ScrollView) view.findViewById(UpgradeResources.IdResources.scrollView);
        Button btnDownload = (Button) view.findViewById(UpgradeResources.IdResources.btnDownload);
        Button btnCancel = (Button) view.findViewById(UpgradeResources.IdResources.btnCancel);
        TextView tvContent = (TextView) view.findViewById(UpgradeResources.IdResources.tvContent);
        TextView tvTitle = (TextView) view.findViewById(UpgradeResources.IdResources.tvTitle);
        if (!StringUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!StringUtils.isEmpty(content)) {
            scrollView.setVisibility(View.VISIBLE);
            tvContent.setText(content);
        } else {
            scrollView.setVisibility(View.GONE);
        }
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText(activity.getResources().getString(UpgradeResources.StringResources.cancel));
        btnDownload.setText(activity.getResources().getString(UpgradeResources.StringResources.download));
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty URL the dialog just closes and upgradeState stays unchanged;
                // otherwise STATE_CHANGE_MODE tells the next CONNECT_STATE broadcast to go on with
                // the upgrade.
                if (!StringUtils.isEmpty(url)) {
                    upgradeState = STATE_CHANGE_MODE;
                    downloadDialog = new UpgradeDialog(ownerActivity, url, downloadListener);
                    downloadDialog.show();
                    downloadDialog.setCancelable(false);
                    downloadDialog.setCanceledOnTouchOutside(false);
                    downloadDialog.setMaxProgress(maxProgress);
                    downloadDialog.setProgress(0);
                    downloadDialog.setLoadingText(activity.getResources().getString(UpgradeResources.StringResources.loading_firmware));
                }
                versionDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only in bootloader mode does cancelling end the flow, resetting upgradeState and
                // reporting onFinish with the change_model status text.
                if (updateMode == UpdateMode.MODE_BOOTLOADER) {
                    upgradeState = STATE_NONE;
                    if (listener != null) {
                        listener.onFinish();
                        listener.onStatusChanged(activity.getString(UpgradeResources.StringResources.change_model));
                    }
                }
                versionDialog.dismiss();
            }
        });
        versionDialog.setContentView(view);
        versionDialog.setCancelable(false);
        versionDialog.setCanceledOnTouchOutside(false);
        versionDialog.show();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = versionDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth() - 40; // 宽度设置为屏幕宽度减40
        versionDialog.getWindow().setAttributes(p); // 设置生效
    }

    /**
     * One receiver handles all three actions; it and the delayed runnables it posts run on the
     * main thread, so the shared fields are used without locking.
     */
    class UpgradeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("GET_DEVICE_BATTERY".equals(intent.getAction())) {
                if (listener != null) {
                    listener.onStart();
                }
                String batteryLevel = "";
                int level = intent.getIntExtra("INTENT_DATA_FIR", -1);
                // A level of 66 marks bootloader mode; any other value, including the default -1
                // for a missing extra, means application mode.
                if (level == 66) {
                    updateMode = UpdateMode.MODE_BOOTLOADER;
                } else {
                    updateMode = UpdateMode.MODE_APP;
                }
                String version = intent.getStringExtra("INTENT_DATA_SEC");
                // The last two hex digits form the minor number and the rest the major, so "0104"
                // gives "1.4" and "1A0F" gives "26.15"; a string of two characters or fewer leaves
                // firmwareVersion as it was.
                if (!StringUtils.isEmpty(version) && version.length() > 2) {
                    String majorHex = version.substring(0, version.length() - 2);
                    int minor = Integer.parseInt(version.substring(version.length() - 2, version.length()), 16);
                    int major = Integer.parseInt(majorHex, 16);
                    firmwareVersion = major + "." + minor;
                }
                // Levels 0 to 5 map to fixed percentages; 66 and any other value leave the text
                // empty.
                if (level != -1) {
                    if (level == 5) {
                        batteryLevel = "100%";
                    } else if (level == 4) {
                        batteryLevel = "70%";
                    } else if (level == 3) {
                        batteryLevel = "50%";
                    } else if (level == 2) {
                        batteryLevel = "30%";
                    } else if (level == 1) {
                        batteryLevel = "10%";
                    } else if (level == 0) {
                        batteryLevel = "1%";
                    }
                }
                displayVersion = firmwareVersion == null ? "" : "v" + firmwareVersion;
                UpGradeMcuHandler.this.batteryLevel = batteryLevel;
                // Only bootloader mode outside a running check leads on: with autoUpgrade the
                // check starts at once, otherwise a confirm dialog asks, and declining resets
                // upgradeState and ends with onFinish.
                if (updateMode == UpdateMode.MODE_BOOTLOADER && !checkingVersion) {
                    if (autoUpgrade) {
                        checkVersion(firmwareVersion);
                    } else {
                        DialogUtils.showConfirmDialog(activity, activity.getString(UpgradeResources.StringResources.tip_choose_mode), activity.getString(UpgradeResources.StringResources.yes), activity.getString(UpgradeResources.StringResources.no), true, false, new DialogCallback() {

                            @Override
                            public void onCancel() {
                                upgradeState = STATE_NONE;
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onConfirm() {
                                checkVersion(firmwareVersion);
                            }
                        }).show();
                    }
                }
            } else if ("UPGRADE_DATA".equals(intent.getAction())) {
                // Each UPGRADE_DATA broadcast is taken as the device's reply to the last frame:
                // the first reply after a block header sends packet 1, and later ones advance
                // packetIndex and send the next packet, the next block header, or, after the last
                // packet of the last block, finish the upgrade.
                if (responseCount == 0) {
                    // 第一次，只发block1的第一个数据包
                    packetIndex++;
                    sendDataPacket();
                } else {
                    packetIndex++;
                    // packetIndex is 1-based, so going past packetsPerBlock means every packet of
                    // this block has been answered.
                    if (packetIndex > packetsPerBlock) {
                        if (blockIndex >= blockCount - 1) {// 已经最后一个block，升级完毕
                            downloadDialog.setLoadingText(activity.getString(UpgradeResources.StringResources.update_success_change_model));
                            upgradeFinished = true;
                            upgradeState = STATE_UPGRADE;
                            if (listener != null) {
                                listener.onFinish();
                            }
                        } else {// block发完了，没到最后一个block，切换到下一个block
                            blockIndex++;
                            sendBlockHeader();
                        }
                    } else {
                        // block的包还没发完
                        sendDataPacket();
                    }
                }
                // Counted after the branch, so a block header sent just above resets this to 0 and
                // the increment makes it 1; the next reply then takes the else path, which still
                // starts at packet 1 because the header reset packetIndex.
                responseCount++;
            } else if ("CONNECT_STATE".equals(intent.getAction())) {
                if (listener != null) {
                    listener.onStart();
                }
                // A missing extra defaults to 2, so only an explicit 1 is acted on, and what
                // follows depends on upgradeState.
                int state = intent.getIntExtra("INTENT_DATA_FIR", 2);
                if (state == 1) {
                    if (upgradeState == STATE_CHANGE_MODE) {
                        // Still in bootloader mode: the mode is recorded as application and the
                        // listener is paused after 500 ms, without sending firmware.
                        if (updateMode == UpdateMode.MODE_BOOTLOADER) {
                            updateMode = UpdateMode.MODE_APP;
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (listener != null) {
                                        listener.onPause();
                                    }
                                }
                            }, 500);
                        } else {
                            updateMode = UpdateMode.MODE_APP;
                            downloadDialog.setLoadingText(activity.getString(UpgradeResources.StringResources.change_update_model_success));
                            downloadDialog.setProgress(2);
                            // In application mode the firmware is loaded and block 0's header is
                            // sent 200 ms later, its reply starting the packet loop; if loading
                            // fails the dialog closes and the flow ends with onFinish.
                            if (prepareFirmware()) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        blockIndex = 0;
                                        sendBlockHeader();// send header of first block
                                    }
                                }, 200);
                            } else {
                                downloadDialog.dismiss();
                                upgradeState = STATE_NONE;
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        }
                    } else if (upgradeState == STATE_UPGRADE) {
                        // Reconnection after the last block: the dialog closes and the transfer
                        // counters are reset, so a later run starts from offset 0.
                        downloadDialog.dismiss();
                        Toast.makeText(activity, activity.getString(UpgradeResources.StringResources.firmware_upgrade_success), Toast.LENGTH_SHORT).show();
                        upgradeState = STATE_NONE;
                        bytesWritten = 0;
                        fileOffset = 0;
                        blockIndex = 0;
                        fileLength = 0;
                        if (listener != null) {
                            listener.onStart();
                            listener.onResume();
                            listener.onStatusChanged(activity.getString(UpgradeResources.StringResources.upgrade_version_info));
                        }
                    } else {
                        // With no upgrade running, a reconnection only resumes the listener and
                        // refreshes its status text.
                        if (upgradeState == STATE_NONE) {
                            if (listener != null) {
                                listener.onResume();
                                listener.onStatusChanged(activity.getString(UpgradeResources.StringResources.upgrade_version_info));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Number of BLOCK_SIZE blocks in firmwareData, rounded up.
     */
    private int blockCount = 0;//块个数
    /**
     * 0-based index of the block being sent.
     */
    private int blockIndex = 0;//块位置
    /**
     * Start address written into the next block header; advanced by BLOCK_SIZE after each header
     * except the last.
     */
    private int fileOffset = 0;
    int fileLength = 0;//文件总大小
    /**
     * Packets in the current block, set by sendBlockHeader.
     */
    private int packetsPerBlock = 0;//包个数
    /**
     * 1-based number of the packet last sent in the current block; 0 right after a header.
     */
    private int packetIndex = 0;//包位置
    /**
     * Replies received since the last block header; 0 selects the first-packet path.
     */
    private int responseCount = 0;//当前block的第几个包

    /**
     * Loads the firmware and computes blockCount; a failed load or 5 bytes or fewer return false.
     * For 1300 bytes, (1300 + 511) / 512 gives 3 blocks.
     */
    private boolean prepareFirmware() {
        firmwareData = loadFirmware();
        fileLength = firmwareData != null ? firmwareData.length : 0;
        if (fileLength > 5) {
            blockCount = (fileLength + BLOCK_SIZE - 1) / BLOCK_SIZE;// ceil
        } else {
            return false;
        }
        return true;
    }

    /**
     * STATE_NONE when idle, STATE_CHANGE_MODE after the user chose download, STATE_UPGRADE after
     * the last block; read by the CONNECT_STATE handling.
     */
    private int upgradeState = STATE_NONE;
    /**
     * Running total of payload bytes sent, for the progress text and bar.
     */
    private int bytesWritten = 0;

    /**
     * Sends packet packetIndex of block blockIndex as lowercase hex: index, length, data bytes,
     * checksum. With 1300 bytes, block 2 holds 276 bytes in 17 packets, so packet 17 starts at
     * 1024 + 16 * 16 = 1280, ends at 1299 and is 20 bytes long.
     */
    private void sendDataPacket() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(padLeft(Integer.toHexString(packetIndex), 2));// 包位置
        int start = 0;
        int end = 0;
        if (blockIndex != blockCount - 1) {// not the last block
            // For block 1, packet 3 this gives start 512 + 32 = 544 and end 559.
            start = blockIndex * BLOCK_SIZE + (packetIndex - 1) * PACKET_SIZE;
            end = start + PACKET_SIZE - 1;
        } else {// the last block
            if (packetIndex != packetsPerBlock) {// current packet is not the last one in block
                start = blockIndex * BLOCK_SIZE + (packetIndex - 1) * PACKET_SIZE;
                end = start + PACKET_SIZE - 1;
            } else {// this is the last packet in block
                start = blockIndex * BLOCK_SIZE + (packetIndex - 1) * PACKET_SIZE;
                end = fileLength - 1;
            }
        }
        // len is 16 except for the final packet of the last block, which carries the remainder.
        int len = end - start + 1;
        buffer.append(padLeft(Integer.toHexString(len), 2));// 包长度
        bytesWritten += len;
        if (firmwareData != null) {
            for (int i = start; i <= end; i++) {
                buffer.append(padLeft(Integer.toHexString(firmwareData[i] & 0xff), 2));
            }
        }
        // The checksum covers the index, length and data digits and is appended as two hex digits.
        buffer.append(computeChecksum(buffer.toString()));
        if (listener != null) {
            listener.onCommand(buffer.toString());
        }
        downloadDialog.setLoadingText(activity.getString(UpgradeResources.StringResources.write_upgrades) + "[" + bytesWritten + "/" + fileLength + "]");
        float fOffset = 2f;
        // Maps bytesWritten onto 2 to 99 of the bar at 97 / fileLength per byte, the multiply and
        // divide by 10000 leaving the ratio unchanged; for 1300 bytes with 650 written, 2 + 48.5
        // is cast down to 50.
        float ratio = 97f / fileLength * 10000 / 10000;
        downloadDialog.setProgress((int) (fOffset + ratio * bytesWritten));
    }

    /**
     * Frames a block header: the fixed prefix A58105, the block's start address in four hex
     * digits, its length in four, its packet count in two, a zero byte and the checksum.
     * blockIndex must be set first, and the packet counters are reset for the reply loop in the
     * receiver.
     */
    public void sendBlockHeader() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("A58105");// 包头
        // fileOffset is written before it is advanced, so each header carries its own start
        // address.
        buffer.append(padLeft(Integer.toHexString(fileOffset), 4));// start address
        int length = 0;
        if (blockIndex != blockCount - 1) {// not the last block
            length = BLOCK_SIZE;// block长度
            fileOffset += BLOCK_SIZE;// block的偏移
        } else {// the last block
            length = fileLength - fileOffset;// block长度
        }
        buffer.append(padLeft(Integer.toHexString(length), 4));// len
        // The division rounds down, so a 276-byte last block gets 17 packets with the 4 extra
        // bytes in the last one; under 16 bytes it is one packet.
        if (length >= PACKET_SIZE) {
            packetsPerBlock = length / PACKET_SIZE;
        } else {
            packetsPerBlock = 1;
        }
        buffer.append(padLeft(Integer.toHexString(packetsPerBlock), 2));// 包个数
        buffer.append(padLeft("0", 2));
        buffer.append(computeChecksum(buffer.toString()));
        if (listener != null) {
            listener.onCommand(buffer.toString());
        }
        packetIndex = 0;// 包位置初始
        responseCount = 0;
    }

    /**
     * 计算校验码
     */
    private String computeChecksum(String command) {
        int total = 0;
        int i = 0;
        // Sums the string as hex byte pairs and keeps the low 8 bits: "A58105" gives 165 + 129 + 5
        // = 299, and 299 & 0xff = 43 is returned as "2b"; an odd trailing digit is ignored.
        int len = command.length() / 2;
        for (i = 0; i < len; i++) {
            total += Integer.parseInt(command.substring(i * 2, i * 2 + 2), 16);
        }
        return padLeft(Integer.toHexString(total & 0xff), 2);
    }

    /**
     * Prefixes zeros up to len characters and never truncates, so "a" becomes "0a" while "1ff"
     * stays "1ff".
     */
    private String padLeft(String src, int len) {
        String dest = "";
        int srcLen = src.length();
        if (srcLen < len) {
            for (int i = 0; i < len - srcLen; i++) {
                dest += "0";
            }
        }
        dest += src;
        return dest;
    }

    /**
     * Unpacked firmware set by prepareFirmware and sliced by sendDataPacket; null when loading
     * failed.
     */
    private byte[] firmwareData;

    /**
     * Reads enc_1.4.bin from the download directory on external storage, creating the directory if
     * needed; a missing file shows a toast and returns null, as do I/O errors and malformed
     * contents.
     */
    private byte[] loadFirmware() {
        String directory = Environment.getExternalStorageDirectory() + UpgradeConfig.DOWNLOAD_DIR;
        File folder = new File(directory);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File encryFile = new File(directory, "enc_1.4.bin");
        byte[] firmware = null;
        try {
            if (encryFile.exists()) {
                byte[] fileBytes = FileUtils.readFileBytes(encryFile.getAbsolutePath());
                if (fileBytes == null || fileBytes.length < 9) {
                    return null;
                }
                // The file ends in a 9-byte trailer, one selector byte and an 8-byte IV; the
                // selector minus 64 picks the keyTable row, so only values 64 to 69 pass the range
                // check, e.g. 67 selects row 3, and a file of exactly 9 bytes keeps row 0 with an
                // empty payload.
                int keyIndex = 0;
                if (fileBytes.length > 9) {
                    keyIndex = fileBytes[fileBytes.length - 9] - 64;
                }
                if (keyIndex < 0 || keyIndex >= keyTable.length) {
                    return null;
                }
                // The payload is everything before the trailer, and the IV is the last 8 bytes.
                byte[] desdata = new byte[fileBytes.length - 9];
                for (int j = 0; j < desdata.length; j++) {
                    desdata[j] = fileBytes[j];
                }
                byte[] desIv = new byte[8];
                for (int j = 0; j < 8; j++) {
                    desIv[j] = fileBytes[fileBytes.length - 8 + j];
                }
                // Payload, IV, selected key row and payload length go to decryptBin; its result
                // becomes the firmware, and a null makes prepareFirmware fail.
                firmware = decryptBin(desdata, desIv, keyTable[keyIndex], desdata.length);
            } else {
                Toast.makeText(activity, activity.getString(UpgradeResources.StringResources.has_no_upgrade_firmware), Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return firmware;
    }

    /**
     * A full block is 512 / 16 = 32 packets.
     */
    private static final int BLOCK_SIZE = 512;//512bytes block size
    private static final int PACKET_SIZE = 16;//16bytes per packet

    // 密钥表
    static byte[][] keyTable = {
            {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
            {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}};

    /**
     * Implemented in native code; the library defining it must be loaded before loadFirmware runs,
     * or the call throws UnsatisfiedLinkError.
     */
    private native byte[] decryptBin(byte[] desdata, byte[] desIv, byte[] desKey, int desdataLen);
}
