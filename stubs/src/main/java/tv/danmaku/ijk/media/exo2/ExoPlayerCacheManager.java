// Stand-in for GSYVideoPlayer's exo2 module (CarGuo) written for this project: the cache class
// this app names in CacheFactory.setCacheManager.
package tv.danmaku.ijk.media.exo2;

/** Names the ExoPlayer cache; the stand-in player does not use it. */
public class ExoPlayerCacheManager {
}
