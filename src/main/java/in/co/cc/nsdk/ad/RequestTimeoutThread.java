package in.co.cc.nsdk.ad;

import android.os.Handler;
import android.os.Looper;

/**
 * Times one ad request. After start() it ticks every step seconds on the main looper with the
 * seconds waited so far, and after the tick that reaches the limit it finishes once. Example:
 * step 1 and limit 3 give onTick(1), onTick(2), onTick(3), onFinish(). destroy() stops it without
 * onFinish. Each request uses a new object.
 */
public class RequestTimeoutThread {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int step;
    private int limit;
    private int elapsed = 0;
    private RequestTimeoutObserver observer;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed += step;
            observer.onTick(elapsed);
            if (elapsed >= limit) {
                observer.onFinish();
            } else {
                handler.postDelayed(this, step * 1000L);
            }
        }
    };

    /**
     * The name tells the callers' timers apart in their own code; the timer does not use it.
     */
    public void init(String name, int step, int limit, RequestTimeoutObserver observer) {
        this.step = step;
        this.limit = limit;
        this.observer = observer;
    }

    public void start() {
        handler.postDelayed(tick, step * 1000L);
    }

    public void destroy() {
        handler.removeCallbacks(tick);
    }
}
