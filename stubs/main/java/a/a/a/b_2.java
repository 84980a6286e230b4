package a.a.a;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a drawing library no registry serves: the registry of the listeners told whether
 * undo and redo are possible. Nothing can be undone or redone until a drawing is made.
 */
public class b_2 {
    private static final List<d> listeners = new CopyOnWriteArrayList<>();

    /** Adds a listener and tells it the current state. */
    public static void a(d listener) {
        listeners.add(listener);
        listener.a(false);
        listener.b(false);
    }

    /** Removes a listener. */
    public static void b(d listener) {
        listeners.remove(listener);
    }

    /** Releases every listener. */
    public static void a() {
        listeners.clear();
    }
}
