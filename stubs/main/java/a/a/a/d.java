package a.a.a;

/**
 * Stand-in for a drawing library no registry serves: hears whether undo and redo are possible.
 */
public interface d {
    void a(boolean canRedo);

    void b(boolean canUndo);
}
