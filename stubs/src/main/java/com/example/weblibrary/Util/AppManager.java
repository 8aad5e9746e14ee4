// Stand-in for the 53kf web chat SDK written for this project: the activity on top, read from the
// framework's ActivityThread.
package com.example.weblibrary.Util;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.Map;

public class AppManager {
    /** The resumed activity (or the last one started), or null. */
    public static Activity getTopActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field field = threadClass.getDeclaredField("mActivities");
            field.setAccessible(true);
            Activity last = null;
            for (Object record : ((Map<?, ?>) field.get(thread)).values()) {
                Class<?> recordClass = record.getClass();
                Field activityField = recordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) return activity;
                last = activity;
            }
            return last;
        } catch (Exception e) {
            return null;
        }
    }
}
