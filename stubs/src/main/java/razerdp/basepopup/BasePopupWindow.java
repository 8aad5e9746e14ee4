// Stand-in for BasePopup 2.x (razerdp) written for this project: only the members this app calls,
// built on android.widget.PopupWindow.
package razerdp.basepopup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

import razerdp.util.KeyboardUtils;

/**
 * A popup whose content comes from {@link #onCreateContentView()}. The content is created in the
 * constructor, then {@link #onViewCreated(View)} runs, so subclasses can look views up right away.
 *
 * <p>Shown, the popup covers the whole window with a mask ({@link #setBackgroundColor(int)}) and
 * places the content by {@link #setPopupGravity(int)} (or, when none was set, by the content's own
 * layout_gravity; centre otherwise), or just below the anchor for {@link #showPopupWindow(View)}.
 * A touch on the mask dismisses it when {@link #setOutSideDismiss(boolean)} is on (the default);
 * back calls {@link #onBackPressed()} unless {@link #setBackPressEnable(boolean)} is off.
 * Show and dismiss animations come from {@link #onCreateShowAnimation(int, int)} and
 * {@link #onCreateDismissAnimation()}; the window closes when the dismiss animation is over, but
 * {@link #isShowing()} is already false from the moment dismiss starts.
 */
public abstract class BasePopupWindow {

    /** Dismiss callback; {@link PopupWindow.OnDismissListener#onDismiss()} runs once the window has closed. */
    public abstract static class OnDismissListener implements PopupWindow.OnDismissListener {
    }

    private static final int DEFAULT_MASK_COLOR = 0x8f000000;

    private final Context context;
    private PopupWindow popupWindow;
    private Root rootView;
    private View contentView;

    private int popupGravity = Gravity.NO_GRAVITY;
    private int contentOwnGravity = FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY;
    private boolean gravitySet;
    private boolean outSideDismiss = true;
    private boolean outSideTouchable;
    private boolean backPressEnable = true;
    private boolean adjustInputMethod = true;
    private boolean autoShowInputMethod;
    private int adjustInputMode;
    private int softInputMode = -1;
    private int backgroundColor = DEFAULT_MASK_COLOR;
    private OnDismissListener onDismissListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean dismissing;
    private Runnable pendingClose;
    private Runnable pendingShow;
    private View pendingShowHost;
    private boolean lifecycleBound;

    public BasePopupWindow(Context context) {
        this(context, false);
    }

    /**
     * With delayInit the content is not created here; the subclass calls {@link #delayInit()}
     * once its own fields are ready.
     */
    protected BasePopupWindow(Context context, boolean delayInit) {
        if (context == null) {
            throw new IllegalArgumentException("BasePopupWindow needs a non-null context");
        }
        this.context = context;
        ActivityTracker.watch(context);
        if (!delayInit) {
            delayInit();
        }
    }

    /** Creates the content and the window; runs once. */
    protected final void delayInit() {
        if (popupWindow != null) {
            return;
        }
        rootView = new Root(context);
        rootView.setOnTouchListener(this::onMaskTouch);
        contentView = onCreateContentView();
        if (contentView != null) {
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            rootView.addView(contentView, toFrameParams(contentView.getLayoutParams()));
        }
        popupWindow = new Window(this, rootView);
        onViewCreated(contentView);
    }

    // ---------------------------------------------------------------- content

    /** Returns the popup's content, usually {@code createPopupById(R.layout.x)}. */
    public abstract View onCreateContentView();

    /** Called once, right after the content was created. */
    public void onViewCreated(View contentView) {
    }

    /** Inflates a layout for {@link #onCreateContentView()}, keeping its layout params. */
    public View createPopupById(int layoutId) {
        if (layoutId == 0) {
            return null;
        }
        FrameLayout parent = new FrameLayout(context);
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /** Finds a view in the content; null when there is no content or no such view. */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        if (contentView == null || id == 0) {
            return null;
        }
        return (T) contentView.findViewById(id);
    }

    public View getContentView() {
        return contentView;
    }

    public Context getContext() {
        return context;
    }

    // ---------------------------------------------------------------- settings

    public int getPopupGravity() {
        return popupGravity;
    }

    /** Where the content sits in the window, e.g. {@link Gravity#BOTTOM}. */
    public void setPopupGravity(int popupGravity) {
        this.popupGravity = popupGravity;
        this.gravitySet = true;
    }

    public boolean isOutSideDismiss() {
        return outSideDismiss;
    }

    /** Whether a touch outside the content dismisses the popup (default true). */
    public void setOutSideDismiss(boolean outSideDismiss) {
        this.outSideDismiss = outSideDismiss;
    }

