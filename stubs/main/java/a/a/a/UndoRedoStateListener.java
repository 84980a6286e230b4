/*
 * Callbacks for undo and redo availability.
 */
package a.a.a;

/**
 * Stand-in for a drawing library no registry serves: hears whether undo and redo are possible.
 */
public interface UndoRedoStateListener {
    void onRedoStateChanged(boolean canRedo);

    void onUndoStateChanged(boolean canUndo);
}
