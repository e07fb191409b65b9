package androidx.percentlayout.widget;

/**
 * Stand-in for androidx.percentlayout (no registry serves it): the size of a child as a fraction
 * of its parent's.
 */
public class PercentLayoutHelper {

    /** A negative fraction leaves that side's size to the layout params. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
    }
}
