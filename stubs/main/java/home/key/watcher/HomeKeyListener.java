/*
 * Home and recent-tasks key callbacks.
 */
package home.key.watcher;

/**
 * Stand-in for the home-key watcher library, which no registry serves: hears the home and the
 * recent-tasks keys.
 */
public interface HomeKeyListener {
    void onHomePressed(boolean show);

    void onRecentTaskPressed(boolean recentTask);
}
