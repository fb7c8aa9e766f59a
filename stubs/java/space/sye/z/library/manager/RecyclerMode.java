package space.sye.z.library.manager;

/** Replacement for RecyclerViewManager's RecyclerMode: which refresh gestures a list offers. */
public enum RecyclerMode {
    /** Pull-down refresh and load-more at the last row. */
    BOTH,
    /** Load-more at the last row only. */
    BOTTOM
}
