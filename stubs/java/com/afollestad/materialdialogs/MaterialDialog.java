// Stand-in for com.afollestad.materialdialogs.MaterialDialog (material-dialogs library, the early
// API with SimpleCallback/Callback/FullCallback). It is a real dialog built on
// android.app.AlertDialog, with the Builder members and callbacks the app calls.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Unlike the library's MaterialDialog, which is itself a Dialog, this stub is not one: it builds a
 * platform AlertDialog from the Builder's fields in its constructor and passes only show, dismiss
 * and isShowing on to it. Button presses reach the callbacks through onButton, list choices go out
 * through sendSelection, and the button colours are set each time the dialog is shown.
 */
public class MaterialDialog {

    /** Called when the positive button is pressed. */
    public interface SimpleCallback {
        void onPositive(MaterialDialog dialog);
    }

    /** Adds the negative button. */
    public interface Callback extends SimpleCallback {
        void onNegative(MaterialDialog dialog);
    }

    /** Adds a neutral-button callback; no caller sets a neutral button, so it is never shown. */
    public interface FullCallback extends Callback {
        void onNeutral(MaterialDialog dialog);
    }

    /** Reports the chosen item of a single-choice list; which is its index, text its label. */
    public interface ListCallback {
        void onSelection(MaterialDialog dialog, int which, String text);
    }

    private final Builder builder;
    private final AlertDialog dialog;
    private int selectedIndex;

    protected MaterialDialog(final Builder builder) {
        this.builder = builder;
        this.selectedIndex = builder.selectedIndex;
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context);
        if (builder.title != null) {
            alert.setTitle(builder.title);
        }
        if (builder.content != null) {
            alert.setMessage(builder.content);
        }
        if (builder.items != null) {
            alert.setSingleChoiceItems(builder.items, builder.selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    selectedIndex = which;
                    // Without a positive button the choice is reported at once, as the library does.
                    if (builder.positiveText == null) {
                        sendSelection();
                    }
                }
            });
        }
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                onButton(which);
            }
        };
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, buttons);
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, buttons);
        }
        dialog = alert.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                tint(AlertDialog.BUTTON_POSITIVE, builder.positiveColor);
                tint(AlertDialog.BUTTON_NEGATIVE, builder.negativeColor);
            }
        });
    }

    private void tint(int whichButton, Integer color) {
        Button button = dialog.getButton(whichButton);
        if (button != null && color != null) {
            button.setTextColor(color);
        }
    }

    private void onButton(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (builder.listCallback != null) {
                sendSelection();
            }
            if (builder.callback != null) {
                builder.callback.onPositive(this);
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE && builder.callback instanceof Callback) {
            ((Callback) builder.callback).onNegative(this);
        }
    }

    private void sendSelection() {
        if (builder.listCallback == null) {
            return;
        }
        String text = selectedIndex >= 0 && selectedIndex < builder.items.length
                ? builder.items[selectedIndex].toString() : null;
        builder.listCallback.onSelection(this, selectedIndex, text);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected Integer positiveColor;
        protected Integer negativeColor;
        protected CharSequence[] items;
        protected int selectedIndex = -1;
        protected ListCallback listCallback;
        protected SimpleCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            return negativeText(context.getText(negativeRes));
        }

        public Builder negativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            return positiveColor(context.getResources().getColor(colorRes));
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder items(int itemsRes) {
            this.items = context.getResources().getTextArray(itemsRes);
            return this;
        }

        /** selectedIndex is the item checked when the dialog opens, or -1 for none. */
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallback callback) {
            this.selectedIndex = selectedIndex;
            this.listCallback = callback;
            return this;
        }

        public Builder callback(SimpleCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
