/*
 * Tests several small helpers, each in its own test, with Robolectric shadows setting the device
 * state: storage, Build model, Settings.Secure, permissions, connectivity and Bluetooth.
 * SerializationUtil answers null where it cannot serialize or read. ScreenshotFiles picks its
 * folder by external storage state. DeviceInfo, StoragePermissionUtils and NetworkUtils read the
 * shadowed platform values. ToastUtils and PollingTimer hang on static state and real time, so the
 * tests set ToastUtils.sticky and BleManager's instance before use.
 */
package com.gn.nazapad.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import com.gn.nazapad.account.bean.CountryBean;
import com.gn.nazapad.network.NetworkUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The small utils: SerializationUtil, ScreenshotFiles, DeviceInfo, StoragePermissionUtils, NetworkUtils, PollingTimer, ToastUtils. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void serializationRoundTripsAndAnswersNullForWhatItCannotHandle() {
        // HashMap, ArrayList and String are serializable, so the map comes back equal.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("points", new ArrayList<Integer>(Arrays.asList(1, 2, 3)));
        map.put("name", "page");
        assertEquals(map, SerializationUtil.deserialize(SerializationUtil.serialize(map)));
        // Primitive arrays round-trip as well. The cast is needed because the result is typed as
        // Object.
        assertArrayEquals(new int[]{4, 5}, (int[]) SerializationUtil.deserialize(SerializationUtil.serialize(new int[]{4, 5})));
        // A bean filled by Gson from JSON shows that nested lists of beans survive the round trip.
        CountryBean countries = new Gson().fromJson("{\"J\":[{\"language\":\"Japan\",\"mobilePrefix\":\"+81\"}],"
                + "\"T\":[{\"language\":\"Thailand\",\"mobilePrefix\":\"+66\"}]}", CountryBean.class);
        CountryBean copy = (CountryBean) SerializationUtil.deserialize(SerializationUtil.serialize(countries));
        assertEquals("+81", copy.getJ().get(0).getMobilePrefix());
        assertEquals("+66", copy.getT().get(0).getMobilePrefix());

        // A bare Object is not Serializable, so serialize gives null. Three arbitrary bytes are no
        // object stream, so deserialize gives null.
        assertNull(SerializationUtil.serialize(new Object()));
        assertNull(SerializationUtil.deserialize(new byte[]{1, 2, 3}));
    }

    @Test
    public void screenshotsGoToExternalStorageWhenMountedAndToAppFilesOtherwise() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // When mounted, the path lies under external storage in nazapad/Screenshots, and the call
        // creates the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String external = ScreenshotFiles.getScreenshotPath(app, "shot.png");
        assertEquals(Environment.getExternalStorageDirectory() + "/nazapad/Screenshots/shot.png", external);
        assertTrue(new File(external).getParentFile().isDirectory());

        // When unmounted, the same subfolder is used under the app's files directory; the returned
        // directory ends with a slash.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(app.getFilesDir() + "/nazapad/Screenshots/", ScreenshotFiles.getScreenshotDir(app));
        assertTrue(new File(app.getFilesDir(), "nazapad/Screenshots").isDirectory());

        ScreenshotFiles.copyAssetPng("copy.png"); // the placeholder asset, as AssetManager serves it too
        // Plain concatenation relies on getImageDir ending in a separator.
        File copy = new File(AppUtils.getImageDir() + "copy.png");
        assertTrue(ImageIO.read(copy).getWidth() > 0);
        // The copy matches the asset test.png byte for byte.
        assertArrayEquals(app.getAssets().open("test.png").readAllBytes(), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void deviceModelsIdAndFileText() throws Exception {
        // The model check is case sensitive: "TA-1000" counts as unsupported, "ta-1000" does not.
        ShadowBuild.setModel("TA-1000");
        assertTrue(DeviceInfo.isUnsupportedModel());
        ShadowBuild.setModel("ta-1000");
        assertFalse(DeviceInfo.isUnsupportedModel());

        // md5 of ANDROID_ID + Build.SERIAL ("unknown" here); its byte 0x06 keeps its leading zero
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "androidid1");
        // The result is 32 lowercase hex digits, two for each digest byte.
        assertEquals("1a5addc2ba9e5586a89e3a0662fea911", DeviceInfo.getDeviceId(RuntimeEnvironment.getApplication()));

        // The long text and its final 'y' show that readAllChars reads to the very end.
        char[] text = new char[10000];
        Arrays.fill(text, 'x');
        text[9999] = 'y';
        assertEquals(new String(text), DeviceInfo.readAllChars(new StringReader(new String(text))));
    }

    @Test
    public void storagePermissionIsRequestedOnlyWhenNotGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without the permission the check returns false and requests WRITE_EXTERNAL_STORAGE with
        // request code 1.
        assertFalse(StoragePermissionUtils.checkStoragePermission(activity));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
        // The grant is made on the application, and the activity's check sees it: it returns true
        // and requests nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(StoragePermissionUtils.checkStoragePermission(granted));
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void networkIsAvailableOnlyWithAConnectedActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a connected active network counts as available. A connecting one does not, and
        // neither does the absence of any active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isNetworkAvailable());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(NetworkUtils.isNetworkAvailable());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkAvailable());
    }

    @Test
    public void aThrottledToastShowsAtOnceAndNotAgainWithinASecond() {
        // sticky is a static field shared by every call, so it is set here rather than left from
        // another test.
        ToastUtils.sticky = false;
        ToastUtils.showToastThrottled(false, RuntimeEnvironment.getApplication(), "first");
        // The second call comes right after the first, so it is suppressed and "first" stays the
        // latest toast text.
        ToastUtils.showToastThrottled(false, RuntimeEnvironment.getApplication(), "again");
        assertEquals("first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pollingTimerTicksUntilBluetoothIsOnThenCallsOnceAndStops() throws Exception {
        // Clearing the singleton makes getInstance build a new BleManager, whose adapter is then
        // set to the shadowed default adapter.
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BleManager.getInstance().adapter = adapter;
        // While Bluetooth is off the timer keeps ticking without calling onReady.
        shadowOf(adapter).setEnabled(false);
        final AtomicInteger calls = new AtomicInteger();
        final CountDownLatch ready = new CountDownLatch(1);
        // java.util.Timer, not the main looper: its ticks come a second apart in real time
        new PollingTimer(new PollingTimer.SimpleListener() {
            @Override
            public void onReady() {
                calls.incrementAndGet();
                ready.countDown();
            }
        });
        // 1.2 seconds covers at least one tick with Bluetooth still off.
        Thread.sleep(1200);
        assertEquals(0, calls.get());

        shadowOf(adapter).setEnabled(true);
        // Once enabled, onReady comes within two seconds. The further wait shows it is not called
        // a second time, because the timer has stopped.
        assertTrue(ready.await(2, TimeUnit.SECONDS));
        Thread.sleep(1200);
        assertEquals(1, calls.get());
    }
}
