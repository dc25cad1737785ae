/*
 * Shows the stored to-do notes in a sliding list and handles editing, completing, deleting and
 * adding them. Each store call is wrapped in openDatabase and closeDatabase, and after each change
 * notesList is replaced by a fresh query, so the list, its adapter and the empty-state views are
 * rebuilt from the store rather than edited in place. New notes come back from the dictionary
 * screen started with request code 1; edits, status toggles and deletes come from the row buttons
 * through onNoteButtonClick and its confirmation dialogs.
 */
package com.dranevia.tamilcalendar.todolist;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;
import com.drarenex.library.AbstractDrareNexListAdapter;
import com.drarenex.library.ActionDrareNexListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * To Do List Activity
 */
public class ToDoListActivity extends AppCompatActivity implements AbstractDrareNexListAdapter.OnSlideListener {
	ActionDrareNexListView listView;
	EditText noteInput;
	AppDataStore dbHelper;
	Calendar calendar;
	SimpleDateFormat dateFormat;
	ArrayList notesList;
	NotesAdapter adapter;
	/**
	 * First visible row, saved before each row action and restored by reloadList so the list keeps
	 * its place after a reload.
	 */
	int scrollPosition;
	CheckBox deleteCompletedCheck;
	ImageView yesIcon, noIcon;

	/**
	 * Choice in the bulk delete dialog: deleteAll clears every note, keepAll clears only completed
	 * ones; keepAll is the default and is reset each time that dialog opens.
	 */
	boolean deleteAll = false;
	boolean keepAll = true;

