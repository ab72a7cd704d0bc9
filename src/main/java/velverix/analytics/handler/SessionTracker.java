package velverix.analytics.handler;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Session state from the app's activity lifecycle. A session starts when the first activity of
 * the app starts, which resets the session's campaign counts; the app is in the foreground while
 * one of its activities is started.
 */
public class SessionTracker implements Application.ActivityLifecycleCallbacks {

    /** Id of the last push campaign shown in this session. */
    public static String sessionIdCache = "";
    public static boolean appInForeground = false;
    public static int sessionScreenCount = 0;
    public static int foregroundPushCount = 0;
    public static int backgroundPushCount = 0;
    /** The resumed activity, where banners go; null when none is. */
    public static Activity currentActivity;

    private static Application registeredOn;
    private static int startedActivities = 0;
    /** The activity register took as started, until its own start, stop or destroy arrives. */
    private static Activity takenAsStarted;

    /** Starts tracking the app's activities, once per application. */
    public static synchronized void register(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (registeredOn != app) {
            registeredOn = app;
            startedActivities = 0;
            SessionTracker tracker = new SessionTracker();
            app.registerActivityLifecycleCallbacks(tracker);
            if (context instanceof Activity) {
                // A screen that is up, or in its onCreate: then its start, if it comes, is not counted again.
                tracker.onActivityStarted((Activity) context);
                tracker.onActivityResumed((Activity) context);
                takenAsStarted = (Activity) context;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (takenAsStarted == activity) {
            takenAsStarted = null;
            return;
        }
        if (startedActivities++ == 0) {
            sessionIdCache = "";
            sessionScreenCount = 0;
            foregroundPushCount = 0;
            backgroundPushCount = 0;
        }
        appInForeground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        takenAsStarted = null;
        appInForeground = --startedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (takenAsStarted == activity) {
            onActivityPaused(activity);
            onActivityStopped(activity);
        }
    }
}
