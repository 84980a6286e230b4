/*
 * Checks RxRequest.downloadToPath against a local HTTP server from the JDK that serves 20000 known
 * bytes. The returned stream is subscribed with a TestSubscriber. Its values start with Integer
 * progress and end with 100 and then the saved file's absolute path. The file on disk must equal
 * the served bytes.
 */
package com.gn.nazapad.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import io.reactivex.subscribers.TestSubscriber;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RxRequestTest {

    @Test
    public void downloadToPathWritesTheFileAndReportsProgress() throws Exception {
        final byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) {
            // Byte i holds i cut to eight bits, so a lost or shifted block shows in the
            // comparison.
            content[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/page.note", exchange -> {
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
        server.start();
        File dir = new File(AppUtils.getNoteDir());
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/page.note";
            TestSubscriber<Object> subscriber = RxRequest.downloadToPath(url, dir.getPath(), "1700000000000.note").test();
            long end = System.currentTimeMillis() + 10000;
            // Idling Robolectric's paused main looper runs whatever was posted to it, such as
            // value delivery. The loop ends on completion, on an error, or after ten seconds.
            while (subscriber.completions() == 0 && subscriber.errorCount() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            subscriber.assertNoErrors().assertComplete();
            List<Object> values = subscriber.values();
            File saved = new File(dir, "1700000000000.note");
            assertEquals(saved.getAbsolutePath(), values.get(values.size() - 1));
            // Progress ends at 100, just before the path.
            assertEquals(100, values.get(values.size() - 2));
            assertTrue(values.get(0) instanceof Integer);
            assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        } finally {
            // stop(0) shuts the server without delay, even when an assertion has failed.
            server.stop(0);
        }
    }
}
