// Stand-in for the 53kf web chat SDK written for this project.
package com.example.weblibrary.net;

public interface RequestListener {
    /** The reply body, or null when the request failed. */
    void onComplete(String requestResultString);
}
