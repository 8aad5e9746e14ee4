// Stand-in for GSYVideoPlayer's exo2 module (CarGuo) written for this project: the kernel class
// this app names in PlayerFactory.setPlayManager.
package tv.danmaku.ijk.media.exo2;

/** Names the ExoPlayer kernel; the stand-in player does not use it. */
public class Exo2PlayerManager {
}
