/*
 * Checks RequestTimeoutThread on Robolectric's paused main looper. A timer ticks with the elapsed
 * seconds up to its limit and then finishes once, and destroy stops it before it finishes. Events
 * are logged to a list and compared in order.
 */
package in.co.cc.nsdk.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTimeoutThreadTest {

    private final List<String> events = new ArrayList<>();

    private RequestTimeoutThread timer(int limit) {
        RequestTimeoutThread timer = new RequestTimeoutThread();
        // The observer logs each tick with its elapsed value and logs the finish.
        timer.init("test", 1, limit, new RequestTimeoutObserver() {
            @Override
            public void onTick(int elapsed) {
                events.add("tick " + elapsed);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        });
        return timer;
    }

    private static void waitSeconds(int seconds) {
        // Advances simulated time so timer callbacks posted to the main looper run as they fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void ticksOncePerSecondUpToTheLimitThenFinishesOnce() {
        timer(3).start();
        waitSeconds(1);
        assertEquals(Arrays.asList("tick 1"), events);
        // Ten seconds is well past the limit of 3, showing that finish comes once and the ticks
        // stop.
        waitSeconds(10);
        // The last tick equals the limit, which the managers' onFinish checks compare against.
        assertEquals(Arrays.asList("tick 1", "tick 2", "tick 3", "finish"), events);
    }

    @Test
    public void destroyStopsTheTicksWithoutFinishing() {
        RequestTimeoutThread timer = timer(3);
        timer.start();
        waitSeconds(2);
        // Destroyed after tick 2, so no further tick or finish arrives in the next ten seconds.
        timer.destroy();
        waitSeconds(10);
        assertEquals(Arrays.asList("tick 1", "tick 2"), events);
    }
}
