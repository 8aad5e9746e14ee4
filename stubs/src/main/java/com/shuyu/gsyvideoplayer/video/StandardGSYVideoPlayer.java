// Stand-in for GSYVideoPlayer (CarGuo) written for this project: a plain FrameLayout player with
// the members this app calls, playing through android.widget.VideoView.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A video area with a cover ({@link #getThumbImageView()}), a centre start button, a title, back
 * and fullscreen buttons and a thin progress bar along the bottom. {@link #setUpLazy} only records
 * the url; the start button starts playback (the cover hides) and pauses or resumes it
 * afterwards. The playing player is the one {@link GSYVideoManager} controls.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    protected VideoView mVideoView;
    protected RelativeLayout mThumbImageViewLayout;
    protected View mThumbImageView;
    protected ImageView mStartButton;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected ProgressBar mBottomProgressBar;

    protected String mUrl;
    protected String mTitle;
    protected Map<String, String> mMapHeadData;
    protected boolean mIsTouchWiget = true;
    private boolean prepared;
    private boolean playing;
    private boolean pausedByManager;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Builds the child views; subclasses may adjust them after calling super. */
    protected void init(Context context) {
        setBackgroundColor(Color.BLACK);
        int dp = Math.round(context.getResources().getDisplayMetrics().density);

        mVideoView = new VideoView(context);
        mVideoView.setOnCompletionListener(mp -> {
            playing = false;
            mThumbImageViewLayout.setVisibility(VISIBLE);
            mStartButton.setImageResource(android.R.drawable.ic_media_play);
            mBottomProgressBar.setProgress(mBottomProgressBar.getMax());
        });
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            playing = false;
            prepared = false;
            mStartButton.setImageResource(android.R.drawable.ic_media_play);
            return true;
        });
        addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mThumbImageViewLayout = new RelativeLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setPadding(48 * dp, 12 * dp, 12 * dp, 12 * dp);
        addView(mTitleTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_media_previous);
        addView(mBackButton, new LayoutParams(40 * dp, 40 * dp, Gravity.TOP | Gravity.START));

        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(mFullscreenButton, new LayoutParams(40 * dp, 40 * dp, Gravity.BOTTOM | Gravity.END));

        // This bar never moves during playback: it is filled on completion and emptied on release
        // only, unlike GSYVideoPlayer, whose bottom bar follows the playing position.
        mBottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mBottomProgressBar.setMax(100);
        addView(mBottomProgressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                2 * dp, Gravity.BOTTOM));

        // The start button stays visible while the video plays, unlike GSYVideoPlayer, which hides
        // its controls a short time into playback.
        mStartButton = new ImageView(context);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        mStartButton.setOnClickListener(v -> onStartClick());
        addView(mStartButton, new LayoutParams(56 * dp, 56 * dp, Gravity.CENTER));
    }

    /**
     * Records what to play; nothing is loaded until the start button is pressed. The cache
     * arguments are accepted and not used (the stand-in streams). Returns true.
     */
    public boolean setUpLazy(String url, boolean cacheWithPlay, File cachePath,
                             Map<String, String> mapHeadData, String title) {
        if (url != null && !url.equals(mUrl)) {
            release();
        }
        mUrl = url;
        mTitle = title;
        mMapHeadData = mapHeadData == null ? null : new HashMap<>(mapHeadData);
        mTitleTextView.setText(title);
        return true;
    }

    public View getThumbImageView() {
        return mThumbImageView;
    }

    /** Sets the cover shown before playback, filling the cover area. */
    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mThumbImageViewLayout.addView(view, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public RelativeLayout getThumbImageViewLayout() {
        return mThumbImageViewLayout;
    }

    public ImageView getStartButton() {
        return mStartButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /** Whether touch gestures on the video area are on; the stand-in has no gestures to turn off. */
    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Starts playing the url from {@link #setUpLazy}. */
    public void startPlayLogic() {
        if (mUrl == null || mUrl.isEmpty()) {
            return;
        }
        GSYVideoManager.instance().setListener(this);
        if (!prepared) {
            mVideoView.setVideoURI(Uri.parse(mUrl), mMapHeadData);
            prepared = true;
        }
        mVideoView.start();
        playing = true;
        pausedByManager = false;
        mThumbImageViewLayout.setVisibility(INVISIBLE);
        mStartButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    /** Pauses; {@link #onVideoResume()} continues. */
    public void onVideoPause() {
        if (playing) {
            mVideoView.pause();
            playing = false;
            pausedByManager = true;
            mStartButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /** Continues after {@link #onVideoPause()}. */
    public void onVideoResume() {
        if (pausedByManager && prepared) {
            pausedByManager = false;
            mVideoView.start();
            playing = true;
            mStartButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    /** Stops playback and shows the cover again. */
    public void release() {
        if (prepared) {
            mVideoView.stopPlayback();
        }
        prepared = false;
        playing = false;
        pausedByManager = false;
        mThumbImageViewLayout.setVisibility(VISIBLE);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        mBottomProgressBar.setProgress(0);
    }

    private void onStartClick() {
        if (playing) {
            mVideoView.pause();
            playing = false;
            mStartButton.setImageResource(android.R.drawable.ic_media_play);
        } else if (prepared) {
            GSYVideoManager.instance().setListener(this);
            mVideoView.start();
            playing = true;
            pausedByManager = false;
            mStartButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            startPlayLogic();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (GSYVideoManager.instance().listener() == this) {
            GSYVideoManager.releaseAllVideos();
        }
    }
}
