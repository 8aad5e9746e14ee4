// Stand-in for BasePopup 2.x (razerdp) written for this project: only the QuickPopupConfig
// options this app sets.
package razerdp.basepopup;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

/** Options for a {@link razerdp.widget.QuickPopup}: back key, outside touch and click handlers. */
public class QuickPopupConfig {

    private boolean backPressEnable = true;
    private boolean dismissOnOutSideTouch = true;
    /**
     * Always CENTER here, since this stub has no setter, unlike BasePopup's gravity(int).
     */
    private int gravity = Gravity.CENTER;
    private final SparseArray<View.OnClickListener> clicks = new SparseArray<>();

    /** Whether back dismisses the popup (default true); false swallows it. */
    public QuickPopupConfig backpressEnable(boolean enable) {
        this.backPressEnable = enable;
        return this;
    }

    /** Whether a touch outside the content dismisses the popup (default true). */
    public QuickPopupConfig dismissOnOutSideTouch(boolean dismiss) {
        this.dismissOnOutSideTouch = dismiss;
        return this;
    }

    /** Sets the click handler of the view with this id in the popup's content. */
    public QuickPopupConfig withClick(int viewId, View.OnClickListener listener) {
        clicks.put(viewId, listener);
        return this;
    }

    public boolean isBackPressEnable() {
        return backPressEnable;
    }

    public boolean isDismissOnOutSideTouch() {
        return dismissOnOutSideTouch;
    }

    public int getGravity() {
        return gravity;
    }

    public SparseArray<View.OnClickListener> getClickListeners() {
        return clicks;
    }
}
