package in.co.cc.nsdk.ad;

/**
 * Told by a RequestTimeoutThread how long a request has waited, and when its limit is reached.
 */
public interface RequestTimeoutObserver {
    /**
     * The time waited so far, counted up by one step per call: 1, 2, ... up to the limit.
     */
    void onTick(int elapsed);

    /**
     * Called once, right after the tick that reached the limit.
     */
    void onFinish();
}
