/*
 * Checks what app start-up leaves behind under Robolectric, which creates the application before
 * each test. It also checks how ResourceUtils.runOnUiThread chooses between running work at once
 * and posting it to the main looper.
 */
package com.gn.nazapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gn.nazapad.utils.AppUtils;
import com.gn.nazapad.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IApplicationTest {

    @Test
    public void startSetsUpDirectoriesAndDatabase() {
        assertTrue(new File(AppUtils.getImageDir()).isDirectory());
        assertTrue(new File(AppUtils.getNoteDir()).isDirectory());
        assertTrue(new File(AppUtils.getDbDir()).isDirectory());
        assertNotNull(IApplication.pageEntityDao);
        // An empty page table right after start-up.
        assertEquals(0, IApplication.pageEntityDao.count());
    }

    @Test
    public void uiWorkRunsAtOnceOnTheMainThreadAndIsPostedFromOthers() throws Exception {
        final List<String> ran = new ArrayList<>();
        ResourceUtils.runOnUiThread(new Runnable() {
            public void run() {
                ran.add("main");
            }
        });
        // From the main thread, the work has run before runOnUiThread returns.
        assertEquals(1, ran.size());

        Thread worker = new Thread(new Runnable() {
            public void run() {
                ResourceUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        ran.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "posted" : "wrong thread");
                    }
                });
            }
        });
        worker.start();
        worker.join();
        // After join, the worker's work is still queued and has not run, so the list still holds
        // one entry.
        assertEquals(1, ran.size());
        // Idling the main looper runs the queued work on the main thread, which the label records.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("posted", ran.get(1));
    }
}
