/*
 * The first register call creates one shared receiver on the current application; later calls only
 * add listeners, and each listener callback gets true.
 */
package home.key.watcher;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the home-key watcher library, which no registry serves: tells its listeners when
 * the system closes its dialogs for the home key or the recent-tasks key.
 */
public class HomeKeyWatcher {
    private static final List<HomeKeyListener> listeners = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver receiver;

    public static synchronized void register(HomeKeyListener listener) {
        listeners.add(listener);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String reason = intent.getStringExtra("reason");
                    for (HomeKeyListener l : listeners) {
                        if ("homekey".equals(reason)) {
                            l.onHomePressed(true);
                        } else if ("recentapps".equals(reason)) {
                            l.onRecentTaskPressed(true);
                        }
                    }
                }
            };
            ActivityThread.currentApplication().registerReceiver(receiver,
                    new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }
}
