/*
 * Listeners sit in one static list; each hears false, for both, only when added.
 */
package a.a.a;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a drawing library no registry serves: the registry of the listeners told whether
 * undo and redo are possible. Nothing can be undone or redone until a drawing is made.
 */
public class UndoRedoStateRegistry {
    private static final List<UndoRedoStateListener> listeners = new CopyOnWriteArrayList<>();

    /** Adds a listener and tells it the current state. */
    public static void addListener(UndoRedoStateListener listener) {
        listeners.add(listener);
        listener.onRedoStateChanged(false);
        listener.onUndoStateChanged(false);
    }

    /** Removes a listener. */
    public static void removeListener(UndoRedoStateListener listener) {
        listeners.remove(listener);
    }

    /** Releases every listener. */
    public static void removeAllListeners() {
        listeners.clear();
    }
}
