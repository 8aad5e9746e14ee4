// Stand-in for GSYVideoPlayer (CarGuo) written for this project: the render setting this app makes.
package com.shuyu.gsyvideoplayer.utils;

/**
 * Remembers the render type the app chose (0 = TextureView). The stand-in player draws through
 * android.widget.VideoView whatever the value.
 */
public final class GSYVideoType {

    private static int renderType;

    private GSYVideoType() {
    }

    public static void setRenderType(int type) {
        renderType = type;
    }
}