	@Override
	public void onBackPressed() {
		try {
	        // The anonymous subclass only reaches the interstitial loader; any exception from it
	        // is printed and the activity still finishes.
	        BaseActivity base = new BaseActivity(){};
	        base.LoadModuleInterstitialAd();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    finish();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontScaleHelper fontHelper = new FontScaleHelper(this);

		fontHelper.applyFontScale(getResources().getConfiguration());
		
		setContentView(R.layout.activity_todolist);
		
		AnalyticsTracker analytics = new AnalyticsTracker(this);
		analytics.logUnused("TO_DO_LIST");
		
		noteInput = findViewById(R.id.searchInput);

        dbHelper = new AppDataStore(this, this);
        calendar = Calendar.getInstance();
        // calendar is read once here, so every note saved while this activity lives gets the same
        // dd-MM-yyyy date.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        
        notesList = new ArrayList<>();

        dbHelper.openDatabase();
        // The store returns a new list, replacing the empty one above; the adapter is built around
        // this same list object.
        notesList = dbHelper.getTodoList();
        adapter = new NotesAdapter(this, notesList);
        
        dbHelper.closeDatabase();

        listView = findViewById(R.id.notesList);
        listView.setAdapter(adapter);
       
        updateEmptyView();
        
        // The three row button ids are registered with the list's action listener, whose callback
        // is forwarded to onNoteButtonClick.
        listView.setActionListener(
                (View slideView, final View itemView, final int buttonId) ->
                        onNoteButtonClick(slideView, itemView, buttonId),
                R.id.edit_note_button, R.id.note_edit_status_button, R.id.note_delete_button
        );
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Not used, but required by interface
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
	}
	
	@SuppressWarnings("unused")
	private void onNoteButtonClick(View slideView,  final View itemView, final int buttonId) {
		scrollPosition = listView.getFirstVisiblePosition();
		if(itemView.getId() == R.id.edit_note_button){
			TextView tv = slideView.findViewById(R.id.listItem);
			showEditDialog((tv).getText().toString(), (tv).getTag().toString());
		} else if(itemView.getId() == R.id.note_edit_status_button){
			Button undoButton = itemView.findViewById(R.id.note_edit_status_button);
			dbHelper.openDatabase();
			String status = "";
			// A stored "P" becomes "C"; any other value, "C" included, becomes "P". The new status
			// is written and the list reloaded so the row's strike-through and label follow it.
			if(dbHelper.getTodoStatus(Integer.parseInt(undoButton.getTag().toString())).equals("P")){
				status = "C";
			} else {
				status = "P";
			}
			dbHelper.updateTodoStatus(Integer.parseInt(undoButton.getTag().toString()), status);
			dbHelper.closeDatabase();
			reloadList();
		} else if(itemView.getId() == R.id.note_delete_button){
			Button deleteButton = itemView.findViewById(R.id.note_delete_button);
			showDeleteDialog(deleteButton);
		}
		// Runs after every branch; in the dialog branches nothing has changed yet, and the reload
		// after confirmation updates the empty view again.
		updateEmptyView();
	}
	
	@Override
    public void onItemExpand(View view, int position) {
    }

	@Override
	public void onItemCollapse(View view, int position) {
    }

	/**
	 * The button is kept so its id tag is read only once the user confirms.
	 */
	public void showDeleteDialog(final Button deleteButton){
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_custom_dialog_layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
       
        TextView title = dialog.findViewById(R.id.dialogTitle);
        title.setText("Are you sure to delete this task?");
       
        Button confirmBtn = dialog.findViewById(R.id.optionButton1);
        confirmBtn.setOnClickListener((v) -> confirmDeleteNote(deleteButton, dialog, v));
        
        Button cancelBtn = dialog.findViewById(R.id.cancelButton);
        cancelBtn.setOnClickListener((v) -> cancelDeleteNote(dialog, v));

        dialog.show();
    }

	private void confirmDeleteNote(final Button deleteButton, final Dialog dialog, final View v){
		dbHelper.openDatabase();
        dbHelper.deleteTodo(Integer.parseInt(deleteButton.getTag().toString()));
        dbHelper.closeDatabase();
        
        reloadList();
        
        dialog.dismiss();
	}
	
	private static void cancelDeleteNote(Dialog dialog, View v) {
		dialog.dismiss();
	}
	
	public void showEditDialog(String data, final String id){
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_edit_dialog_layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
       
        final EditText noteInput = dialog.findViewById(R.id.editNoteInput);
        noteInput.setText(data);
        noteInput.setSelection(noteInput.getText().length());
        
        Button saveBtn = dialog.findViewById(R.id.saveButton);
        saveBtn.setOnClickListener((v) -> saveNote(noteInput, id, dialog, v));
        
        Button cancelBtn = dialog.findViewById(R.id.cancelButton);
        cancelBtn.setOnClickListener((v) -> cancelEditNote(dialog, v));

        dialog.show();
    }

	private void saveNote(final EditText noteInput, final String id, final Dialog dialog, final View view){
		// Blank or whitespace-only input is refused with a toast and the dialog stays open.
		// Otherwise the untrimmed text goes to the word dictionary and the trimmed text is saved
		// under the same id with status reset to "P", so editing a completed note makes it pending
		// again.
		String note = noteInput.getText().toString().trim();
		if(note.isEmpty()){
			Toast.makeText(getApplicationContext(), "Write notes to save", Toast.LENGTH_SHORT).show();
		} else {
			dbHelper.openDatabase();
			dbHelper.saveDictionaryWords(noteInput.getText().toString());
			dbHelper.saveTodo(Integer.parseInt(id), note, "P", dateFormat.format(calendar.getTime()));
        	dbHelper.closeDatabase();
        	
        	reloadList();
        	
        	dialog.dismiss();
		}
	}
	
	private static void cancelEditNote(Dialog dialog, View v) {
		dialog.dismiss();
	}
	
	public void addNotes(View v){
		// Request code 1 is the one onActivityResult handles; the dictionary screen returns the
		// typed text under "NOTES".
		startActivityForResult(new Intent(this, ToDoListDictionary.class), 1);
	}

	/**
	 * Opens the bulk delete dialog with "keep" preselected: the flags are reset here and the two
	 * icons show the choice like a radio pair.
	 */
	public void deleteAllNotes(View v){
		deleteAll = false;
		keepAll = true;

		Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_custom_dialog_layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
       
        TextView title = dialog.findViewById(R.id.dialogTitle);
        title.setText("Are you sure to delete the tasks?");
        
        // Make the layout containing check boxes visible
        LinearLayout checkLayout = dialog.findViewById(R.id.checkLayout);
        checkLayout.setVisibility(View.VISIBLE);
        
        LinearLayout layout1 = dialog.findViewById(R.id.layout1);
        LinearLayout layout2 = dialog.findViewById(R.id.layout2);
        yesIcon = dialog.findViewById(R.id.yesIcon);
        noIcon = dialog.findViewById(R.id.noIcon);
        
        yesIcon.setImageResource(R.drawable.ic_radio_button_unchecked_white_18dp);
        noIcon.setImageResource(R.drawable.ic_lens_material_blue_18dp);
        
        // Tapping either row sets the flags and swaps the two icons, so one option at a time
        // appears selected.
        layout1.setOnClickListener(this::chooseDeleteAll);
        layout2.setOnClickListener(this::chooseKeepAll);
        
        deleteCompletedCheck = dialog.findViewById(R.id.deleteCompletedCheck);
       
        Button b = dialog.findViewById(R.id.optionButton1);
        b.setOnClickListener((v1) -> confirmDeleteAll(dialog, v1));
        
        b = dialog.findViewById(R.id.cancelButton);
        b.setOnClickListener((v1) -> cancelDeleteAll(dialog, v1));
        dialog.show();
	}

	private void chooseDeleteAll(View v){
		deleteAll = true;
		keepAll = false;

		yesIcon.setImageResource(R.drawable.ic_lens_material_blue_18dp);
		noIcon.setImageResource(R.drawable.ic_radio_button_unchecked_white_18dp);
	}

	private void chooseKeepAll(View v){
		deleteAll = false;
		keepAll = true;

		yesIcon.setImageResource(R.drawable.ic_radio_button_unchecked_white_18dp);
		noIcon.setImageResource(R.drawable.ic_lens_material_blue_18dp);
	}

	private static void cancelDeleteAll(Dialog dialog, View v) {
		dialog.dismiss();
	}

	/**
	 * deleteAll clears every note, otherwise only completed ones go; a ticked checkbox also clears
	 * the saved dictionary words. deleteCompletedCheck refers to the checkbox of the most recently
	 * opened bulk dialog.
	 */
	private void confirmDeleteAll(final Dialog dialog, final View v){
		dbHelper.openDatabase();
		if(deleteAll){
			dbHelper.clearTodoList();
		} else {
			dbHelper.clearCompletedTodos();
		}
		if (deleteCompletedCheck.isChecked()) dbHelper.clearDictionary();
		dbHelper.closeDatabase();
        
        reloadList();
        
        dialog.dismiss();
	}
	
	public void finishtodolist(View v){
		onBackPressed();
	}
	
	/**
	 * Empty list: show the empty message, hide the button row (keeping its space) and remove the
	 * list from layout; otherwise the reverse. It reads notesList, so it must run after a reload.
	 */
	public void updateEmptyView(){
		if(notesList.isEmpty()){
			findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
			findViewById(R.id.listButtonsContainer).setVisibility(View.INVISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.emptyList).setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.listButtonsContainer).setVisibility(View.VISIBLE);
		}
	}
	
	public void reloadList(){
		dbHelper.openDatabase();
        // A new adapter is built around the fresh list, since NotesAdapter keeps the list object
        // it was given.
        notesList = dbHelper.getTodoList();
        
        listView.setAdapter(new NotesAdapter(this, notesList));
        adapter.notifyDataSetChanged();
        
		dbHelper.closeDatabase();
		// Restores the position saved in onNoteButtonClick; before any row action the field is 0,
		// the top of the list.
		listView.setSelection(scrollPosition);
		updateEmptyView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    
		switch(requestCode) { 
			case 1:
				if(resultCode == RESULT_OK){
					// The dictionary screen sets RESULT_OK only after putting its trimmed,
					// non-empty text under "NOTES"; the note is saved with id 0 and status "P",
					// while edits pass the note's own id.
					String notesdata = data.getStringExtra("NOTES");
					if(!notesdata.isEmpty()){
						dbHelper.openDatabase();
						dbHelper.saveTodo(0, notesdata, "P", dateFormat.format(calendar.getTime()));
						dbHelper.closeDatabase();
						
						reloadList();
			        }
					updateEmptyView();
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
