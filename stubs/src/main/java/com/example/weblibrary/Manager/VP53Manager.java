// Stand-in for the 53kf web chat SDK written for this project.
package com.example.weblibrary.Manager;

public class VP53Manager {
    private static final VP53Manager INSTANCE = new VP53Manager();

    public interface InitCallback {
        void GetTheVisitorID(String visitorId);
    }

    /** Nothing in the app registers a callback, so the visitor id is only kept in Config. */
    private final InitCallback initCallback = visitorId -> { };

    public static VP53Manager getInstance() {
        return INSTANCE;
    }

    public InitCallback getInitCallback() {
        return initCallback;
    }
}
