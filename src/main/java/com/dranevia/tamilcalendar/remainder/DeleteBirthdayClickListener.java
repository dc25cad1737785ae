/*
 * Opens the activity's delete confirmation for the row whose TextView tag holds the birthday id,
 * then cancels the details dialog. Nothing is deleted until the confirmation is accepted.
 */
package com.dranevia.tamilcalendar.remainder;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

class DeleteBirthdayClickListener implements View.OnClickListener {
    final BirthdayActivity activity;
    final TextView idView;
    final Dialog dialog;

    DeleteBirthdayClickListener(BirthdayActivity activity, TextView idView, Dialog dialog) {
        this.activity = activity;
        this.idView = idView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.activity.confirmDelete(this.idView);
        this.dialog.cancel();
    }
}
