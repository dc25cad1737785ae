package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

/**
 * Builds a two-button confirmation dialog (not yet shown) for an activity.
 */
public class ConfirmDialogBuilder {
    private final Activity activity;

    public ConfirmDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * titleRes View.NO_ID means no title. The negative and positive buttons pass the dialog to the
     * listener; the dialog cannot be cancelled by back or an outside tap.
     */
    public Dialog create(int titleRes, int messageRes, int negativeRes, int positiveRes, int iconRes,
                         DialogButtonListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setIcon(iconRes)
                .setCancelable(false);
        if (titleRes != View.NO_ID) builder.setTitle(titleRes);
        AlertDialog dialog = builder.create();
        dialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(negativeRes), (d, which) -> listener.onNegative(dialog));
        dialog.setButton(Dialog.BUTTON_POSITIVE, activity.getString(positiveRes), (d, which) -> listener.onPositive(dialog));
        return dialog;
    }
}