    /**
     * When true the popup has no full-window mask: the window wraps the content, does not take
     * focus, and touches outside it (and back) reach the activity below. Default false.
     */
    public void setOutSideTouchable(boolean touchable) {
        this.outSideTouchable = touchable;
    }

    /** When false, back is swallowed while the popup shows (default true). */
    public void setBackPressEnable(boolean backPressEnable) {
        this.backPressEnable = backPressEnable;
    }

    public boolean isAdjustInputMethod() {
        return adjustInputMethod;
    }

    /** Whether the window resizes for the soft keyboard (default true). */
    public void setAdjustInputMethod(boolean adjustInputMethod) {
        this.adjustInputMethod = adjustInputMethod;
    }

    /** Accepts BasePopup's keyboard-alignment flags; kept, the window's soft-input mode does the work. */
    public void setAdjustInputMode(int flag) {
        this.adjustInputMode = flag;
    }

    /** When true, the first EditText of the content gets focus and the keyboard on show. */
    public void setAutoShowInputMethod(boolean autoShow) {
        this.autoShowInputMethod = autoShow;
    }

    public int getSoftInputMode() {
        if (softInputMode >= 0) {
            return softInputMode;
        }
        return adjustInputMethod ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
    }

    /** An explicit {@link WindowManager.LayoutParams} soft-input mode for the window. */
    public void setSoftInputMode(int mode) {
        this.softInputMode = mode;
    }

