package dialog;

import android.app.Dialog;

/**
 * Button callbacks of a {@link ConfirmDialogBuilder} dialog; each receives the dialog so it can
 * dismiss it.
 */
public interface DialogButtonListener {
    void onPositive(Dialog dialog);

    void onNegative(Dialog dialog);
}
