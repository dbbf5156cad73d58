package us.nortera.android.sdk.responsedata;

/**
 * The faces touched now and the faces whose touch changed, one bit per face.
 */
public class TouchData {
    private final int touched;
    private final int changed;

    public TouchData(int touched, int changed) {
        this.touched = touched;
        this.changed = changed;
    }

    public int getTouched() {
        return touched;
    }

    public int getChanged() {
        return changed;
    }
}
