// Stand-in for GSYVideoPlayer (CarGuo) written for this project: the player class this app's
// CustomGSYVideoPlayer extends.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

/** The plain player; same as {@link StandardGSYVideoPlayer} in this stand-in. */
public class NormalGSYVideoPlayer extends StandardGSYVideoPlayer {

    public NormalGSYVideoPlayer(Context context) {
        super(context);
    }

    public NormalGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
