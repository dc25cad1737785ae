/*
 * Drives the to-do list screens through Robolectric. typeTask opens the word screen from the list,
 * types text into its search field and presses that screen's own add, returning the screen so a
 * test can read its result. The main test hands that result back to the list, idles the main
 * looper so the list refreshes, flips the row's status, clears completed rows through the dialog,
 * and checks that a fresh word screen suggests an earlier word. Other tests check that a blank
 * task stays on the word screen, and where views stand at a 360 by 720 dp phone size.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevia.tamilcalendar.todolist.ToDoListActivity;
import com.dranevia.tamilcalendar.todolist.ToDoListDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** To-do list: a task typed on the word screen is stored, marked done, cleared; its words are suggested later. */
@RunWith(RobolectricTestRunner.class)
public class ToDoListTest {

    /**
     * Precondition: list is an activity that has been set up. Passing null to addNotes calls the
     * click handler with no view. The word screen is built from the exact intent the list started,
     * so any extras in it reach that screen.
     */
    private ToDoListDictionary typeTask(ToDoListActivity list, String text) {
        list.addNotes(null);
        // getNextStartedActivityForResult removes the recorded start as it reads it, so each call
        // to typeTask on the same list reads its own start once.
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ToDoListDictionary.class.getName(), started.getComponent().getClassName());
        ToDoListDictionary words = Robolectric.buildActivity(ToDoListDictionary.class, started).setup().get();
        ((EditText) words.findViewById(R.id.searchInput)).setText(text);
        // This is the word screen's own add, and its outcome depends on the text: the main test
        // sees non-blank text finish the screen with RESULT_OK, and blankTaskIsRefused sees blank
        // text show a toast instead.
        words.addNotes(null);
        return words;
    }

    @Test
    public void taskIsAddedMarkedDoneAndClearedWithItsWordsSuggested() {
        ToDoListActivity a = Robolectric.buildActivity(ToDoListActivity.class).setup().get();
        ToDoListDictionary words = typeTask(a, "buy jasmine flowers");
        assertTrue(words.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(words).getResultCode());
        // Robolectric does not deliver a finished activity's result by itself. receiveResult feeds
        // the word screen's result intent into the list as if it had returned, and idling runs
        // posted work so the adapter holds the new row.
        shadowOf(a).receiveResult(new Intent(a, ToDoListDictionary.class), Activity.RESULT_OK, shadowOf(words).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = a.findViewById(R.id.notesList);
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so the text read comes from
        // the adapter's current data.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("buy jasmine flowers", ((TextView) row.findViewById(R.id.listItem)).getText().toString());
        // A new task starts as not done, so its button offers " Completed", with the leading space
        // the text carries.
        assertEquals(" Completed", ((TextView) row.findViewById(R.id.note_edit_status_button)).getText().toString());

        // done: the status button flips the stored status
        row.findViewById(R.id.note_edit_status_button).performClick();
        // The row is fetched again so the button text reflects the status stored by the click.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(" Undo", ((TextView) row.findViewById(R.id.note_edit_status_button)).getText().toString());

        // clear: the dialog's default option removes the completed tasks
        a.deleteAllNotes(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // optionButton1 is the first option of the latest dialog. With the only task completed,
        // the list is left with no rows.
        dialog.findViewById(R.id.optionButton1).performClick();
        assertEquals(0, list.getAdapter().getCount());

        // the words typed before are suggested for a new task
        ToDoListDictionary next = Robolectric.buildActivity(ToDoListDictionary.class).setup().get();
        ((EditText) next.findViewById(R.id.searchInput)).setText("call jas");
        ListView suggestions = next.findViewById(R.id.dictionaryList);
        // The partly typed last word "jas" must give exactly one suggestion, and that suggestion
        // must contain "jasmine" from the cleared task. This shows that stored words outlive the
        // task's removal.
        assertEquals(1, suggestions.getAdapter().getCount());
        View s = suggestions.getAdapter().getView(0, null, suggestions);
        assertTrue(((TextView) s.findViewById(R.id.wordText)).getText().toString().contains("jasmine"));
    }

    @Test
    public void blankTaskIsRefused() {
        ToDoListActivity a = Robolectric.buildActivity(ToDoListActivity.class).setup().get();
        ToDoListDictionary words = typeTask(a, "   ");
        // Three spaces count as empty: the latest toast asks for notes, and the word screen is not
        // finishing.
        assertEquals("Enter notes to add.", ShadowToast.getTextOfLatestToast());
        assertTrue(!words.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void listShowsAtPhoneSize() {
        ToDoListActivity a = Robolectric.buildActivity(ToDoListActivity.class).setup().get();
        ToDoListDictionary words = typeTask(a, "water the tulsi");
        shadowOf(a).receiveResult(new Intent(a, ToDoListDictionary.class), Activity.RESULT_OK, shadowOf(words).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // getGlobalVisibleRect returns true only when some part of the view lies inside the window
        // at the configured phone size.
        assertTrue(a.findViewById(R.id.notesList).getGlobalVisibleRect(new Rect()));
    }

    /** The task field says what it takes and stands above the words it suggests. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void taskFieldHeadsItsSuggestions() {
        ToDoListDictionary words = Robolectric.buildActivity(ToDoListDictionary.class).setup().get();
        EditText field = words.findViewById(R.id.searchInput);
        Rect f = new Rect(), l = new Rect();
        assertTrue(field.getGlobalVisibleRect(f));
        words.findViewById(R.id.dictionaryList).getGlobalVisibleRect(l);
        assertEquals("Enter a task", field.getHint().toString());
        // The field's bottom edge must be at or above the top of the suggestion list, so the field
        // heads its suggestions.
        assertTrue(f.bottom <= l.top);
    }
}