    /** Colour of the mask that covers the screen behind the content. */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        if (rootView != null && isShowing()) {
            rootView.setBackgroundColor(outSideTouchable ? Color.TRANSPARENT : color);
        }
    }

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    // ---------------------------------------------------------------- animations

    /** Animation played on the content when it shows; none by default. */
    protected Animation onCreateShowAnimation() {
        return null;
    }

    /** Same as {@link #onCreateShowAnimation()}, given the content's size. */
    protected Animation onCreateShowAnimation(int width, int height) {
        return onCreateShowAnimation();
    }

    /** Animation played on the content before the window closes; none by default. */
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Same as {@link #onCreateDismissAnimation()}, given the content's size. */
    protected Animation onCreateDismissAnimation(int width, int height) {
        return onCreateDismissAnimation();
    }

    /**
     * A vertical slide, in fractions of the content's own height: (1, 0) slides up from below,
     * (0, 1) slides back down.
     */
    protected Animation getTranslateVerticalAnimation(float fromY, float toY, int durationMillis) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(durationMillis);
        animation.setFillAfter(true);
        return animation;
    }

    // ---------------------------------------------------------------- show / dismiss

    /** Shows the popup over the current activity. */
    public void showPopupWindow() {
        show(null);
    }

    /** Shows the popup just below {@code anchorView} (kept on screen horizontally). */
    public void showPopupWindow(View anchorView) {
        show(anchorView);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing() && !dismissing;
    }

    /** Dismisses the popup, playing the dismiss animation first if there is one. */
    public void dismiss() {
        cancelPendingShow();
        if (popupWindow == null || !popupWindow.isShowing() || dismissing) {
            return;
        }
        dismissing = true;
        Animation animation = contentView == null ? null
                : onCreateDismissAnimation(contentView.getWidth(), contentView.getHeight());
        long delay = 0;
        if (animation != null) {
            contentView.clearAnimation();
            contentView.startAnimation(animation);
            delay = Math.max(0, animation.getDuration() + animation.getStartOffset());
        }
        pendingClose = this::closeWindow;
        if (delay > 0) {
            handler.postDelayed(pendingClose, delay);
        } else {
            pendingClose.run();
        }
    }

    /** Called on back while showing. The default dismisses and consumes it; false also dismisses. */
    public boolean onBackPressed() {
        dismiss();
        return true;
    }

    /** Called once the window has closed. */
    public void onDismiss() {
    }

    /** Called when the host activity is destroyed; the popup is dismissed right before. */
    public void onDestroy() {
    }

    // ---------------------------------------------------------------- internals

    private void show(View anchor) {
        if (popupWindow == null) {
            return;
        }
        cancelPendingShow();
        if (dismissing) {
            // Shown again while its dismiss animation runs: keep the window.
            if (pendingClose != null) {
                handler.removeCallbacks(pendingClose);
                pendingClose = null;
            }
            dismissing = false;
            if (contentView != null) {
                contentView.clearAnimation();
            }
        }
        if (popupWindow.isShowing()) {
            return;
        }
        Activity host = hostActivity(anchor);
        final View parent = anchor != null ? anchor
                : host != null && host.getWindow() != null ? host.getWindow().getDecorView() : null;
        if (parent == null) {
            throw new IllegalStateException("BasePopupWindow: no activity window to show in");
        }
        if (parent.getWindowToken() == null) {
            // Not attached yet (e.g. shown from onCreate): show once the window exists.
            pendingShow = () -> {
                pendingShow = null;
                show(anchor);
            };
            pendingShowHost = parent;
            parent.post(pendingShow);
            return;
        }
        bindLifecycle(host);
        layoutFor(anchor);
        popupWindow.setSoftInputMode(getSoftInputMode());
        // Without a mask the window does not take focus, so touches and back reach the activity.
        popupWindow.setFocusable(!outSideTouchable);
        popupWindow.setOutsideTouchable(false);
        if (outSideTouchable) {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            rootView.setBackgroundColor(Color.TRANSPARENT);
            if (anchor != null) {
                popupWindow.showAsDropDown(anchor);
            } else {
                popupWindow.showAtLocation(parent, resolveGravity(), 0, 0);
            }
        } else {
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setBackgroundColor(backgroundColor);
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
        if (contentView != null) {
            Animation animation = onCreateShowAnimation(contentView.getWidth(), contentView.getHeight());
            if (animation != null) {
                contentView.startAnimation(animation);
            }
        }
        if (autoShowInputMethod) {
            EditText editText = firstEditText(contentView);
            if (editText != null) {
                editText.requestFocus();
                editText.post(() -> KeyboardUtils.open(editText));
            }
        }
    }

    private void cancelPendingShow() {
        if (pendingShow != null) {
            if (pendingShowHost != null) {
                pendingShowHost.removeCallbacks(pendingShow);
            }
            pendingShow = null;
            pendingShowHost = null;
        }
    }

    private void closeWindow() {
        pendingClose = null;
        if (popupWindow != null && popupWindow.isShowing()) {
            ((Window) popupWindow).closeFromOwner();
        }
        dismissing = false;
    }

    /** PopupWindow's own dismiss listener: the window has closed. */
    private void onWindowClosed() {
        dismissing = false;
        if (contentView != null) {
            contentView.clearAnimation();
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
        onDismiss();
    }

    /** Back reached the popup window (the platform popup wants to close itself). */
    private void onBackKey() {
        if (!backPressEnable || dismissing) {
            return;
        }
        if (!onBackPressed()) {
            dismiss();
        }
    }

    private boolean onMaskTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN || contentView == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        boolean inside = x >= contentView.getLeft() && x < contentView.getRight()
                && y >= contentView.getTop() && y < contentView.getBottom();
        if (inside) {
            return false;
        }
        if (outSideDismiss) {
            dismiss();
        }
        return true;
    }

    private void layoutFor(View anchor) {
        if (contentView == null) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        rootView.anchor = outSideTouchable ? null : anchor;
        // With an anchor, the set popup gravity is not used and the content always goes just below
        // the anchor. BasePopup places it around the anchor according to that gravity.
        lp.gravity = anchor != null ? Gravity.TOP | Gravity.START : resolveGravity();
        contentView.setLayoutParams(lp);
    }

    private int resolveGravity() {
        if (gravitySet && popupGravity != Gravity.NO_GRAVITY) {
            return popupGravity;
        }
        if (contentOwnGravity != FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return contentOwnGravity;
        }
        return Gravity.CENTER;
    }

    private FrameLayout.LayoutParams toFrameParams(ViewGroup.LayoutParams source) {
        FrameLayout.LayoutParams lp;
        if (source instanceof FrameLayout.LayoutParams) {
            lp = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) source);
        } else if (source instanceof ViewGroup.MarginLayoutParams) {
            lp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) source);
        } else if (source != null) {
            lp = new FrameLayout.LayoutParams(source);
        } else {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        contentOwnGravity = lp.gravity;
        return lp;
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void bindLifecycle(Activity activity) {
        if (lifecycleBound) {
            return;
        }
        if (activity instanceof LifecycleOwner) {
            lifecycleBound = true;
            ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    cancelPendingShow();
                    if (pendingClose != null) {
                        handler.removeCallbacks(pendingClose);
                        pendingClose = null;
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        ((Window) popupWindow).closeFromOwner();
                    }
                    onDestroy();
                }
            });
        }
    }

    /** The activity to show in: the anchor's, this popup's, else the one in front. */
    private Activity hostActivity(View anchor) {
        Activity activity = anchor == null ? null : ActivityTracker.unwrap(anchor.getContext());
        if (activity == null) {
            activity = ActivityTracker.unwrap(context);
        }
        if (activity == null || activity.isFinishing()) {
            activity = ActivityTracker.current();
        }
        return activity;
    }

    /** The mask; with an anchor it places the content just below it, kept inside the mask. */
    private static final class Root extends FrameLayout {
        View anchor;

        Root(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (anchor == null || getChildCount() == 0) {
                return;
            }
            View content = getChildAt(0);
            int[] anchorAt = new int[2];
            int[] rootAt = new int[2];
            anchor.getLocationOnScreen(anchorAt);
            getLocationOnScreen(rootAt);
            int width = content.getMeasuredWidth();
            int height = content.getMeasuredHeight();
            int x = Math.max(0, Math.min(anchorAt[0] - rootAt[0], getWidth() - width));
            int y = Math.max(0, anchorAt[1] - rootAt[1] + anchor.getHeight());
            content.layout(x, y, x + width, y + height);
        }
    }

    /** The platform window; a close it starts itself (back key) is routed to the owner. */
    private static final class Window extends PopupWindow {
        private final BasePopupWindow owner;
        private boolean ownerClosing;

        Window(BasePopupWindow owner, View content) {
            super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            this.owner = owner;
            setClippingEnabled(false);
            setAnimationStyle(0);
            setOnDismissListener(owner::onWindowClosed);
        }

        void closeFromOwner() {
            ownerClosing = true;
            try {
                super.dismiss();
            } finally {
                ownerClosing = false;
            }
        }

        @Override
        public void dismiss() {
            if (ownerClosing || !isFocusable()) {
                // Closed by the owner, or (unfocused, anchored) the anchor went away.
                super.dismiss();
            } else {
                // A focused full-window popup is only closed by the platform for the back key.
                owner.onBackKey();
            }
        }
    }

    /** Keeps track of the resumed activity, for popups built on the application context. */
    static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        private static ActivityTracker instance;
        private final Application application;
        private WeakReference<Activity> resumed = new WeakReference<>(null);

        private ActivityTracker(Application application) {
            this.application = application;
        }

        /** Starts tracking the activities of this context's application (once per application). */
        static synchronized void watch(Context context) {
            Context app = context.getApplicationContext();
            if (!(app instanceof Application) || (instance != null && instance.application == app)) {
                return;
            }
            instance = new ActivityTracker((Application) app);
            Activity own = unwrap(context);
            if (own != null) {
                instance.resumed = new WeakReference<>(own);
            }
            ((Application) app).registerActivityLifecycleCallbacks(instance);
        }

        /** The resumed activity, else the activity of the front-most window of this process. */
        static Activity current() {
            Activity tracked = instance == null ? null : instance.resumed.get();
            if (tracked != null && !tracked.isFinishing() && !tracked.isDestroyed()
                    && tracked.getWindow() != null
                    && tracked.getWindow().getDecorView().getWindowToken() != null) {
                return tracked;
            }
            return frontWindowActivity();
        }

        static Activity unwrap(Context context) {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }

        /**
         * The activity owning the front-most attached window of this process (looked up through
         * WindowManagerGlobal), for popups created before any activity was tracked.
         */
        @SuppressWarnings("unchecked")
        static Activity frontWindowActivity() {
            try {
                Class<?> global = Class.forName("android.view.WindowManagerGlobal");
                Object wm = global.getMethod("getInstance").invoke(null);
                Field views = global.getDeclaredField("mViews");
                views.setAccessible(true);
                List<View> roots = (List<View>) views.get(wm);
                for (int i = roots.size() - 1; i >= 0; i--) {
                    View root = roots.get(i);
                    View content = root.findViewById(android.R.id.content);
                    Activity activity = content == null ? null : unwrap(content.getContext());
                    if (activity != null && !activity.isFinishing() && root.getWindowToken() != null) {
                        return activity;
                    }
                }
            } catch (Throwable ignored) {
                // not available on this platform
            }
            return null;
        }

        @Override public void onActivityResumed(@NonNull Activity activity) {
            resumed = new WeakReference<>(activity);
        }
        @Override public void onActivityCreated(@NonNull Activity activity, Bundle state) {
            resumed = new WeakReference<>(activity);
        }
        @Override public void onActivityStarted(@NonNull Activity activity) { }
        @Override public void onActivityPaused(@NonNull Activity activity) { }
        @Override public void onActivityStopped(@NonNull Activity activity) { }
        @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
        @Override public void onActivityDestroyed(@NonNull Activity activity) {
            if (resumed.get() == activity) {
                resumed = new WeakReference<>(null);
            }
        }
    }
}
