package us.nortera.android.sdk.responsedata;

/**
 * An LED animation's id and its state (1 started, 2 finished).
 */
public class LedStateData {
    private final int animationId;
    private final int state;

    public LedStateData(int animationId, int state) {
        this.animationId = animationId;
        this.state = state;
    }

    public int getAnimationId() {
        return animationId;
    }

    public int getState() {
        return state;
    }
}
