package com.drarenex.library;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import widget.SlideExpandableListAdapter;

/**
 * setAdapter must run before state is saved or restored, because wrapperAdapter holds the expanded
 * positions and is null until then.
 */
abstract class BaseSlideListView extends ListView {
	private SlideExpandableListAdapter wrapperAdapter;

	public BaseSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		this.wrapperAdapter = new SlideExpandableListAdapter(adapter);
		super.setAdapter(wrapperAdapter);
	}

	/**
	 * <p>
	 * Restores the expanded positions together with the list's saved state.
	 * </p>
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// State this class did not save goes straight to ListView.
		if (!(state instanceof AbstractDrareNexListAdapter.SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		AbstractDrareNexListAdapter.SavedState ss = (AbstractDrareNexListAdapter.SavedState) state;
		// The list's own state is restored from the wrapped super state before the expanded
		// positions.
		super.onRestoreInstanceState(ss.getSuperState());
		this.wrapperAdapter.restoreState(ss);
	}

	/**
	 * <p>
	 * Saves the expanded positions together with the list's state.
	 * </p>
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		// begin boilerplate code so parent classes can save state
		Parcelable superState = super.onSaveInstanceState();
		// end
		return this.wrapperAdapter.saveState(superState);
	}

}
