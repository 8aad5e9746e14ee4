// Stand-in for GSYVideoPlayer (CarGuo) written for this project: the static player controls this
// app calls, acting on the one player that is playing.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.lang.ref.WeakReference;

/**
 * Keeps the player that started last (only one plays at a time) and pauses, resumes or releases
 * it for the app's lifecycle calls.
 */
public final class GSYVideoManager {

    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private WeakReference<StandardGSYVideoPlayer> current = new WeakReference<>(null);

    private GSYVideoManager() {
    }

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** Whether the current player is playing. */
    public boolean isPlaying() {
        StandardGSYVideoPlayer player = current.get();
        return player != null && player.isPlaying();
    }

    /** Makes this player the current one, releasing any other that was playing. */
    public void setListener(StandardGSYVideoPlayer player) {
        StandardGSYVideoPlayer previous = current.get();
        if (previous != null && previous != player) {
            previous.release();
        }
        current = new WeakReference<>(player);
    }

    /** The current player, or null. */
    public StandardGSYVideoPlayer listener() {
        return current.get();
    }

    /** Pauses the current player. */
    public static void onPause() {
        StandardGSYVideoPlayer player = INSTANCE.current.get();
        if (player != null) {
            player.onVideoPause();
        }
    }

    /** Resumes the current player if {@link #onPause()} paused it. */
    public static void onResume() {
        StandardGSYVideoPlayer player = INSTANCE.current.get();
        if (player != null) {
            player.onVideoResume();
        }
    }

    /** Stops and releases the current player. */
    public static void releaseAllVideos() {
        StandardGSYVideoPlayer player = INSTANCE.current.get();
        INSTANCE.current = new WeakReference<>(null);
        if (player != null) {
            player.release();
        }
    }
}
