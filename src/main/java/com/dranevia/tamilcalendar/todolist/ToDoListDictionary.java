/*
 * Lets the user type a note while offering earlier words from the dictionary store, then returns
 * the finished text to the caller. On each text change the input is split on spaces; the last
 * token is searched in the store and every match is shown after the earlier tokens, so picking one
 * completes the last word. addNotes saves the text to the dictionary and finishes with RESULT_OK
 * and the text under "NOTES".
 */
package com.dranevia.tamilcalendar.todolist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;

import java.util.ArrayList;

/**
 * To Do List Dictionary Activity
 */
public class ToDoListDictionary extends Activity {
	EditText searchInput;
	ArrayList matches;
	WordAdapter adapter;
	ListView listView;
	AppDataStore dbHelper;
	/**
	 * Earlier tokens, each preceded by a space, shown before every suggestion; lastWord is the
	 * token being completed.
	 */
	String prefix;
	String lastWord = "";

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FontScaleHelper fontHelper = new FontScaleHelper(this);

		fontHelper.applyFontScale(getResources().getConfiguration());
		
		setContentView(R.layout.activity_todolist_dictionary);
		
		searchInput = findViewById(R.id.searchInput);
		matches = new ArrayList();
        dbHelper = new AppDataStore(this, this);
        
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	          matches.clear();
			  // Example: "buy fresh mi" gives lastWord "mi" and prefix " buy fresh", so a match
			  // "milk" shows as " buy fresh milk". Trailing empty tokens are dropped, so "buy "
			  // gives lastWord "buy" and an empty prefix.
			  String[] cSequence = s.toString().split(" ");
	
			  for (String aCSequence : cSequence) {
				lastWord = aCSequence;
			  }
	
	          StringBuffer sb = new StringBuffer();
	          for(int i=0; i < cSequence.length - 1; i++){
	        	  sb.append(" " + cSequence[i]);
	          }

	          prefix = sb.toString();

	          // Fetches the list view again and sets its click listener before the new adapter is
	          // attached.
	          bindList();
	          
	          dbHelper.openDatabase();
	          matches = dbHelper.searchDictionaryWords(lastWord);
	          dbHelper.closeDatabase();
	          
	          adapter = new WordAdapter(ToDoListDictionary.this, matches, prefix);
	          listView.setAdapter(adapter);	    
	          adapter.notifyDataSetChanged();
	        }
	
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }

	        @Override
	        public void afterTextChanged(Editable s) {
	        	// A cleared field empties the suggestions so no matches from the last search
	        	// remain.
	        	if(searchInput.getText().toString().isEmpty()){
	        		matches.clear();
	        		adapter = new WordAdapter(ToDoListDictionary.this, matches, prefix);
			        listView.setAdapter(adapter);	
	        	}
	        }
	    });
		
        bindList();
        adapter = new WordAdapter(this, matches, prefix);
        listView.setAdapter(adapter);
        
		InputMethodManager inputMethodManager=(InputMethodManager)   getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
	}

	public void addNotes(View v){
		// Text must be non-empty after trimming; it is also saved as dictionary words before being
		// returned.
		String notesdata = searchInput.getText().toString().trim();
		if(notesdata.isEmpty()){
			Toast.makeText(getApplicationContext(), "Enter notes to add.", Toast.LENGTH_SHORT).show();
        } else {
        	dbHelper.openDatabase();
        	dbHelper.saveDictionaryWords(notesdata);
    		dbHelper.closeDatabase();
        	
			Intent i = new Intent();
			i.putExtra("NOTES", notesdata);
			setResult(RESULT_OK, i);
			finish();
        }
	}
	
	public void bindList(){
		listView = findViewById(R.id.dictionaryList);
		listView.setOnItemClickListener((parent, view, position, id) -> onWordClick(parent, view, position, id));
	}
	
	/**
	 * Clearing and then setting the text fires the watcher, which searches again on the chosen
	 * phrase's last word. The row text starts with the prefix's space, which trim removes, and the
	 * cursor goes to the end.
	 */
	private void onWordClick(AdapterView parent,  final View view, int position, long id) {
	    TextView tv = view.findViewById(R.id.wordText);
	    
	    searchInput.setText("");
	    searchInput.setText(tv.getText().toString().trim());
	    matches.clear();
	    searchInput.setSelection(searchInput.getText().length());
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
