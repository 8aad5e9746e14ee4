// Stand-in for BasePopup 2.x (razerdp) written for this project: the soft-keyboard helpers this
// app calls, built on InputMethodManager.
package razerdp.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens and closes the soft keyboard and remembers whether it is open. {@link #isOpen()} follows
 * this class's own open/close calls, and also the real keyboard in any activity watched with
 * {@link #observerKeyboardChange(Activity, OnKeyboardChangeListener)}.
 */
public final class KeyboardUtils {

    /** Told when the keyboard of a watched activity opens or closes. */
    public interface OnKeyboardChangeListener {
        /** keyboardBounds is the keyboard's area on screen (empty when closed). */
        void onKeyboardChange(Rect keyboardBounds, boolean isVisible);
    }

    private static boolean open;

    private KeyboardUtils() {
    }

    /** Whether the soft keyboard is open, as far as this class knows. */
    public static boolean isOpen() {
        return open;
    }

    /** Shows the keyboard for the focused view of the given (activity) context. */
    public static void open(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = imm(context);
        if (imm == null) {
            return;
        }
        Activity activity = activityOf(context);
        View focus = activity == null ? null : activity.getCurrentFocus();
        boolean shown = focus != null && imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        if (!shown) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        open = true;
    }

    /** Shows the keyboard for the given view, giving it focus first. */
    public static void open(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = imm(view.getContext());
        if (imm != null && !imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        open = true;
    }

    /** Hides the keyboard of the activity's window. */
    public static void close(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null && activity.getWindow() != null) {
            focus = activity.getWindow().getDecorView();
        }
        close(focus);
    }

    /** Hides the keyboard of the window the view is in. */
    public static void close(View view) {
        open = false;
        if (view == null) {
            return;
        }
        InputMethodManager imm = imm(view.getContext());
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Watches the activity's visible frame and calls the listener when the keyboard opens or
     * closes. Returns the layout listener so it can be removed from the decor view's observer.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener observerKeyboardChange(
            Activity activity, final OnKeyboardChangeListener listener) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        final View decor = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean lastVisible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                int screenHeight = decor.getRootView().getHeight();
                int keyboardHeight = screenHeight - frame.bottom;
                boolean visible = screenHeight > 0 && keyboardHeight > screenHeight / 4;
                if (visible == lastVisible) {
                    return;
                }
                lastVisible = visible;
                open = visible;
                if (listener != null) {
                    Rect bounds = visible
                            ? new Rect(0, frame.bottom, decor.getRootView().getWidth(), screenHeight)
                            : new Rect();
                    listener.onKeyboardChange(bounds, visible);
                }
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
