/*
 * Tests cloud notes and the app update over real HTTP through ApiClient against a CloudServer
 * started once for the class. Before each test a new account is registered and logged in directly
 * through ApiService: get a code, read it from the server, register, log in, then save the user.
 * No test therefore depends on the login screens. Tests put Main1Activity into cloud mode by
 * clicking rl_airnote, open ActivityNoteOption from its popup, and wait with runUntil for answers
 * that arrive off the main thread. Tests that point ServerHost.PROPERTY elsewhere restore
 * server.url() in finally, since later tests read the same property.
 */
package com.gn.nazapad.activity;

import static com.gn.nazapad.activity.Screens.clickText;
import static com.gn.nazapad.activity.Screens.idle;
import static com.gn.nazapad.activity.Screens.nextScreen;
import static com.gn.nazapad.activity.Screens.runUntil;
import static com.gn.nazapad.activity.Screens.savePage;
import static com.gn.nazapad.activity.Screens.select;
import static com.gn.nazapad.activity.Screens.titleButton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.gn.nazapad.IApplication;
import com.gn.nazapad.PhotoDataBean;
import com.gn.nazapad.R;
import com.gn.nazapad.account.bean.ResultBean;
import com.gn.nazapad.account.manager.UserManager;
import com.gn.nazapad.account.view.LoginActivity;
import com.gn.nazapad.network.ApiClient;
import com.gn.nazapad.network.ApiService;
import com.gn.nazapad.server.CloudServer;
import com.gn.nazapad.service.AppNewVersionDownloadService;
import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.DatabaseUtils;
import com.gn.nazapad.utils.FileUtils;
import com.gn.nazapad.utils.PointCodec;
import com.gn.nazapad.utils.PointCodecTest;
import com.gn.nazapad.utils.ServerHost;
import com.gn.nazapad.utils.VersionUpdater;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Cloud notes (job 7) and the app update (job 8) against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * Fixed time in milliseconds used as a note's key and file name.
     */
    private static final long TIME = 1700000000000L;
    /**
     * Path of the cloud note list, which answerNext targets to make one load fail or return junk.
     */
    private static final String NOTES = "/yunbiji/getAllYunBiJi";

    /**
     * Counter that gives each test a different phone number.
     */
    private static int numbers;
    private static CloudServer server;

    @BeforeClass
    public static void startTheServer() throws Exception {
        server = CloudServer.start();
    }

    @AfterClass
    public static void stopTheServer() {
        server.stop();
    }

    /** Each test has an account of its own, logged in as LoginActivity leaves it. */
    @Before
    public void logIn() {
        // "1391234567" plus the counter: "13912345670" for the first test, "13912345671" for the
        // next.
        String phone = "1391234567" + numbers++;
        ApiService api = ApiClient.create().getApiService();
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePrefix", "86");
        params.put("mobile", phone);
        // One map serves all three calls; keys added for the register call are still present when
        // it is passed to login.
        params.put("type", "1");
        // blockingFirst waits for the answer, so the code exists on the server before it is read
        // back.
        api.getCode(params).blockingFirst();
        params.put("code", server.codeSentTo("86", phone));
        params.put("nickname", "Ann");
        params.put("password", "secret1");
        api.registerAndForgetPwd(params).blockingFirst();
        // Saves the login result as LoginActivity leaves it, so UserManager holds the token that
        // upload and list calls use.
        UserManager.getInstance().saveUser(api.login(params).blockingFirst().getResultData());
    }

    @After
    public void clearTheSelection() {
        IApplication.selectedPositions.clear();
    }

    private static Main1Activity cloudMode() {
        Main1Activity main = Robolectric.buildActivity(Main1Activity.class).setup().get();
        // Clicking rl_airnote switches the main screen to the cloud list.
        main.findViewById(R.id.rl_airnote).performClick();
        idle();
        return main;
    }

    private static ActivityNoteOption openFromThePopup(Main1Activity main, int item) {
        main.findViewById(R.id.iv_tb_add).performClick();
        main.popupWindow.getContentView().findViewById(item).performClick();
        ActivityNoteOption option = Robolectric.buildActivity(ActivityNoteOption.class, nextScreen(main)).setup().get();
        idle();
        return option;
    }

    private static List<String> names(List<PhotoDataBean> list) {
        List<String> names = new ArrayList<>();
        for (PhotoDataBean bean : list) {
            if (bean.type == 0) {
                names.add(bean.fileName);
            }
        }
        return names;
    }

    private static void clickAndSee(View button, int toast) throws Exception {
        String expected = button.getContext().getString(toast);
        button.performClick();
        runUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anExportedNoteIsListedComesBackByDownloadAndGoesByCloudDelete() throws Exception {
        savePage(TIME, "memo", PointCodecTest.twoStrokes());
        // Keeps the cached image bytes so the downloaded copy can be compared byte for byte.
        byte[] image = Files.readAllBytes(FileUtils.getCacheFile(String.valueOf(TIME)).toPath());
        Main1Activity main = Robolectric.buildActivity(Main1Activity.class).setup().get();
        idle();
        ActivityNoteOption export = openFromThePopup(main, R.id.rl_exportair);
        select(export, TIME);
        // Exporting uploads the ticked note; the success toast means the server answered.
        clickAndSee(titleButton(export), R.string.note_uplod_success);

        main = cloudMode();
        // main is reassigned, so the lambdas below need this fixed copy.
        Main1Activity cloud = main;
        runUntil(() -> names(cloud.photoList).equals(Arrays.asList("memo")));

        // Removes the local row, image and note file so the download must recreate all three.
        DatabaseUtils.deleteNote(String.valueOf(TIME));
        FileUtils.deleteFile(AppUtils.getImageDir() + TIME);
        FileUtils.deleteFile(AppUtils.getNoteDir() + TIME + ".note");
        ActivityNoteOption download = openFromThePopup(main, R.id.rl_piliangdownload);
        runUntil(() -> names(download.photoList).equals(Arrays.asList("memo")));
        select(download, TIME);
        clickAndSee(titleButton(download), R.string.note_download_success);
        // The download restores the name, the strokes and the exact image bytes.
        assertEquals("memo", DatabaseUtils.getOneOfPage(String.valueOf(TIME)).getName());
        PointCodecTest.assertSameStrokes(PointCodecTest.twoStrokes(), DatabaseUtils.getAnCombineNoteFromDb(String.valueOf(TIME)));
        assertArrayEquals(image, Files.readAllBytes(FileUtils.getCacheFile(String.valueOf(TIME)).toPath()));

        // In cloud mode, delete removes the note from the server and leaves the local copy, as the
        // last assert checks.
        ActivityNoteOption delete = openFromThePopup(main, R.id.rl_piliangdelete);
        runUntil(() -> !delete.photoList.isEmpty());
        select(delete, TIME);
        titleButton(delete).performClick();
        clickText(ShadowDialog.getLatestDialog(), R.string.jn_tip_yes);
        runUntil(() -> delete.photoList.isEmpty());
        // A second click on rl_airnote reloads the cloud list, which must now be empty.
        main.findViewById(R.id.rl_airnote).performClick();
        runUntil(() -> cloud.photoList.isEmpty());
        assertTrue("the local copy stays", DatabaseUtils.getOneOfPage(String.valueOf(TIME)) != null);
    }

    @Test
    public void anExportWhileLoggedOutIsRefusedAndLeadsToLogin() throws Exception {
        // Undoes the login from @Before, so the export is refused and the login screen is started.
        UserManager.getInstance().clearUser();
        savePage(TIME, "memo", PointCodecTest.twoStrokes());
        ActivityNoteOption export = openFromThePopup(Robolectric.buildActivity(Main1Activity.class).setup().get(), R.id.rl_exportair);
        select(export, TIME);
        clickAndSee(titleButton(export), R.string.jn_been_logout);
        assertEquals(LoginActivity.class.getName(), nextScreen(export).getComponent().getClassName());
    }

    /** Uploads notes named "n0".."n(count-1)", one minute apart, as the export does. */
    private static void uploadNotes(int count) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            // Builds names such as "1700000000000_n0" and "1700000060000_n1": the time, then "_n"
            // and the index, one minute apart, so the last index is the newest.
            names[i] = (TIME + i * 60000) + "_n" + i;
        }
        upload(names);
    }

    /** Uploads a note, an image and its strokes, under each file name. */
    private static void upload(String... names) {
        ArrayList<MultipartBody.Part> parts = new ArrayList<>();
        for (String name : names) {
            // Each note is two parts: a one-byte image under the name, and the PointCodec-encoded
            // strokes under the name plus ".note".
            parts.add(MultipartBody.Part.createFormData(name, name, RequestBody.create(MediaType.parse("image/png"), new byte[]{1})));
            parts.add(MultipartBody.Part.createFormData(name + ".note", name + ".note",
                    RequestBody.create(MediaType.parse("application/octet-stream"), PointCodec.encodePoints(PointCodecTest.twoStrokes()))));
        }
        // Sends the token saved at login and blocks until the upload is answered.
        ApiClient.create().getApiService().uploads(UserManager.getInstance().getUser().getToken(), parts).blockingFirst();
    }

    /** Scrolls the list to its end and pulls it up once more, as a finger does. */
    private static void dragUp(RecyclerView list) {
        // Scrolls far past the end so the last row, the footer, is on screen before the drag.
        list.scrollBy(0, 100000);
        idle();
        long now = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        int y = list.getHeight() / 2;
        // A down, an upward move of 100 px over half a second, and an up: a pull past the end of
        // the list, which asks for the next page.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y - 100, 0));
        idle();
    }

    private static View footer(RecyclerView list) {
        // The footer is the last adapter position; it is null when no holder is bound there yet.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void theCloudListPagesUntilAnEmptyPageAndKeepsItsNotesWhenALoadFails() throws Exception {
        // With 25 notes and pages of 10, the loads bring 10, 20, 25, and then an empty page.
        uploadNotes(25);
        Main1Activity main = cloudMode();
        RecyclerView list = main.findViewById(R.id.recycleview);
        runUntil(() -> names(main.photoList).size() == 10);
        // Newest first, so n24 heads the list.
        assertEquals("n24", names(main.photoList).get(0));

        // The next list request is answered 500: a server_exception toast, the loading text
        // hidden, and the 10 notes kept.
        server.answerNext(NOTES, 500, null);
        dragUp(list);
        runUntil(() -> main.getString(R.string.server_exception).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, footer(list).findViewById(R.id.tv_loading).getVisibility());
        assertEquals(10, names(main.photoList).size());

        // The retry loads page two; after n24 down to n15 comes n14 at index 10.
        dragUp(list);
        runUntil(() -> names(main.photoList).size() == 20);
        assertEquals("n14", names(main.photoList).get(10));
        main.onResume(); // back from a note: the list loads again from its first page
        // Waits for any change from 20, since the reload starts again from the first page.
        runUntil(() -> names(main.photoList).size() != 20);
        assertEquals(10, names(main.photoList).size());
        dragUp(list);
        runUntil(() -> names(main.photoList).size() == 20);
        dragUp(list);
        runUntil(() -> names(main.photoList).size() == 25);
        // The fourth page is empty, so the end marker shows and the count stays at 25.
        dragUp(list);
        runUntil(() -> footer(list) != null && footer(list).findViewById(R.id.ll_end).getVisibility() == View.VISIBLE);
        assertEquals(25, names(main.photoList).size());
    }

    /** Half a second for the server and the main looper, for an answer that must change nothing. */
    private static void settle() throws Exception {
        // 25 rounds of a 20 ms sleep followed by an idle.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void theOptionScreenPagesOnlyItsCloudListAndFromItsFirstPageOnResume() throws Exception {
        uploadNotes(15);
        // Twelve local notes named p0 to p11, one minute apart, beside the 15 cloud notes.
        for (int i = 0; i < 12; i++) {
            savePage(TIME + i * 60000, "p" + i, PointCodecTest.twoStrokes());
        }
        ActivityNoteOption local = openFromThePopup(Robolectric.buildActivity(Main1Activity.class).setup().get(), R.id.rl_piliangdelete);
        // In a local list, pulling past the end must add no cloud notes, so the count stays 12.
        dragUp(local.findViewById(R.id.recycleview));
        settle();
        assertEquals("no cloud notes in a local list", 12, names(local.photoList).size());

        ActivityNoteOption option = openFromThePopup(cloudMode(), R.id.rl_piliangdelete);
        RecyclerView list = option.findViewById(R.id.recycleview);
        runUntil(() -> names(option.photoList).size() == 10);
        dragUp(list);
        runUntil(() -> names(option.photoList).size() == 15);
        // onResume reloads from the first page, which brings the list back to 10.
        option.onResume();
        runUntil(() -> !option.photoList.isEmpty());
        assertEquals(10, names(option.photoList).size());

        synchronized (server) { // the next page is answered only after the screen is gone
            dragUp(list);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(option);
        }
        // The answer that arrives after the screen is destroyed must leave its list at 10.
        settle();
        assertEquals(10, names(option.photoList).size());
    }

    @Test
    public void aNoteNamedByItsTimeAloneDownloadsAndADeleteThatCannotReachTheServerEnds() throws Exception {
        // A name that is the time alone, with no "_" part, downloads as a note with an empty name.
        upload(String.valueOf(TIME));
        Main1Activity main = cloudMode();
        ActivityNoteOption download = openFromThePopup(main, R.id.rl_piliangdownload);
        runUntil(() -> !download.photoList.isEmpty());
        select(download, TIME);
        clickAndSee(titleButton(download), R.string.note_download_success);
        assertEquals("", DatabaseUtils.getOneOfPage(String.valueOf(TIME)).getName());

        ActivityNoteOption delete = openFromThePopup(main, R.id.rl_piliangdelete);
        runUntil(() -> !delete.photoList.isEmpty());
        select(delete, TIME);
        titleButton(delete).performClick();
        // Port 1 on loopback, where nothing listens, is set after the confirm dialog opens, so the
        // delete request fails; the loading dialog must still close.
        System.setProperty(ServerHost.PROPERTY, "http://127.0.0.1:1");
        try {
            clickText(ShadowDialog.getLatestDialog(), R.string.jn_tip_yes);
            Dialog loading = ShadowDialog.getLatestDialog();
            runUntil(() -> !loading.isShowing());
        } finally {
            // Restored whether or not the wait succeeded, because later tests use the same
            // property.
            System.setProperty(ServerHost.PROPERTY, server.url());
        }
    }

    @Test
    public void anAnswerThatCannotBeParsedLogsTheUserOut() throws Exception {
        // A 200 answer whose body cannot be parsed as a note list logs the user out, shows
        // jn_been_logout and starts the login screen.
        server.answerNext(NOTES, 200, "not a list of notes");
        Main1Activity main = cloudMode();
        runUntil(() -> !UserManager.getInstance().isLoggedIn());
        assertEquals(main.getString(R.string.jn_been_logout), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    /** The app update (job 8): the main screen offers a newer version (1.10 after 1.9), and its APK is downloaded. */
    @Test
    public void aNewerVersionIsOfferedAndItsApkDownloaded() throws Exception {
        byte[] apk = "a newer app".getBytes(StandardCharsets.UTF_8);
        Application app = RuntimeEnvironment.getApplication();
        // Installed version "1.9" against released "1.10": the offer is expected, so the versions
        // are compared part by part as numbers (9 < 10), not as text, where "1.10" would sort
        // before "1.9".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        server.release("1.10", apk);
        try {
            Main1Activity main = Robolectric.buildActivity(Main1Activity.class).setup().get();
            String offer = main.getString(R.string.jn_tip_newversionupdate, "1.10");
            // The version check answers asynchronously, so the test waits until the offer dialog
            // is showing.
            runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ArrayList<View> found = new ArrayList<>();
            // Exactly one view in the dialog must show the offer text carrying "1.10".
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, offer, View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
            clickText(ShadowDialog.getLatestDialog(), R.string.jn_tip_confirm);

            Intent download = shadowOf(main).getNextStartedService();
            // The main screen may start BLEService first; that one is skipped.
            if (download.getComponent().getClassName().endsWith(".BLEService")) {
                download = shadowOf(main).getNextStartedService();
            }
            assertEquals(AppNewVersionDownloadService.class.getName(), download.getComponent().getClassName());
            // Robolectric does not run started services, so the download service is built and
            // started with the captured intent.
            Robolectric.buildService(AppNewVersionDownloadService.class, download).create().startCommand(0, 1);
            // The APK is saved as "app-" plus the version plus ".apk" in the external files
            // directory.
            File file = new File(main.getExternalFilesDir(null), "app-1.10.apk");
            // Waits until every byte is written before comparing the contents.
            runUntil(() -> file.length() == apk.length);
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        } finally {
            // Resets the release to "1.0" with an empty APK so later tests see no newer version.
            server.release("1.0", new byte[0]);
        }
    }

    /** A version check that the server answers with an HTTP error offers nothing and does not crash. */
    @Test
    public void aVersionCheckAnsweredWithAnHttpErrorOffersNothing() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.start(); // no handlers: every request is answered 404
        System.setProperty(ServerHost.PROPERTY, "http://127.0.0.1:" + down.getAddress().getPort());
        try {
            VersionUpdater.checkVersion(RuntimeEnvironment.getApplication(), true);
            // A log under tag "MMMMM" marks the check as finished; no dialog may have been shown.
            runUntil(() -> !ShadowLog.getLogsForTag("MMMMM").isEmpty());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            System.setProperty(ServerHost.PROPERTY, server.url());
            // stop(0) closes the server without waiting for open exchanges.
            down.stop(0);
        }
    }
}
