/*
 * Drives UpGradeMcuHandler only through the broadcasts it registers for, on a bare Robolectric
 * activity, and checks what it reports through its UpgradeStatusListener. CloudServer, started
 * once per class, publishes a firmware version and file. The helpers answer the handler's dialogs
 * by clicking their buttons and idle the main looper after each step. Each test gets a new
 * activity, handler, command list and finish count, while the server and the FIRMWARE bytes are
 * shared, so every test publishes its own firmware before asking to upgrade.
 */
package com.garsazo.lib.upgrade;

import static com.gn.nazapad.activity.Screens.idle;
import static com.gn.nazapad.activity.Screens.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.garsazo.lib.upgrade.UpgradeResources.IdResources;
import com.garsazo.lib.upgrade.UpgradeResources.StringResources;
import com.gn.nazapad.server.CloudServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The pen firmware upgrade: the pen's version from its battery broadcast, the check
 * with the server stand-in, the download, decryption by libupgrademcu and the block and packet
 * commands handed to the pen.
 */
@RunWith(RobolectricTestRunner.class)
// The library loads into one sandbox's class loader only: the same mode as the screens that load it.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpGradeMcuHandlerTest {
    /** Two full 512-byte blocks and one of 16 bytes. */
    private static final byte[] FIRMWARE = new byte[1040];
    private static final int BOOTLOADER = 66;

    private static CloudServer server;

    private Activity activity;
    /** What the handler hands the pen, in order (UpgradeStatusListener.onCommand). */
    private final List<String> commands = new ArrayList<>();
    /**
     * Counts onFinish calls: the handler calls it once when the download ends and again when the
     * upgrade ends or is abandoned, so the tests expect 1, then 2.
     */
    private int finished;

    @BeforeClass
    public static void startTheServer() throws Exception {
        // Loaded before any handler runs, so its native decryption can link; Random(7) makes
        // FIRMWARE the same bytes on every run.
        System.loadLibrary("upgrademcu");
        new Random(7).nextBytes(FIRMWARE);
        server = CloudServer.start();
    }

    @AfterClass
    public static void stopTheServer() {
        server.stop();
    }

    @Before
    public void openAScreen() {
        // The download is saved under external storage, so the storage must read as mounted before
        // the handler runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpGradeMcuHandler handler = new UpGradeMcuHandler(activity, new UpgradeStatusListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStatusChanged(String tips) {
            }

            @Override
            public void onFinish() {
                finished++;
            }

            @Override
            public void onCommand(String command) {
                commands.add(command);
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }
        });
        // Without this, the broadcasts the helpers send reach nothing, and no dialog or command
        // would appear.
        handler.registerReceivers();
    }

    @Test
    public void upgradesBlockByBlockToTheEnd() throws Exception {
        // Key index 0; the dialog is kept so its status text can be read at the end.
        Dialog download = download(encrypt(FIRMWARE, 0));
        // Two connect broadcasts come before the first block header is awaited; runUntil then
        // waits for the handler's first command.
        connected();
        connected();
        runUntil(() -> commands.size() == 1);
        // Worked sizes: 1040 bytes give block 0 at 0..511, block 1 at 512..1023 and block 2 at
        // 1024..1039, so length is 512, 512, then 16, and the packet loop runs 32, 32, then 1
        // time.
        for (int block = 0; block < 3; block++) {
            int start = block * 512;
            int length = Math.min(512, FIRMWARE.length - start);
            // Expected header of each block, in order; the first is the handler's first command,
            // and each later one arrives through the extra nextCommand at the end of the previous
            // block.
            String header = new String[]{"A581050000020020004d", "A581050200020020004f", "A5810504000010010040"}[block];
            assertEquals("header of block " + block, header, commands.get(commands.size() - 1));
            for (int packet = 0; packet * 16 < length; packet++) {
                // A packet is its one-based number and "10" in hex, then 16 firmware bytes as
                // lowercase hex, then the checksum; packet 1 of block 1 starts "0110" and carries
                // bytes 512..527.
                StringBuilder expected = new StringBuilder(String.format("%02x10", packet + 1));
                for (int i = start + packet * 16; i < start + packet * 16 + 16; i++) {
                    expected.append(String.format("%02x", FIRMWARE[i] & 0xff));
                }
                assertEquals("packet " + (packet + 1) + " of block " + block,
                        withChecksum(expected.toString()), nextCommand());
            }
            // After a full block, the pen's answer to its last packet brings the next block's
            // header, which the top of the loop checks; after block 2 there is no next block.
            if (block < 2) {
                nextCommand();
            }
        }
        // Still only the download's finish, because the last packet has not been answered yet.
        assertEquals(1, finished);
        // The pen's answer to the last packet ends the upgrade without a further command.
        activity.sendBroadcast(new Intent("UPGRADE_DATA"));
        idle();
        assertEquals("the last block is done", 2, finished);
        // 68 commands: three headers plus 32, 32 and 1 packets.
        assertEquals(3 + 32 + 32 + 1, commands.size());
        assertEquals(activity.getString(StringResources.update_success_change_model),
                ((TextView) download.findViewById(IdResources.txt_loading)).getText().toString());

        // The pen reconnecting after the upgrade closes the download dialog and shows the success
        // toast.
        connected();
        assertFalse(download.isShowing());
        assertEquals(activity.getString(StringResources.firmware_upgrade_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPenWithTheNewestFirmwareIsToldSo() throws Exception {
        // The server publishes the same version the pen reports, so no download is offered.
        server.firmware("1.4", encrypt(FIRMWARE, 0));
        Dialog confirm = askToUpgrade();
        // The handler shows a toast with its own view, so the text is read from toast_text rather
        // than from ShadowToast's text.
        runUntil(() -> ShadowToast.getLatestToast() != null);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(IdResources.toast_text);
        assertEquals(activity.getString(StringResources.is_news_version), text.getText().toString());
        // No dialog has been shown since the confirm dialog.
        assertEquals("no update dialog", confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFirmwareWithAnUnknownKeyIsNotSent() throws Exception {
        // Only the byte after the ciphertext differs from the first test; the download itself
        // still completes, so finished reaches 1 inside download.
        Dialog download = download(encrypt(FIRMWARE, 6));
        connected();
        connected();
        // The handler closes the dialog and calls onFinish a second time without sending any block
        // header.
        runUntil(() -> !download.isShowing());
        assertEquals(2, finished);
        assertEquals("no block header", 0, commands.size());
    }

    /** The pen in bootloader mode with firmware 1.4, a newer one published: confirm, download. */
    private Dialog download(byte[] file) throws Exception {
        // Version 1.5 is newer than the pen's, so the confirm click leads on to the download
        // dialog.
        server.firmware("1.5", file);
        askToUpgrade();
        // The dialog with the download button can appear only after the server answers, so the
        // test polls for it before clicking.
        runUntil(() -> ShadowDialog.getLatestDialog().findViewById(IdResources.btnDownload) != null);
        ShadowDialog.getLatestDialog().findViewById(IdResources.btnDownload).performClick();
        idle();
        Dialog download = ShadowDialog.getLatestDialog();
        // The click replaces it with UpgradeDialog, whose status text the first test reads after
        // the upgrade.
        assertTrue(download instanceof UpgradeDialog);
        runUntil(() -> finished == 1);
        // The handler's save path; the saved length must equal the published bytes, 1049 here:
        // 1040 of ciphertext, the key byte and 8 of IV.
        File saved = new File(Environment.getExternalStorageDirectory(), ".paper/download/mcu/" + UpgradeDialog.DOWNLOAD_FILE_NAME);
        assertEquals(file.length, saved.length());
        return download;
    }

    /**
     * Sends the battery broadcast with the pen's mode and version, then clicks confirm on the
     * dialog it opens; the version check with the server follows that click.
     */
    private Dialog askToUpgrade() {
        Intent battery = new Intent("GET_DEVICE_BATTERY");
        battery.putExtra("INTENT_DATA_FIR", BOOTLOADER);
        battery.putExtra("INTENT_DATA_SEC", "104");
        activity.sendBroadcast(battery);
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(IdResources.btnConfirm).performClick();
        idle();
        return confirm;
    }

    /**
     * The idle lets the handler act on the connect state before the test goes on.
     */
    private void connected() {
        activity.sendBroadcast(new Intent("CONNECT_STATE").putExtra("INTENT_DATA_FIR", 1));
        idle();
    }

    /** The pen's answer to the last command; the next command. */
    private String nextCommand() {
        // Exactly one command per answer, so a missing or extra command fails here instead of
        // shifting every later comparison.
        int before = commands.size();
        activity.sendBroadcast(new Intent("UPGRADE_DATA"));
        idle();
        assertEquals(before + 1, commands.size());
        return commands.get(before);
    }

    /**
     * Appends the low byte of the sum of the hex pairs: "0110ff" sums 0x01+0x10+0xff = 0x110, kept
     * as 0x10, giving "0110ff10".
     */
    private static String withChecksum(String hex) {
        int sum = 0;
        for (int i = 0; i < hex.length(); i += 2) {
            sum += Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return hex + String.format("%02x", sum & 0xff);
    }

    /** The firmware file: DES-CBC with the zero key of the key table, '@' + key index, the IV. */
    private static byte[] encrypt(byte[] firmware, int keyIndex) throws Exception {
        // A fresh random IV per call; it travels at the end of the file.
        byte[] iv = new byte[8];
        new Random().nextBytes(iv);
        // NoPadding needs a multiple of 8 bytes: 1040 is 130 blocks of 8, so doFinal takes
        // FIRMWARE as it is.
        Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[8], "DES"), new IvParameterSpec(iv));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(des.doFinal(firmware));
        // write(int) keeps only the low byte, so exactly one byte, '@' plus the key index, sits
        // between the ciphertext and the IV.
        file.write('@' + keyIndex);
        file.write(iv);
        return file.toByteArray();
    }
}
