// Stand-in for GSYVideoPlayer (CarGuo) written for this project: the player-kernel setting this
// app makes.
package com.shuyu.gsyvideoplayer.player;

/**
 * Remembers which player kernel class the app chose (e.g. Exo2PlayerManager). The stand-in player
 * always plays through android.widget.VideoView, so the choice is only recorded.
 */
public final class PlayerFactory {

    private static Class<?> playManager;

    private PlayerFactory() {
    }

    public static void setPlayManager(Class<?> playManagerClass) {
        playManager = playManagerClass;
    }
}
