// Stand-in for BasePopup 2.x (razerdp) written for this project: the popup QuickPopupBuilder
// builds, on the stand-in BasePopupWindow.
package razerdp.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import razerdp.basepopup.BasePopupWindow;
import razerdp.basepopup.QuickPopupConfig;

/** A popup made from a layout id and a {@link QuickPopupConfig}, without subclassing. */
public class QuickPopup extends BasePopupWindow {

    private final int layoutId;

    public QuickPopup(Context context, int layoutId, QuickPopupConfig config) {
        super(context, true);
        this.layoutId = layoutId;
        delayInit();
        setPopupGravity(config.getGravity());
        setBackPressEnable(config.isBackPressEnable());
        setOutSideDismiss(config.isDismissOnOutSideTouch());
        SparseArray<View.OnClickListener> clicks = config.getClickListeners();
        for (int i = 0; i < clicks.size(); i++) {
            View view = findViewById(clicks.keyAt(i));
            if (view != null) {
                view.setOnClickListener(clicks.valueAt(i));
            }
        }
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(layoutId);
    }
}
