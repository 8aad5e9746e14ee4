// Stand-in for BasePopup 2.x (razerdp) written for this project: only the QuickPopupBuilder
// calls this app makes.
package razerdp.basepopup;

import android.content.Context;

import razerdp.widget.QuickPopup;

/** Builds a {@link QuickPopup} from a layout and a {@link QuickPopupConfig}. */
public class QuickPopupBuilder {

    private final Context context;
    private int layoutId;
    private QuickPopupConfig config = new QuickPopupConfig();

    private QuickPopupBuilder(Context context) {
        this.context = context;
    }

    public static QuickPopupBuilder with(Context context) {
        return new QuickPopupBuilder(context);
    }

    /** The layout shown as the popup's content. */
    public QuickPopupBuilder contentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public QuickPopupBuilder config(QuickPopupConfig config) {
        this.config = config == null ? new QuickPopupConfig() : config;
        return this;
    }

    /** Creates the popup; it is not shown yet. */
    public QuickPopup build() {
        return new QuickPopup(context, layoutId, config);
    }
}
