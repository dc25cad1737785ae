/*
 * Turns a list of maps read from the to-do store into list rows, each showing the note text and
 * carrying the note id on the row's text view and three buttons. getView reads "notes", "status"
 * and "notesid" from the map at a position. A status of "C" gets struck-through text and an "Undo"
 * label with a reload icon; any other status gets plain text and a "Completed" label with a check
 * icon. Rows are recycled through a holder kept on the row's tag, and the activity reads the
 * button tags back to know which note to act on.
 */
package com.dranevia.tamilcalendar.todolist;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NotesAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * Holds the caller's list object itself, so a caller that replaces its list with a new one
	 * needs a new adapter to show it.
	 */
	ArrayList notes;
	/**
	 * Scratch holder for the row currently being bound, overwritten by each getView call rather
	 * than kept per row.
	 */
	NotesHolder holder;
	
	public NotesAdapter(Activity activity, ArrayList notes) {
	    this.activity = activity;
	    this.notes = notes;
	}
	
	@Override
	public int getCount() {
	    return notes.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	private static class NotesHolder {
		protected TextView notesText;
		protected Button undoButton;
		protected Button deleteButton;
		protected Button editButton;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // The empty map is replaced at once by the row at this position; each row must carry a
	    // non-null "status" string because equals is called on it below.
	    HashMap item = new HashMap();
	    item = (HashMap) notes.get(position);
	    
	    if (convertView == null) {
	    	convertView = activity.getLayoutInflater().inflate(R.layout.todo_item, null, true);
	
	        // First use of a row view: its children are looked up once and kept in a holder on the
	        // view's tag, so recycled rows skip findViewById.
	        holder = new NotesHolder();
	        holder.notesText = convertView.findViewById(R.id.listItem);

		    holder.editButton = convertView.findViewById(R.id.edit_note_button);
	        holder.undoButton = convertView.findViewById(R.id.note_edit_status_button);
	        holder.deleteButton = convertView.findViewById(R.id.note_delete_button);
	        
	        String status = (String) item.get("status");
	        if(status.equals("C")){
	        	holder.undoButton.setText(" Undo");
	        	holder.notesText.setPaintFlags(holder.notesText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        	Drawable img = activity.getResources().getDrawable(R.drawable.ic_reload_grey600_24dp);
	        	holder.undoButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
	        } else {
	        	holder.undoButton.setText(" Completed");
	        	holder.notesText.setPaintFlags(holder.notesText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
	        	Drawable img = activity.getResources().getDrawable(R.drawable.ic_check_circle_green_600_24dp);
	        	holder.undoButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
	        }
	        holder.notesText.setText(((CharSequence) item.get("notes")));
	        
	        // All four views get the same id tag, so whichever of them the activity is handed, its
	        // tag yields the note id.
	        holder.notesText.setTag(item.get("notesid"));
	        holder.undoButton.setTag(item.get("notesid"));
	        holder.deleteButton.setTag(item.get("notesid"));
	        holder.editButton.setTag(item.get("notesid"));
	        
	        convertView.setTag(holder);
	    } else {
	        // Recycled row: text, tags, paint flags, label and icon are all rewritten because the
	        // view may still show another note's values.
	        holder = (NotesHolder) convertView.getTag();
	        
	        holder.notesText.setText(((CharSequence) item.get("notes")));

	        holder.notesText.setTag(item.get("notesid"));
	        holder.undoButton.setTag(item.get("notesid"));
	        holder.deleteButton.setTag(item.get("notesid"));
	        holder.editButton.setTag(item.get("notesid"));
	        
	        String status = (String) item.get("status");
	        if(status.equals("C")){
	        	holder.undoButton.setText(" Undo");
	        	// OR-ing adds strike-through while keeping the other paint flags; the AND-NOT
	        	// below removes only that flag, which a recycled, previously struck row needs.
	        	holder.notesText.setPaintFlags(holder.notesText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	        	Drawable img = activity.getResources().getDrawable(R.drawable.ic_reload_grey600_24dp);
	        	holder.undoButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
	        } else {
	        	holder.undoButton.setText(" Completed");
	        	holder.notesText.setPaintFlags(holder.notesText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
	        	Drawable img = activity.getResources().getDrawable(R.drawable.ic_check_circle_green_600_24dp);
	        	holder.undoButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
	        }
	    }
	    
	    return convertView;
	}
}
