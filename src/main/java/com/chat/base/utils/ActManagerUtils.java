/*
 * Keeps a list of live activities from application lifecycle callbacks, ordered so the most
 * recently resumed is last. getCurrentActivity reads that end, and finishActivities closes the
 * ones whose class matches. init must run before either finds anything.
 */
package com.chat.base.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's open activities, in the order opened: the one in front, and closing screens by class. */
public class ActManagerUtils {
    private static final ActManagerUtils INSTANCE = new ActManagerUtils();
    private final List<Activity> activities = new ArrayList<>();
    private Application application;

    public static ActManagerUtils getInstance() {
        return INSTANCE;
    }

    /** Follows the activities of the application (once per application). */
    public void init(Application app) {
        // A repeat call with the same application registers no second set of callbacks; a
        // different application starts from an empty list.
        if (application == app) return;
        application = app;
        activities.clear();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }
            @Override public void onActivityResumed(Activity activity) {
                // Moving a resumed activity to the end keeps the front one last: A created, then B
                // created, then A resumed gives [B, A].
                activities.remove(activity);
                activities.add(activity);
            }
            @Override public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });
    }

    /** The activity last brought to the front that is still open, or null. */
    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishActivities(Class<?>... classes) {
        List<Class<?>> list = Arrays.asList(classes);
        // Walks a copy so the list may change while activities finish. Only exact classes match,
        // not subclasses.
        for (Activity activity : new ArrayList<>(activities)) {
            if (list.contains(activity.getClass())) activity.finish();
        }
    }
}
