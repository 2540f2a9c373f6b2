package ui.dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * Common parent of the app's dialogs. Subclasses pass either only the context, which gives the
 * context's default dialog theme, or a theme such as android.R.style.Theme_Black_NoTitleBar for a
 * full-screen dialog.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
