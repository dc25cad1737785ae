/*
 * Reopens the add/edit popup filled from the looked-up birthday record. It logs an edit event,
 * passes the fields of the list's first map and the id from the row tag, then cancels the details
 * dialog.
 */
package com.dranevia.tamilcalendar.remainder;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class EditBirthdayClickListener implements View.OnClickListener {
    final BirthdayActivity activity;
    final ArrayList birthdayList;
    final TextView idView;
    final Dialog dialog;

    EditBirthdayClickListener(BirthdayActivity activity, ArrayList birthdayList, TextView idView, Dialog dialog) {
        this.activity = activity;
        this.birthdayList = birthdayList;
        this.idView = idView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.activity.tracker.logCustomEvent("Birthday", "birthday_action",
                "BIRTHDAY_EDIT", 0L);
        // The stored date and time must be in the d-M-yyyy and H:mm forms the popup parses. A
        // non-null date makes the popup treat this as an edit, not a new entry.
        this.activity.showBirthdayDialog(((String) ((HashMap) this.birthdayList.get(0)).get("fname")),
                ((String) ((HashMap) this.birthdayList.get(0)).get("lname")), this.idView.getTag().toString(),
                ((String) ((HashMap) this.birthdayList.get(0)).get("date")), (String) ((HashMap) this.birthdayList.get(0)).get("remaindertime"),
                (String) ((HashMap) this.birthdayList.get(0)).get("usertype"));
        this.dialog.cancel();
    }
}
